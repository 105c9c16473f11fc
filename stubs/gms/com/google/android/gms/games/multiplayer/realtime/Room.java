// Stand-in for Google Play services (games: Room), used because the real library is not served here.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

/** A snapshot of a room as it was when handed out; the creator is the first participant. */
public final class Room {
    private final String roomId;
    private final List<Participant> participants;

    public Room(String roomId, List<Participant> participants) {
        this.roomId = roomId;
        this.participants = new ArrayList<>(participants);
    }

    public String getRoomId() {
        return roomId;
    }

    /** The participant id of this player in the room, or null when it is not in it. */
    public String getParticipantId(String playerId) {
        for (Participant p : participants) {
            if (p.getPlayerId().equals(playerId)) {
                return p.getParticipantId();
            }
        }
        return null;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant p : participants) {
            ids.add(p.getParticipantId());
        }
        return ids;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }
}
