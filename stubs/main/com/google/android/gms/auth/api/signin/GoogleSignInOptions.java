// Stand-in for the sign-in options (GoogleSignInOptions); f is the default games sign-in.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions f = new GoogleSignInOptions(new Scope("https://www.googleapis.com/auth/games_lite"));

    private final Scope[] scopes;

    public GoogleSignInOptions(Scope... scopes) {
        this.scopes = scopes;
    }

    /** The scopes these options request. */
    public Scope[] L() {
        return scopes.clone();
    }
}
