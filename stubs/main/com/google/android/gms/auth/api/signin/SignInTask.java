// Stand-in for the task (Task<GoogleSignInAccount>) a silent sign-in returns; already complete.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class SignInTask {
    private final GoogleSignInAccount result;

    SignInTask(GoogleSignInAccount result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return result != null;
    }

    public GoogleSignInAccount getResult() {
        return result;
    }

    /** Adds a completion listener; the task is complete, so it is called at once. */
    public SignInTask a(Activity activity, SignInListener listener) {
        listener.onComplete(this);
        return this;
    }
}
