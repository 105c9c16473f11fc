// Stand-in for Google Play services (games: PlayersClient), used because the real library is not served here.
package com.google.android.gms.games;

import com.google.android.gms.standin.LocalPlayers;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient {
    private final LocalPlayers.Player player;

    PlayersClient(LocalPlayers.Player player) {
        this.player = player;
    }

    /** Finished at once with the player id ("player_1", ...). */
    public Task<String> getCurrentPlayerId() {
        return Tasks.forResult(player.id);
    }
}
