package com.dranenia.countrycity.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dranenia.countrycity.dialogs.WelcomeDialog;

/**
 * Changes the player's avatar and nickname with the welcome dialog, then returns to the lobby.
 */
public class AvatarActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WelcomeDialog welcomeDialog = new WelcomeDialog(this);
        welcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        welcomeDialog.show();
    }
}
