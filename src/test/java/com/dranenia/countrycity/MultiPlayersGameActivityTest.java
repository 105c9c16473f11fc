/*
 * Plays MultiPlayersGameActivity against Peer objects. It covers sign-in, a quick game with the
 * details and results exchange, the result list and score updates, the word article, and a second
 * game whose earlier room no longer matters. Other tests cover buttons pressed before sign-in and
 * an avatar change through AvatarActivity. They also cover tie and loss results, shown by placing
 * a MultiplayerResultFragment directly. SignedIn and Text are reused by InvitationTest.
 */
package com.dranenia.countrycity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranenia.countrycity.Utilities.Utilities;
import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.dranenia.countrycity.Utilities.UtilitiesGame.Categories;
import com.dranenia.countrycity.database.UserDBHelper;
import com.dranenia.countrycity.main.AvatarActivity;
import com.dranenia.countrycity.multiplayer.MultiPlayersGameActivity;
import com.dranenia.countrycity.multiplayer.MultiplayerResultFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import greendao.User;

/**
 * The lobby and a quick game against a peer, played to its results; the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPlayersGameActivityTest {

    /**
     * Runs before each test and stores "Dana" with 2 games, 1 win, 1 loss and an average of 4
     * right answers, with avatar man_beard at expert level. The score assertions below build on
     * these counts.
     */
    @Before
    public void StorePlayer() {
        TestSupport.UseServer();
        TestSupport.StorePlayer("Dana", 2, 1, 1, 4);
        UtilitiesGame.SavePlayerNickName("Dana");
        UtilitiesGame.SavePlayerAvatarID(R.drawable.man_beard);
        UtilitiesGame.SetRole(UtilitiesGame.ROLE_EXPERT);
    }

    @Test
    public void QuickGameIsPlayedToItsResults() throws Exception {
        final MultiPlayersGameActivity activity = SignedIn();
        // The quick game is requested here before the peer signs in and asks for its own.
        activity.findViewById(R.id.startQuickGameButton).performClick();
        Peer peer = new Peer();
        peer.SignIn();
        peer.QuickGame();

        TestSupport.WaitFor(() -> peer.Received(UtilitiesGame.CC_OTHER_USER_DETAILS) != null, 5);
        assertEquals("Dana", peer.Received(UtilitiesGame.CC_OTHER_USER_DETAILS).get("name"));
        // The avatar reaches the peer as the UtilitiesGame constant, not as the drawable id saved
        // above.
        assertEquals(UtilitiesGame.MAN_BEARD, peer.Received(UtilitiesGame.CC_OTHER_USER_DETAILS).get("avatar"));
        peer.SendDetails("", UtilitiesGame.WOMAN_GLASSES_BROWN_HAIR);
        // An empty name from the peer is shown as "not available".
        assertEquals("not available", Text(activity, R.id.otherPlayerName));

        TestSupport.WaitFor(() -> Text(activity, R.id.letterTextView).length() == 1, 10);
        String letter = Text(activity, R.id.letterTextView);
        TestSupport.WaitFor(() -> activity.findViewById(R.id.answerEditText) != null, 10);
        EditText answer = (EditText) activity.findViewById(R.id.answerEditText);
        // As in single player, the answer field starts with the round's letter.
        assertEquals(letter, answer.getText().toString());
        answer.setText("Spain");
        // Clicking city leaves "Spain" with country, and "Paris" is then typed for city.
        activity.findViewById(R.id.cityButton).performClick();
        answer.setText("Paris");

        // The peer's round ended first: its results wait for this player's.
        Map<Categories, String> peerAnswers = new HashMap<>();
        Map<Categories, Boolean> peerChecks = new HashMap<>();
        peerAnswers.put(Categories.country, "France");
        peerChecks.put(Categories.country, true);
        // These results arrive before this side's round ends, so they must be kept until it does.
        peer.SendResults(peerAnswers, peerChecks);

        TestSupport.WaitFor(() -> peer.Received(UtilitiesGame.CC_OTHER_USER_RESULTS) != null, 45);
        Map<String, Object> results = peer.Received(UtilitiesGame.CC_OTHER_USER_RESULTS);
        // Answers and checks are keyed by the Categories enum, and "Paris" comes back checked true
        // for city.
        assertEquals("Spain", ((Map<?, ?>) results.get("answers")).get(Categories.country));
        assertEquals(true, ((Map<?, ?>) results.get("checkBoxes")).get(Categories.city));
        TestSupport.WaitFor(() -> activity.findViewById(R.id.multiplayerResultListView) != null, 15);

        ListView list = (ListView) activity.findViewById(R.id.multiplayerResultListView);
        ListAdapter rows = list.getAdapter();
        // Below the list header, each category has its header, this player's row and the peer's.
        assertEquals("Spain", RowText(rows, 2));
        assertEquals("France", RowText(rows, 3));
        View footer = rows.getView(rows.getCount() - 1, null, list);
        assertEquals("You won the game", ((TextView) footer.findViewById(R.id.resultEncouragementMessage)).getText().toString());

        User user = UserDBHelper.getUser(activity);
        // Games go from 2 to 3 and wins from 1 to 2. The average is recomputed with integer
        // division as (old average × old games + this round's right answers) / new games, here (4
        // * 2 + 2) / 3 = 3.
        assertEquals(3, (int) user.getTotalGames());
        assertEquals(2, (int) user.getTotalWins());
        assertEquals((4 * 2 + 2) / 3, (int) user.getRightAnswersAverage());

        // A red answer, the peer's or this player's, in the recycled view of a green one does not react.
        for (int position : new int[] {6, 8}) {
            // Position 2's view is passed as convertView, so the red rows at positions 6 and 8
            // reuse a green row's view. contentTextView staying absent shows that no article
            // opened.
            rows.getView(position, rows.getView(2, null, list), list).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.findViewById(R.id.contentTextView));
        }

        // Word info from this list: a green answer opens its article.
        rows.getView(2, null, list).performClick();
        TestSupport.WaitFor(() -> Text(activity, R.id.contentTextView).contains("Iberian Peninsula"), 10);
        TestSupport.WaitFor(() -> ((ImageView) activity.findViewById(R.id.wordImageView)).getDrawable() != null, 10);
        TestSupport.ExpectWikiFaultsSurvived(activity);

        // Back from the article and from the results ends the game: a second quick game starts.
        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.startQuickGameButton).performClick();
        Peer second = new Peer();
        second.SignIn();
        second.QuickGame();
        TestSupport.WaitFor(() -> second.Received(UtilitiesGame.CC_OTHER_USER_DETAILS) != null, 5);
        TestSupport.WaitFor(() -> activity.findViewById(R.id.answerEditText) != null, 15);
        ((EditText) activity.findViewById(R.id.answerEditText)).setText("Italy");
        // The check map is reused unchanged, so "Greece" is still marked right for country.
        peerAnswers.put(Categories.country, "Greece");
        second.SendResults(peerAnswers, peerChecks);
        // The first game's peer leaving its room is no longer this player's concern.
        Dialog shown = ShadowDialog.getLatestDialog();
        peer.Leave();
        // assertSame shows that no new dialog, such as a "left the room" message, appeared.
        assertSame(shown, ShadowDialog.getLatestDialog());

        TestSupport.WaitFor(() -> activity.findViewById(R.id.multiplayerResultListView) != null, 45);
        rows = ((ListView) activity.findViewById(R.id.multiplayerResultListView)).getAdapter();
        assertEquals("Italy", RowText(rows, 2));
        assertEquals("Greece", RowText(rows, 3));
        shadowOf(Looper.getMainLooper()).idle();
        // After a further idle, the second peer still holds exactly one results message, so this
        // side sent its results once.
        assertEquals(1, second.m_received.stream().filter(map -> UtilitiesGame.CC_OTHER_USER_RESULTS.equals(map.get("op_code"))).count());
    }

    @Test
    public void ButtonsBeforeSignInShowTheError() {
        // create() only runs onCreate, so the sign-in screen that setup() starts in the other
        // tests has not been reached.
        ActivityController<MultiPlayersGameActivity> controller = Robolectric.buildActivity(MultiPlayersGameActivity.class).create();
        controller.get().findViewById(R.id.startQuickGameButton).performClick();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error signing in to google play", shadowOf(error).getTitle().toString());
    }

    @Test
    public void AvatarChangeShowsInTheLobbyAndReachesThePeer() throws Exception {
        ActivityController<MultiPlayersGameActivity> lobby = Robolectric.buildActivity(MultiPlayersGameActivity.class);
        final MultiPlayersGameActivity activity = SignedIn(lobby);
        FloatingActionButton avatar = (FloatingActionButton) activity.findViewById(R.id.avatarButton);
        // The tint is deepskyblue with the man_beard avatar and turns red once the woman avatar is
        // chosen below.
        assertEquals(activity.getColor(R.color.deepskyblue), avatar.getBackgroundTintList().getDefaultColor());

        avatar.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AvatarActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the captured intent, because Robolectric records started
        // activities without launching them.
        AvatarActivity avatarActivity = Robolectric.buildActivity(AvatarActivity.class, started).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogInput)).setText("Rita");
        dialog.findViewById(R.id.woman_glasses_brown_hair).performClick();
        dialog.findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the dialog finishes AvatarActivity, which returns to the lobby.
        assertTrue(avatarActivity.isFinishing());

        // Pausing and then resuming makes the lobby show the new name and avatar.
        lobby.pause().resume();
        assertEquals("Rita", Text(activity, R.id.name));
        assertEquals(activity.getColor(R.color.red), avatar.getBackgroundTintList().getDefaultColor());
        assertEquals(R.drawable.woman_glasses_brown_hair, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.startQuickGameButton).performClick();
        Peer peer = new Peer();
        peer.SignIn();
        peer.QuickGame();
        TestSupport.WaitFor(() -> peer.Received(UtilitiesGame.CC_OTHER_USER_DETAILS) != null, 5);
        assertEquals("Rita", peer.Received(UtilitiesGame.CC_OTHER_USER_DETAILS).get("name"));
        assertEquals(UtilitiesGame.WOMAN_GLASSES_BROWN_HAIR, peer.Received(UtilitiesGame.CC_OTHER_USER_DETAILS).get("avatar"));
    }

    @Test
    public void TieAddsAGameButNoWinAndFewerRightAnswersLose() {
        MultiPlayersGameActivity activity = Robolectric.buildActivity(MultiPlayersGameActivity.class).setup().get();
        // One right answer on each side is a tie.
        assertEquals("Its a tie", ResultMessage(activity, 1, 1));
        User user = UserDBHelper.getUser(activity);
        // A tie counts the game but adds no win. Games go from 2 to 3, wins stay at 1, and the
        // average becomes (4 * 2 + 1) / 3 = 3.
        assertEquals(3, (int) user.getTotalGames());
        assertEquals(1, (int) user.getTotalWins());
        assertEquals((4 * 2 + 1) / 3, (int) user.getRightAnswersAverage());
        // Showing the same result again counts the game once.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentGameContainer);
        // Detaching and attaching rebuilds the fragment's view, and that must not count the game a
        // second time.
        activity.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        assertEquals(3, (int) UserDBHelper.getUser(activity).getTotalGames());

        // No right answers against two loses, and the wins stay at 1.
        assertEquals("You lose the game", ResultMessage(activity, 0, 2));
        assertEquals(1, (int) UserDBHelper.getUser(activity).getTotalWins());
    }

    /** Shows the results of a round with these numbers of right answers and returns the footer. */
    private static String ResultMessage(MultiPlayersGameActivity activity, int mine, int theirs) {
        Round myRound = Answers(mine);
        Round otherRound = Answers(theirs);
        MultiplayerResultFragment result = new MultiplayerResultFragment();
        result.SetAnswers(myRound.m_answers, myRound.m_checks);
        result.SetOtherPlayerAnswers(otherRound.m_answers, otherRound.m_checks);
        // commitNow creates the list synchronously, so the footer can be read straight away.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentGameContainer, result).commitNow();
        ListView list = (ListView) activity.findViewById(R.id.multiplayerResultListView);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((TextView) footer.findViewById(R.id.resultEncouragementMessage)).getText().toString();
    }

    private static class Round {
        final Map<Categories, String> m_answers = new HashMap<>();
        final Map<Categories, Boolean> m_checks = new HashMap<>();
    }

    private static Round Answers(int right) {
        Round round = new Round();
        for (Categories category : new Categories[] {Categories.country, Categories.city, Categories.girl}) {
            round.m_answers.put(category, "Word");
            // Checks are set in array order against the count so far. For example, right = 2 marks
            // country and city true and girl false.
            round.m_checks.put(category, round.m_checks.size() < right);
        }
        return round;
    }

    static MultiPlayersGameActivity SignedIn() {
        return SignedIn(Robolectric.buildActivity(MultiPlayersGameActivity.class));
    }

    /** The lobby, with the sign-in screen's result handed back as the host does. */
    static MultiPlayersGameActivity SignedIn(ActivityController<MultiPlayersGameActivity> controller) {
        MultiPlayersGameActivity activity = controller.setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in intent itself comes back as the result data, together with RESULT_OK.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle, a signed-in account must exist.
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));
        return activity;
    }

    static String Text(Activity activity, int id) {
        // GameActivityTest.Text returns "" for a view that does not exist yet.
        return GameActivityTest.Text(activity, id);
    }

    private static String RowText(ListAdapter rows, int position) {
        // With a null convertView, each call builds a fresh row, so earlier calls cannot affect
        // the text read.
        return ((TextView) rows.getView(position, null, null).findViewById(R.id.resultTextView)).getText().toString();
    }
}
