// Stand-in for a signed-in account (GoogleSignInAccount) and the scopes it was granted.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    private final Set<Scope> scopes = new HashSet<>();

    public GoogleSignInAccount(Scope... scopes) {
        Collections.addAll(this.scopes, scopes);
    }

    /** The scopes granted. */
    public Set<Scope> L() {
        return new HashSet<>(scopes);
    }
}
