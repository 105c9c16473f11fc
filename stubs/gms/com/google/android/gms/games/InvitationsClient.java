// Stand-in for Google Play services (games: InvitationsClient), used because the real library is not served here.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.standin.LocalPlayers;
import com.google.android.gms.standin.LocalRooms;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public final class InvitationsClient {
    private final LocalPlayers.Player player;

    InvitationsClient(LocalPlayers.Player player) {
        this.player = player;
    }

    /**
     * An intent with action LocalRooms.ACTION_INVITATION_INBOX carrying the player's pending
     * invitations as a parcelable array list extra LocalRooms.EXTRA_INVITATIONS. Hand back an
     * intent with the chosen Invitation under Multiplayer.EXTRA_INVITATION.
     */
    public Task<Intent> getInvitationInboxIntent() {
        Intent intent = new Intent(LocalRooms.ACTION_INVITATION_INBOX)
                .putExtra(LocalPlayers.EXTRA_PLAYER_ID, player.id)
                .putParcelableArrayListExtra(LocalRooms.EXTRA_INVITATIONS, new ArrayList<>(player.inbox));
        return Tasks.forResult(intent);
    }

    /** Invitations sent to this player from now on are posted to the callback (main looper). */
    public Task<Void> registerInvitationCallback(InvitationCallback callback) {
        if (!player.invitationCallbacks.contains(callback)) {
            player.invitationCallbacks.add(callback);
        }
        return Tasks.forResult(null);
    }
}
