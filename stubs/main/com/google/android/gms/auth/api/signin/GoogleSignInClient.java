// Stand-in for the sign-in client (GoogleSignInClient).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import java.util.Arrays;

public class GoogleSignInClient {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * Silent sign-in: succeeds only if an account is signed in (by a test) and holds every scope
     * of the options.
     */
    public SignInTask k() {
        a_2.requests++;
        GoogleSignInAccount account = a_2.account;
        if (account != null && account.L().containsAll(Arrays.asList(options.L()))) {
            return new SignInTask(account);
        }
        return new SignInTask(null);
    }

    /** The intent of the interactive sign-in screen; its result is read with b.b.b.a.a.a.c.f. */
    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_ACTION);
    }

    public void signOut() {
        a_2.account = null;
    }
}
