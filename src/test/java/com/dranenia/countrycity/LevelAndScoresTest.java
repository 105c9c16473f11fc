/*
 * Checks two screens against stored state. LevelActivity's radio buttons set and reflect the role
 * and round length. ScoresActivity shows the totals and win ratio of a player stored beforehand.
 */
package com.dranenia.countrycity;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.dranenia.countrycity.main.LevelActivity;
import com.dranenia.countrycity.main.ScoresActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelAndScoresTest {

    @Test
    public void LevelChoiceSetsRoleAndRoundLength() {
        // Before any choice, the round lasts 60 seconds and the first button is checked. Index 1
        // (professional) gives 45 seconds and index 2 (expert) gives 30.
        assertEquals(60, UtilitiesGame.GetGameMaxTime());
        LevelActivity activity = Robolectric.buildActivity(LevelActivity.class).setup().get();
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.levelRadioGroup);
        assertEquals(true, ((RadioButton) group.getChildAt(0)).isChecked());

        ((RadioButton) group.getChildAt(2)).setChecked(true);
        // Checking a button stores its level at once, with no separate save step.
        assertEquals(UtilitiesGame.ROLE_EXPERT, UtilitiesGame.GetRole());
        assertEquals(30, UtilitiesGame.GetGameMaxTime());
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        assertEquals(UtilitiesGame.ROLE_PROFESSIONAL, UtilitiesGame.GetRole());
        assertEquals(45, UtilitiesGame.GetGameMaxTime());

        // Reopened, the screen checks the stored level.
        activity = Robolectric.buildActivity(LevelActivity.class).setup().get();
        group = (RadioGroup) activity.findViewById(R.id.levelRadioGroup);
        // A freshly built screen checks the stored level instead of the first button.
        assertEquals(true, ((RadioButton) group.getChildAt(1)).isChecked());
    }

    @Test
    public void ScoresShowTheStoredPlayer() {
        TestSupport.StorePlayer("Dana", 3, 2, 1, 5);
        ScoresActivity activity = Robolectric.buildActivity(ScoresActivity.class).setup().get();
        // StorePlayer's four numbers appear as games, wins, losses and the right-answers average.
        assertEquals("3", Text(activity, R.id.totalGames));
        assertEquals("2", Text(activity, R.id.totalWins));
        assertEquals("1", Text(activity, R.id.totalLosses));
        // The ratio is wins over games as a truncated percentage: 2 * 100 / 3 = 66.
        assertEquals("66", Text(activity, R.id.winsRatio));
        assertEquals("5", Text(activity, R.id.rightAnsweredAverage));
    }

    @Test
    public void ScoresWithNoGamesShowZeroRatio() {
        TestSupport.StorePlayer("Dana", 0, 0, 0, 0);
        ScoresActivity activity = Robolectric.buildActivity(ScoresActivity.class).setup().get();
        // With zero games, the ratio shows "0" rather than failing on the division.
        assertEquals("0", Text(activity, R.id.winsRatio));
    }

    private static String Text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
