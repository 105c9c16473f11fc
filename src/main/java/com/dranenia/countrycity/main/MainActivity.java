/*
 * Runs the main menu screen. onCreate shows the layout and shows WelcomeDialog only when
 * UtilitiesGame reports a first run. When that dialog is dismissed, a new User record is stored,
 * built from the dialog's input. Each On...ButtonClicked method starts one screen. Their single
 * View parameter is the form that android:onClick handlers take.
 */
package com.dranenia.countrycity.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.dranenia.countrycity.database.UserDBHelper;
import com.dranenia.countrycity.dialogs.WelcomeDialog;
import com.dranenia.countrycity.multiplayer.MultiPlayersGameActivity;

import greendao.User;

/**
 * The launcher's main menu. On the first run the welcome dialog asks nickname and avatar, and the
 * player record is created when it closes.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (UtilitiesGame.IsFirstRun()) {
            final WelcomeDialog welcomeDialog = new WelcomeDialog(this);
            welcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // This runs on dismiss, so the nickname is read after the player has closed
                    // the dialog. The record starts with no id and its four counters at zero.
                    UserDBHelper.insertOrUpdate(MainActivity.this, new User(null, welcomeDialog.GetInput(), 0, 0, 0, 0));
                }
            });
            welcomeDialog.show();
        }
    }

    public void OnSinglePlayerButtonClicked(View view) {
        startActivity(new Intent(this, GameActivity.class));
    }

    public void OnMultiPlayerButtonClicked(View view) {
        startActivity(new Intent(this, MultiPlayersGameActivity.class));
    }

    public void OnLevelButtonClicked(View view) {
        startActivity(new Intent(this, LevelActivity.class));
    }

    public void OnScoresButtonClicked(View view) {
        startActivity(new Intent(this, ScoresActivity.class));
    }
}
