// Stand-in for Google Play services (auth: GoogleSignInClient), used because the real library is not served here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.standin.LocalPlayers;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    private final LocalPlayers.Player player;

    GoogleSignInClient(LocalPlayers.Player player) {
        this.player = player;
    }

    /** Always succeeds and signs the player in. */
    public Task<GoogleSignInAccount> silentSignIn() {
        player.signedIn = true;
        return Tasks.forResult(player.account);
    }

    /**
     * An intent with action LocalPlayers.ACTION_SIGN_IN and the player id in extra
     * LocalPlayers.EXTRA_PLAYER_ID; hand it back as the result data to sign in.
     */
    public Intent getSignInIntent() {
        return new Intent(LocalPlayers.ACTION_SIGN_IN).putExtra(LocalPlayers.EXTRA_PLAYER_ID, player.id);
    }

    public Task<Void> signOut() {
        player.signedIn = false;
        return Tasks.forResult(null);
    }
}
