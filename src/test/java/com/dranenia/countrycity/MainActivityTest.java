/*
 * Checks the launcher menu. The first start shows the welcome dialog, whose nickname and avatar
 * end up in UtilitiesGame and whose closing creates the player in the database. A later start
 * shows no dialog. Each menu button starts its own screen.
 */
package com.dranenia.countrycity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.dranenia.countrycity.database.UserDBHelper;
import com.dranenia.countrycity.main.GameActivity;
import com.dranenia.countrycity.main.LevelActivity;
import com.dranenia.countrycity.main.MainActivity;
import com.dranenia.countrycity.main.ScoresActivity;
import com.dranenia.countrycity.multiplayer.MultiPlayersGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import greendao.User;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void FirstRunAsksNicknameAndAvatarThenCreatesThePlayer() {
        // The test begins with no stored player, so this start is treated as a first run and the
        // dialog is showing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());

        ((EditText) welcome.findViewById(R.id.dialogInput)).setText("Dana");
        welcome.findViewById(R.id.man_beard).performClick();
        welcome.findViewById(R.id.okBtn).performClick();
        // Idling delivers the dismiss callback, where MainActivity inserts the new User.
        shadowOf(Looper.getMainLooper()).idle();

        User user = UserDBHelper.getUser(activity);
        assertEquals("Dana", user.getName());
        assertEquals(0, (int) user.getTotalGames());
        assertEquals(0, (int) user.getTotalWins());
        assertEquals("Dana", UtilitiesGame.GetPlayerNickName());
        // Picking man_beard sets both the avatar resource and the male flag.
        assertEquals(R.drawable.man_beard, UtilitiesGame.GetPlayerAvatarID());
        assertTrue(UtilitiesGame.IsAvatarMale());

        // Storing the player again updates its record.
        user.setTotalGames(1);
        UserDBHelper.insertOrUpdate(activity, user);
        // getUser returns the changed count, which shows the existing record was written, not a
        // second one added.
        assertEquals(1, (int) UserDBHelper.getUser(activity).getTotalGames());

        // A later start skips the dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A null result after reset shows that no dialog was created at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void MenuOpensEachScreen() {
        TestSupport.StorePlayer("Dana", 0, 0, 0, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Class<?>[] screens = {GameActivity.class, MultiPlayersGameActivity.class, LevelActivity.class, ScoresActivity.class};
        int[] buttons = {R.id.singlePlayerButton, R.id.multiPlayerButton, R.id.levelButton, R.id.scoresButton};
        // Buttons and screens pair by index. getNextStartedActivity consumes the intent it
        // returns, so each click's intent is read on its own turn.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
