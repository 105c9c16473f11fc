// Stand-in for Google Play services (auth: GoogleSignInResult), used because the real library is not served here.
package com.google.android.gms.auth.api.signin;

/** A sign-in outcome: a success carries the account, a failure carries none. */
public final class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
