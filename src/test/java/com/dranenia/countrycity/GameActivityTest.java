/*
 * Drives GameActivity under Robolectric. The first test plays a full expert round by clicking
 * category buttons and typing answers, then checks each result row's word and colour. The second
 * test quits during the round and checks that the progress title stops changing afterwards. The
 * round advances on timers, so each step waits on visible text through TestSupport.WaitFor instead
 * of asserting straight away.
 */
package com.dranenia.countrycity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranenia.countrycity.Utilities.Utilities;
import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.dranenia.countrycity.main.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A whole single-player round against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void RoundChecksEachAnswerWithTheServer() throws Exception {
        TestSupport.UseServer();
        // LevelAndScoresTest ties the expert level to a 30-second round, which keeps the waits in
        // these tests short.
        UtilitiesGame.SetRole(UtilitiesGame.ROLE_EXPERT);
        final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        // Stopping the roulette leads to the "Game starts in 3 seconds" countdown that is awaited
        // next.
        activity.findViewById(R.id.stopRouletteButton).performClick();
        TestSupport.WaitFor(() -> Text(activity, R.id.startPlayTitle).startsWith("Game starts in 3 seconds"), 5);
        TestSupport.WaitFor(() -> activity.findViewById(R.id.answerEditText) != null, 10);

        // Back during the round asks to quit or stay.
        activity.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.are_you_sure), shadowOf(quit).getMessage().toString());
        // The negative button keeps the round going, so the activity must not be finishing.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(!activity.isFinishing());

        EditText answer = (EditText) activity.findViewById(R.id.answerEditText);
        // The answer field opens holding the round's letter.
        String letter = answer.getText().toString();
        answer.setText("");
        // Clearing the field still leaves the letter, so every answer begins with it.
        assertEquals(letter, answer.getText().toString());
        answer.setText("Spain");
        // Each Answer call switches category first, so text typed before it stays with the
        // category that was active then. "Spain" therefore belongs to country.
        Answer(activity, R.id.cityButton, "London");
        Answer(activity, R.id.girlButton, "Anna");
        Answer(activity, R.id.boyButton, "Qwerty");
        Answer(activity, R.id.animalButton, "Lion");
        Answer(activity, R.id.languageButton, "English");
        Answer(activity, R.id.occupationButton, "Doctor");
        // The film stays at the letter alone; the country kept its answer.
        activity.findViewById(R.id.countryButton).performClick();
        assertEquals("Spain", answer.getText().toString());

        TestSupport.WaitFor(() -> Text(activity, R.id.progressBarTitle).startsWith("Hurry up!"), 30);
        TestSupport.WaitFor(() -> activity.findViewById(R.id.resultListView) != null, 40);

        ListAdapter rows = ((ListView) activity.findViewById(R.id.resultListView)).getAdapter();
        // The rows follow category order. The seventh slot holds the bare letter, and "Qwerty" and
        // that letter are expected red while all others are green.
        String[] answers = {"Spain", "London", "Anna", "Qwerty", "Lion", "English", letter, "Doctor"};
        boolean[] exists = {true, true, true, false, true, true, false, true};
        for (int i = 0; i < answers.length; i++) {
            // The list header comes first, then each category's header and answer rows.
            TextView row = (TextView) rows.getView(2 * i + 2, null, null).findViewById(R.id.resultTextView);
            assertEquals(answers[i], row.getText().toString());
            // The first argument names the failing answer in the assertion message.
            assertEquals(answers[i], exists[i] ? Utilities.green : Utilities.red, row.getCurrentTextColor());
        }
        View footer = rows.getView(rows.getCount() - 1, null, null);
        // With six of the eight answers right, the footer reads "Not bad".
        assertEquals("Not bad", ((TextView) footer.findViewById(R.id.resultEncouragementMessage)).getText().toString());
    }

    @Test
    public void QuittingTheRoundStopsItsCountdown() throws Exception {
        TestSupport.UseServer();
        UtilitiesGame.SetRole(UtilitiesGame.ROLE_EXPERT);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        final GameActivity activity = controller.get();
        activity.findViewById(R.id.stopRouletteButton).performClick();
        // Waiting for "seconds left" puts the back press inside the running round countdown.
        TestSupport.WaitFor(() -> Text(activity, R.id.progressBarTitle).endsWith("seconds left"), 10);

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button, after which the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // The pause lets any tick that was already scheduled land before the title is recorded.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = Text(activity, R.id.progressBarTitle);
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        // The title is unchanged 2.5 s after destruction, which shows that no timer is still
        // updating it.
        assertEquals(shown, Text(activity, R.id.progressBarTitle));
    }

    private static void Answer(GameActivity activity, int categoryButton, String text) {
        activity.findViewById(categoryButton).performClick();
        ((EditText) activity.findViewById(R.id.answerEditText)).setText(text);
    }

    static String Text(android.app.Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Returns "" while the view is not yet inflated, so WaitFor conditions need no null check.
        return view == null ? "" : view.getText().toString();
    }
}
