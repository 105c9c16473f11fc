// Stand-in for Google Play services (the in-process real-time room service), used because the real library is not served here.
package com.google.android.gms.standin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.RealTimeMultiplayerClient.ReliableMessageSentCallback;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One in-process room service shared by all local players. State is touched on the main thread
 * only, and every callback to a player is posted to the main looper. A room connects once it
 * holds 1 + invitees + max auto-match players members; each member in turn then gets
 * onConnectedToRoom, onRoomConnected and onPeersConnected. A participant id is "p_" + player id.
 */
public final class LocalRooms {
    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.standin.SELECT_OPPONENTS";
    public static final String ACTION_WAITING_ROOM = "com.google.android.gms.standin.WAITING_ROOM";
    public static final String ACTION_INVITATION_INBOX = "com.google.android.gms.standin.INVITATION_INBOX";
    /** Result extra of the select-opponents screen: string array list of the player ids to invite. */
    public static final String EXTRA_PLAYERS = "players";
    /** Extra of the inbox intent: parcelable array list of the player's pending Invitations. */
    public static final String EXTRA_INVITATIONS = "invitations";
    /** Extra of the waiting-room intent: the room id. */
    public static final String EXTRA_ROOM_ID = "room_id";
    /** Status code of a failed join or an undelivered message. */
    public static final int STATUS_FAILED = 1;

    private static final class Member {
        final LocalPlayers.Player player;
        final RoomConfig config;
        final boolean autoMatched;

        Member(LocalPlayers.Player player, RoomConfig config, boolean autoMatched) {
            this.player = player;
            this.config = config;
            this.autoMatched = autoMatched;
        }
    }

    private static final class RoomState {
        final String id;
        final int variant;
        final int capacity;
        int autoMatchSlots;
        boolean connected;
        final ArrayList<Member> members = new ArrayList<>();
        final Map<String, LocalPlayers.Player> invitations = new HashMap<>(); // pending id -> invitee

        RoomState(String id, int variant, int capacity, int autoMatchSlots) {
            this.id = id;
            this.variant = variant;
            this.capacity = capacity;
            this.autoMatchSlots = autoMatchSlots;
        }

        Member find(String participantId) {
            for (Member m : members) {
                if (participantId(m.player).equals(participantId)) {
                    return m;
                }
            }
            return null;
        }

        Room snapshot() {
            ArrayList<Participant> participants = new ArrayList<>();
            for (Member m : members) {
                participants.add(new Participant(participantId(m.player), m.player.id, connected));
            }
            return new Room(id, participants);
        }
    }

    private static final Map<String, RoomState> rooms = new LinkedHashMap<>();
    private static final Map<String, RoomState> invitationRooms = new HashMap<>();
    private static int roomCounter, invitationCounter, tokenCounter;

    /** Forgets all rooms and invitations; the counters go on, so no id is reused. */
    static void reset() {
        rooms.clear();
        invitationRooms.clear();
    }

    static String participantId(LocalPlayers.Player player) {
        return "p_" + player.id;
    }

    public static void create(LocalPlayers.Player player, RoomConfig config) {
        ArrayList<String> invitees = config.getInvitedPlayerIds();
        Bundle criteria = config.getAutoMatchCriteria();
        RoomState room = invitees.isEmpty() && criteria != null ? waitingAutoMatchRoom(player, config.getVariant()) : null;
        if (room != null) {
            room.autoMatchSlots--;
            room.members.add(new Member(player, config, true));
        } else {
            int maxAutoMatch = criteria == null ? 0 : criteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS);
            room = new RoomState("room_" + (++roomCounter), config.getVariant(), 1 + invitees.size() + maxAutoMatch, maxAutoMatch);
            rooms.put(room.id, room);
            room.members.add(new Member(player, config, false));
        }
        final RoomUpdateCallback callback = config.getRoomUpdateCallback();
        final Room snapshot = room.snapshot();
        if (callback != null) {
            post(() -> callback.onRoomCreated(GamesCallbackStatusCodes.OK, snapshot));
        }
        for (String inviteeId : invitees) {
            invite(room, inviteeId);
        }
        connectIfFull(room);
    }

    /** Accepts an invitation from the player's inbox; an unknown one gives onJoinedRoom(STATUS_FAILED, null). */
    public static void join(LocalPlayers.Player player, RoomConfig config) {
        final RoomUpdateCallback callback = config.getRoomUpdateCallback();
        String invitationId = config.getInvitationId();
        RoomState room = takeFromInbox(player, invitationId) ? invitationRooms.remove(invitationId) : null;
        if (room != null) {
            room.invitations.remove(invitationId);
        }
        if (room == null || room.connected || room.find(participantId(player)) != null) {
            if (callback != null) {
                post(() -> callback.onJoinedRoom(STATUS_FAILED, null));
            }
            return;
        }
        room.members.add(new Member(player, config, false));
        final Room snapshot = room.snapshot();
        if (callback != null) {
            post(() -> callback.onJoinedRoom(GamesCallbackStatusCodes.OK, snapshot));
        }
        connectIfFull(room);
    }

    /**
     * Takes the player out of the room. It gets onLeftRoom (if notifySelf); each remaining
     * member gets onPeerLeft and onPeersDisconnected with the player's participant id.
     */
    public static void leave(LocalPlayers.Player player, RoomConfig config, final String roomId, boolean notifySelf) {
        RoomState room = rooms.get(roomId);
        Member leaving = room == null ? null : room.find(participantId(player));
        RoomConfig ownConfig = leaving != null ? leaving.config : config;
        final RoomUpdateCallback callback = ownConfig == null ? null : ownConfig.getRoomUpdateCallback();
        if (notifySelf && callback != null) {
            post(() -> callback.onLeftRoom(GamesCallbackStatusCodes.OK, roomId));
        }
        if (leaving == null) {
            return;
        }
        room.members.remove(leaving);
        if (leaving.autoMatched && !room.connected) {
            room.autoMatchSlots++;
        }
        if (room.members.isEmpty()) {
            remove(room);
            return;
        }
        final Room snapshot = room.snapshot();
        final List<String> gone = Collections.singletonList(participantId(player));
        for (Member m : room.members) {
            final RoomStatusUpdateCallback status = m.config.getRoomStatusUpdateCallback();
            if (status != null) {
                post(() -> {
                    status.onPeerLeft(snapshot, gone);
                    status.onPeersDisconnected(snapshot, gone);
                });
            }
        }
    }

    /** The player's device went away: it leaves every room it is in (without onLeftRoom). */
    static void leaveAll(LocalPlayers.Player player) {
        for (RoomState room : new ArrayList<>(rooms.values())) {
            leave(player, null, room.id, false);
        }
    }

    /**
     * Returns a new token id at once. Posted: delivery of a copy of the bytes to the recipient's
     * message listener, then the sent callback (STATUS_FAILED if the recipient is not in the room).
     */
    public static int send(LocalPlayers.Player sender, byte[] data, final String roomId,
                           final String recipientId, final ReliableMessageSentCallback callback) {
        final int token = ++tokenCounter;
        final RealTimeMessage message = new RealTimeMessage(participantId(sender), data.clone());
        post(() -> {
            RoomState room = rooms.get(roomId);
            Member recipient = room == null ? null : room.find(recipientId);
            OnRealTimeMessageReceivedListener listener = recipient == null ? null : recipient.config.getOnMessageReceivedListener();
            if (listener != null) {
                listener.onRealTimeMessageReceived(message);
            }
            if (callback != null) {
                callback.onRealTimeMessageSent(recipient != null ? GamesCallbackStatusCodes.OK : STATUS_FAILED, token, recipientId);
            }
        });
        return token;
    }

    private static RoomState waitingAutoMatchRoom(LocalPlayers.Player player, int variant) {
        for (RoomState room : rooms.values()) {
            if (!room.connected && room.autoMatchSlots > 0 && room.variant == variant
                    && room.find(participantId(player)) == null) {
                return room;
            }
        }
        return null;
    }

    private static void invite(RoomState room, String inviteeId) {
        LocalPlayers.Player invitee = LocalPlayers.byId(inviteeId);
        if (invitee == null) {
            return;
        }
        final Invitation invitation = new Invitation("invitation_" + (++invitationCounter));
        room.invitations.put(invitation.getInvitationId(), invitee);
        invitationRooms.put(invitation.getInvitationId(), room);
        invitee.inbox.add(invitation);
        for (final InvitationCallback callback : invitee.invitationCallbacks) {
            post(() -> callback.onInvitationReceived(invitation));
        }
    }

    private static boolean takeFromInbox(LocalPlayers.Player player, String invitationId) {
        for (Invitation invitation : player.inbox) {
            if (invitation.getInvitationId().equals(invitationId)) {
                return player.inbox.remove(invitation);
            }
        }
        return false;
    }

    private static void connectIfFull(RoomState room) {
        if (room.connected || room.members.size() < room.capacity) {
            return;
        }
        room.connected = true;
        final Room snapshot = room.snapshot();
        for (Member m : room.members) {
            final RoomStatusUpdateCallback status = m.config.getRoomStatusUpdateCallback();
            final RoomUpdateCallback update = m.config.getRoomUpdateCallback();
            final List<String> others = snapshot.getParticipantIds();
            others.remove(participantId(m.player));
            post(() -> {
                if (status != null) {
                    status.onConnectedToRoom(snapshot);
                }
                if (update != null) {
                    update.onRoomConnected(GamesCallbackStatusCodes.OK, snapshot);
                }
                if (status != null) {
                    status.onPeersConnected(snapshot, others);
                }
            });
        }
    }

    /** Drops an empty room; its pending invitations leave the invitees' inboxes. */
    private static void remove(RoomState room) {
        rooms.remove(room.id);
        for (Map.Entry<String, LocalPlayers.Player> entry : room.invitations.entrySet()) {
            final String invitationId = entry.getKey();
            invitationRooms.remove(invitationId);
            takeFromInbox(entry.getValue(), invitationId);
            for (final InvitationCallback callback : entry.getValue().invitationCallbacks) {
                post(() -> callback.onInvitationRemoved(invitationId));
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
