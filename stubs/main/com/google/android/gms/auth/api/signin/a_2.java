// Stand-in for the sign-in entry point (GoogleSignIn). Nobody is signed in unless a test's own call
// to testSignIn / testSetAccount signs in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class a_2 {
    static GoogleSignInAccount account;
    static int requests;

    /** The signed-in account, or null. */
    public static GoogleSignInAccount a(Context context) {
        return account;
    }

    /** A sign-in client with these options. */
    public static GoogleSignInClient a(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    // Test hooks.

    /** Signs in an account holding every scope of the default options. */
    public static GoogleSignInAccount testSignIn() {
        account = new GoogleSignInAccount(GoogleSignInOptions.f.L());
        return account;
    }

    /** Sets the signed-in account (any scopes), or null for nobody. */
    public static void testSetAccount(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    /** The silent sign-in requests made since the last call of this. */
    public static int testRequests() {
        int made = requests;
        requests = 0;
        return made;
    }
}
