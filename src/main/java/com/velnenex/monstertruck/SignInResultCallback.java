/*
 * Turns the silent sign-in task's outcome into onSignInSuccess or onSignInFailed on the activity,
 * which sets its signed-in state.
 */
package com.velnenex.monstertruck;

import com.google.android.gms.auth.api.signin.SignInListener;
import com.google.android.gms.auth.api.signin.SignInTask;

/**
 * Gets the result of the silent sign-in started by GameBase.checkSignIn.
 */
class SignInResultCallback implements SignInListener {
    final GameBase activity;

    SignInResultCallback(GameBase activity) {
        this.activity = activity;
    }

    public void onComplete(SignInTask task) {
        // Any result that is not successful counts as a failure.
        if (task.isSuccessful()) {
            activity.onSignInSuccess();
        } else {
            activity.onSignInFailed();
        }
    }
}
