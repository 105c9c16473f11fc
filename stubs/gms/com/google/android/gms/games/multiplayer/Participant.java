// Stand-in for Google Play services (games: Participant), used because the real library is not served here.
package com.google.android.gms.games.multiplayer;

public final class Participant {
    private final String participantId;
    private final String playerId;
    private final boolean connected;

    public Participant(String participantId, String playerId, boolean connected) {
        this.participantId = participantId;
        this.playerId = playerId;
        this.connected = connected;
    }

    public String getParticipantId() { return participantId; }
    public String getPlayerId() { return playerId; }
    public boolean isConnectedToRoom() { return connected; }
}
