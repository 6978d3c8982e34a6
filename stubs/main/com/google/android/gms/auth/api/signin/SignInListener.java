// Stand-in for the task completion listener (OnCompleteListener) of a sign-in task.
package com.google.android.gms.auth.api.signin;

public interface SignInListener {
    void onComplete(SignInTask task);
}
