// Stand-in for Google Play services (games: RoomConfig), used because the real library is not served here.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

/** What a player asked for when creating or joining a room, and where its callbacks go. */
public final class RoomConfig {
    private final RoomUpdateCallback updateCallback;
    private final RoomStatusUpdateCallback statusCallback;
    private final OnRealTimeMessageReceivedListener messageListener;
    private final ArrayList<String> invitees;
    private final int variant;
    private final Bundle autoMatchCriteria;
    private final String invitationId;

    private RoomConfig(Builder b) {
        updateCallback = b.updateCallback;
        statusCallback = b.statusCallback;
        messageListener = b.messageListener;
        invitees = new ArrayList<>(b.invitees);
        variant = b.variant;
        autoMatchCriteria = b.autoMatchCriteria;
        invitationId = b.invitationId;
    }

    public static Builder builder(RoomUpdateCallback callback) {
        return new Builder(callback);
    }

    /** A bundle with the min and max numbers of players to auto-match (and the mask). */
    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public RoomUpdateCallback getRoomUpdateCallback() { return updateCallback; }
    public RoomStatusUpdateCallback getRoomStatusUpdateCallback() { return statusCallback; }
    public OnRealTimeMessageReceivedListener getOnMessageReceivedListener() { return messageListener; }
    /**
     * Gives a fresh ArrayList copy, so callers may change it freely; the real
     * RoomConfig.getInvitedPlayerIds returns a String[] instead.
     */
    public ArrayList<String> getInvitedPlayerIds() { return new ArrayList<>(invitees); }
    public int getVariant() { return variant; }
    public Bundle getAutoMatchCriteria() { return autoMatchCriteria; }
    public String getInvitationId() { return invitationId; }

    public static final class Builder {
        private final RoomUpdateCallback updateCallback;
        private RoomStatusUpdateCallback statusCallback;
        private OnRealTimeMessageReceivedListener messageListener;
        private final ArrayList<String> invitees = new ArrayList<>();
        private int variant = -1;
        private Bundle autoMatchCriteria;
        private String invitationId;

        private Builder(RoomUpdateCallback updateCallback) {
            this.updateCallback = updateCallback;
        }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
            messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
            statusCallback = callback;
            return this;
        }

        /** Adds these player ids ("player_2", ...) to invite; null adds nobody. */
        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            if (playerIds != null) {
                invitees.addAll(playerIds);
            }
            return this;
        }

        public Builder setVariant(int variant) {
            this.variant = variant;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            autoMatchCriteria = criteria;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
