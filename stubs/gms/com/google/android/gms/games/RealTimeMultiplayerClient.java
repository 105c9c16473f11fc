// Stand-in for Google Play services (games: RealTimeMultiplayerClient), used because the real library is not served here.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.standin.LocalPlayers;
import com.google.android.gms.standin.LocalRooms;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Hands the player's requests to the in-process room service, LocalRooms. */
public final class RealTimeMultiplayerClient {
    private final LocalPlayers.Player player;

    RealTimeMultiplayerClient(LocalPlayers.Player player) {
        this.player = player;
    }

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public Task<Void> create(RoomConfig config) {
        LocalRooms.create(player, config);
        return Tasks.forResult(null);
    }

    public Task<Void> join(RoomConfig config) {
        LocalRooms.join(player, config);
        return Tasks.forResult(null);
    }

    public Task<Void> leave(RoomConfig config, String roomId) {
        LocalRooms.leave(player, config, roomId, true);
        return Tasks.forResult(null);
    }

    /**
     * An intent with action LocalRooms.ACTION_SELECT_OPPONENTS. Hand back an intent whose string
     * array list extra LocalRooms.EXTRA_PLAYERS ("players") names the player ids to invite.
     */
    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return Tasks.forResult(new Intent(LocalRooms.ACTION_SELECT_OPPONENTS)
                .putExtra(LocalPlayers.EXTRA_PLAYER_ID, player.id));
    }

    /** An intent with action LocalRooms.ACTION_WAITING_ROOM and the room id in LocalRooms.EXTRA_ROOM_ID. */
    public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
        return Tasks.forResult(new Intent(LocalRooms.ACTION_WAITING_ROOM)
                .putExtra(LocalPlayers.EXTRA_PLAYER_ID, player.id)
                .putExtra(LocalRooms.EXTRA_ROOM_ID, room.getRoomId()));
    }

    /** Finished at once with a new token id; delivery and the sent callback are posted. */
    public Task<Integer> sendReliableMessage(byte[] data, String roomId, String recipientParticipantId,
                                             ReliableMessageSentCallback callback) {
        return Tasks.forResult(LocalRooms.send(player, data, roomId, recipientParticipantId, callback));
    }
}
