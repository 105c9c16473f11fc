/*
 * Tests multiplayer rooms made by invitation, using MultiPlayersGameActivity and a Peer object as
 * the other player. The three cases are inviting a chosen player, accepting from the invitation
 * inbox, and being invited while signed in, after which the peer leaves. Each test ends in
 * ExpectRoundWithPeer, which checks that details pass both ways and waits for the round's letter.
 */
package com.dranenia.countrycity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.dranenia.countrycity.multiplayer.MultiPlayersGameActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Rooms made by invitation, from either side, and a peer leaving mid-round.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    private final Peer m_peer = new Peer();

    /**
     * Runs before each test and stores "Dana" with zero counts at expert level, so the details the
     * peer receives carry that name.
     */
    @Before
    public void StorePlayer() {
        TestSupport.UseServer();
        TestSupport.StorePlayer("Dana", 0, 0, 0, 0);
        UtilitiesGame.SavePlayerNickName("Dana");
        UtilitiesGame.SetRole(UtilitiesGame.ROLE_EXPERT);
    }

    @Test
    public void InviteFriendMakesARoomWithTheChosenPlayer() throws Exception {
        MultiPlayersGameActivity activity = MultiPlayersGameActivityTest.SignedIn();
        ArrayList<String> players = new ArrayList<>();
        // SignIn returns the peer's player id, which is handed back as the opponent chosen on the
        // select screen.
        players.add(m_peer.SignIn());
        // The peer must be accepting invitations before the room invitation goes out.
        m_peer.AcceptInvitations();

        activity.findViewById(R.id.inviteFriendButton).performClick();
        ShadowActivity.IntentForResult selectOpponents = shadowOf(activity).getNextStartedActivityForResult();
        // The "players" extra of the result carries the opponents that were picked.
        shadowOf(activity).receiveResult(selectOpponents.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("players", players));
        ExpectRoundWithPeer(activity);
    }

    @Test
    public void InvitationAcceptedFromTheInboxStartsTheRound() throws Exception {
        // Signed in silently: the invitation callback is registered only after the sign-in screen.
        MultiPlayersGameActivity activity = Robolectric.buildActivity(MultiPlayersGameActivity.class).setup().get();
        m_peer.SignIn();
        // The peer invites the account signed in on this side, so the invitation lands in this
        // player's inbox.
        m_peer.Invite(GoogleSignIn.getLastSignedInAccount(activity).getId());

        activity.findViewById(R.id.showInvitationInboxButton).performClick();
        ShadowActivity.IntentForResult inbox = shadowOf(activity).getNextStartedActivityForResult();
        List<Invitation> invitations = inbox.intent.getParcelableArrayListExtra("invitations");
        // There is exactly one invitation, the one the peer just sent.
        assertEquals(1, invitations.size());
        // The inbox reports the accepted invitation under Multiplayer.EXTRA_INVITATION.
        shadowOf(activity).receiveResult(inbox.intent, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitations.get(0)));
        ExpectRoundWithPeer(activity);
    }

    @Test
    public void InvitationWhileSignedInJoinsAndLeavingEndsTheRound() throws Exception {
        final MultiPlayersGameActivity activity = MultiPlayersGameActivityTest.SignedIn();
        m_peer.SignIn();
        // No inbox is opened here, so joining must follow from the invitation arriving while the
        // lobby is signed in.
        m_peer.Invite(GoogleSignIn.getLastSignedInAccount(activity).getId());
        ExpectRoundWithPeer(activity);

        TestSupport.WaitFor(() -> activity.findViewById(R.id.answerEditText) != null, 10);
        // The peer leaves once the answer field is up, so the leaving happens mid-round.
        m_peer.Leave();
        AlertDialog left = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Other player has left the room", shadowOf(left).getMessage().toString());
    }

    /** Both sides see each other's details and the app's round starts with its letter. */
    private void ExpectRoundWithPeer(final MultiPlayersGameActivity activity) throws Exception {
        // Idling first lets the room setup posted to the main looper run before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.WaitFor(() -> m_peer.Received(UtilitiesGame.CC_OTHER_USER_DETAILS) != null, 5);
        assertEquals("Dana", m_peer.Received(UtilitiesGame.CC_OTHER_USER_DETAILS).get("name"));
        // The name sent back must appear as the other player's name on screen.
        m_peer.SendDetails("Bob", UtilitiesGame.BOY_BLOND_HAIR);
        assertEquals("Bob", MultiPlayersGameActivityTest.Text(activity, R.id.otherPlayerName));
        // A letter view holding exactly one character means the round's letter has been chosen.
        TestSupport.WaitFor(() -> MultiPlayersGameActivityTest.Text(activity, R.id.letterTextView).length() == 1, 10);
    }
}
