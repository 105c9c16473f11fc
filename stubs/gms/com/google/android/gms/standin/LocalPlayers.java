// Stand-in for Google Play services (local players and sign-in state), used because the real library is not served here.
package com.google.android.gms.standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The local players. Each Activity instance is one device with its own player, named
 * "player_1", "player_2", ... in the order they are first seen. All state is touched on the
 * main thread only.
 *
 * When an Activity is destroyed its player leaves every room it is in. When an Activity of an
 * Application never seen before shows up (a new Robolectric test), all players and rooms are
 * forgotten; {@link #reset()} does the same by hand. An Activity of an Application seen before
 * (a round of an earlier test still running) never resets. Numbering goes on across resets, so
 * no player, room, invitation or message token id is reused: a message to a room of an earlier
 * test finds no room.
 */
public final class LocalPlayers {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.standin.SIGN_IN";
    /** String extra naming a player id, on every intent the stand-ins hand out. */
    public static final String EXTRA_PLAYER_ID = "player_id";

    public static final class Player {
        public final String id;
        public final GoogleSignInAccount account;
        public boolean signedIn;
        /** Invitations this player has not accepted yet. */
        public final ArrayList<Invitation> inbox = new ArrayList<>();
        public final ArrayList<InvitationCallback> invitationCallbacks = new ArrayList<>();

        Player(String id) {
            this.id = id;
            this.account = new GoogleSignInAccount(id);
        }
    }

    private static final Map<Context, Player> byContext = new WeakHashMap<>();
    private static final Map<String, Player> byId = new HashMap<>();
    private static int counter;
    private static final Set<Application> seenApplications = Collections.newSetFromMap(new WeakHashMap<>());

    /** The player of this context (an Activity), made on first use. */
    public static Player of(Context context) {
        Player player = byContext.get(context);
        if (player == null) {
            watch(context);
            player = new Player("player_" + (++counter));
            byContext.put(context, player);
            byId.put(player.id, player);
        }
        return player;
    }

    /** The player with this id, or null. */
    public static Player byId(String id) {
        return id == null ? null : byId.get(id);
    }

    /** Succeeds (and signs the player in) when data names a known player; fails otherwise. */
    public static GoogleSignInResult signInResult(Intent data) {
        Player player = data == null ? null : byId(data.getStringExtra(EXTRA_PLAYER_ID));
        if (player == null) {
            return new GoogleSignInResult(null);
        }
        player.signedIn = true;
        return new GoogleSignInResult(player.account);
    }

    /** Forgets all players, rooms and invitations; their ids are not given out again. */
    public static void reset() {
        byContext.clear();
        byId.clear();
        LocalRooms.reset();
    }

    private static void watch(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Application application = ((Activity) context).getApplication();
        if (application == null || !seenApplications.add(application)) {
            return;
        }
        reset();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                Player player = byContext.get(activity);
                if (player != null) {
                    player.invitationCallbacks.clear();
                    LocalRooms.leaveAll(player);
                }
            }

            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
    }
}
