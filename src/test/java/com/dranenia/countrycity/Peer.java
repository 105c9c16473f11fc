package com.dranenia.countrycity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The other player's device, driven by the test through the Play services stand-in: it sends
 * and records the messages that the app's MultiPlayersGameActivity exchanges with its peer.
 */
public class Peer {

    /**
     * Decoded messages in arrival order; Received scans from the start, so the oldest message with
     * a given op code wins.
     */
    public final List<Map<String, Object>> m_received = new ArrayList<>();
    /**
     * Set by the create, join and connected callbacks and not cleared on leaving; Send and Leave
     * need it non-null, so a room must have been created or joined first.
     */
    public Room m_room;
    private final Activity m_device = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Kept so that Leave passes the same config that created or joined the room.
     */
    private RoomConfig m_config;

    private final RoomUpdateCallback m_roomCallback = new RoomUpdateCallback() {
        @Override
        public void onRoomCreated(int statusCode, Room room) {
            m_room = room;
        }

        @Override
        public void onJoinedRoom(int statusCode, Room room) {
            m_room = room;
        }

        @Override
        public void onLeftRoom(int statusCode, String roomId) {
        }

        @Override
        public void onRoomConnected(int statusCode, Room room) {
            m_room = room;
        }
    };

    /**
     * Every message reaching this peer is decoded back to a map with the app's own
     * FromByteArrayToMap.
     */
    private final OnRealTimeMessageReceivedListener m_listener = new OnRealTimeMessageReceivedListener() {
        @Override
        public void onRealTimeMessageReceived(RealTimeMessage message) {
            m_received.add(UtilitiesGame.FromByteArrayToMap(message.getMessageData()));
        }
    };

    /** Signs in and returns the peer's player id. */
    public String SignIn() {
        return GoogleSignIn.getClient(m_device, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn().getResult().getId();
    }

    public void QuickGame() {
        // Auto-match criteria (1, 1, 0) ask for exactly one auto-matched opponent with no
        // exclusive bitmask; the variant is the role from UtilitiesGame, cast to int.
        Create(RoomConfig.builder(m_roomCallback).setVariant((int) UtilitiesGame.GetRole())
                .setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)));
    }

    public void Invite(String playerId) {
        ArrayList<String> invitees = new ArrayList<>();
        invitees.add(playerId);
        Create(RoomConfig.builder(m_roomCallback).addPlayersToInvite(invitees));
    }

    /** Accepts the next invitation that reaches the peer. */
    public void AcceptInvitations() {
        // Needs a prior SignIn, as the account passed here is null before it. Each invitation
        // delivered to this callback replaces m_config and joins that invitation's room.
        Games.getInvitationsClient(m_device, GoogleSignIn.getLastSignedInAccount(m_device)).registerInvitationCallback(new InvitationCallback() {
            @Override
            public void onInvitationReceived(Invitation invitation) {
                m_config = RoomConfig.builder(m_roomCallback).setOnMessageReceivedListener(m_listener)
                        .setInvitationIdToAccept(invitation.getInvitationId()).build();
                Client().join(m_config);
            }

            @Override
            public void onInvitationRemoved(String invitationId) {
            }
        });
    }

    /**
     * Sends fixed stats values: rating 0, 1 win and 2 games.
     */
    public void SendDetails(String name, String avatar) {
        Map<String, Object> map = new HashMap<>();
        map.put("op_code", UtilitiesGame.CC_OTHER_USER_DETAILS);
        map.put("name", name);
        map.put("avatar", avatar);
        map.put("rating", 0);
        map.put("total_wins", 1);
        map.put("total_games", 2);
        Send(map);
    }

    public void SendResults(Map<UtilitiesGame.Categories, String> answers, Map<UtilitiesGame.Categories, Boolean> checkBoxes) {
        Map<String, Object> map = new HashMap<>();
        map.put("op_code", UtilitiesGame.CC_OTHER_USER_RESULTS);
        map.put("answers", answers);
        map.put("checkBoxes", checkBoxes);
        Send(map);
    }

    /** The first message received with this op code, or null. */
    public Map<String, Object> Received(String opCode) {
        // A null opCode throws NullPointerException here.
        for (Map<String, Object> map : m_received) {
            if (opCode.equals(map.get("op_code"))) {
                return map;
            }
        }
        return null;
    }

    public void Leave() {
        Client().leave(m_config, m_room.getRoomId());
        // Idling the main looper lets the callbacks posted by the leave run before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds the message listener to every config this peer creates, so rooms from both QuickGame
     * and Invite record incoming messages.
     */
    private void Create(RoomConfig.Builder builder) {
        m_config = builder.setOnMessageReceivedListener(m_listener).build();
        Client().create(m_config);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void Send(Map<String, Object> map) {
        // The peer's own participant id is found from its player id, so it does not message
        // itself; in a two-player room exactly one message goes out.
        String me = m_room.getParticipantId(GoogleSignIn.getLastSignedInAccount(m_device).getId());
        for (String participant : m_room.getParticipantIds()) {
            if (!participant.equals(me)) {
                // With a null callback, the send result is not observed; the idle below runs
                // whatever the send posted.
                Client().sendReliableMessage(UtilitiesGame.FromMapToByteArray(map), m_room.getRoomId(), participant, null);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looked up on each call, so it uses whatever account is signed in at that moment.
     */
    private RealTimeMultiplayerClient Client() {
        return Games.getRealTimeMultiplayerClient(m_device, GoogleSignIn.getLastSignedInAccount(m_device));
    }
}
