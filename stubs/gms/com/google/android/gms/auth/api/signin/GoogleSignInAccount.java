// Stand-in for Google Play services (auth: GoogleSignInAccount), used because the real library is not served here.
package com.google.android.gms.auth.api.signin;

/** The account of one local player; its id is the player id ("player_1", "player_2", ...). */
public final class GoogleSignInAccount {
    private final String id;

    public GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
