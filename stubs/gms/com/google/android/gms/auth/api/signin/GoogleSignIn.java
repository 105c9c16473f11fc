// Stand-in for Google Play services (auth: GoogleSignIn), used because the real library is not served here.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.standin.LocalPlayers;

/** Each Activity instance is one device with its own local player. */
public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(LocalPlayers.of(activity));
    }

    /** The account of this context's player once signed in, null before (and after sign-out). */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        LocalPlayers.Player player = LocalPlayers.of(context);
        return player.signedIn ? player.account : null;
    }
}
