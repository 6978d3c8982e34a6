// Stand-in for the sign-in result reader (Auth.GoogleSignInApi.getSignInResultFromIntent) and its
// result (GoogleSignInResult): successful only if an account is signed in (by a test's own call).
package b.b.b.a.a.a.c;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.a_2;

public class f {
    private final boolean success;

    private f(boolean success) {
        this.success = success;
    }

    public static f a(Intent data) {
        return new f(a_2.a(null) != null);
    }

    /** Whether sign-in succeeded. */
    public boolean b() {
        return success;
    }
}
