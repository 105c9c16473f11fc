/*
 * Loads the stored user once in onCreate and fills five labels with total games, wins, losses, win
 * percentage and average right answers. A field that is null keeps its layout text, and with no
 * stored user nothing is filled.
 */
package com.dranenia.countrycity.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.database.UserDBHelper;

import greendao.User;

/**
 * Shows the scores of the stored user.
 */

public class ScoresActivity extends Activity {

    TextView totalGames;
    TextView totalWins;
    TextView totalLosses;
    TextView winsRatio;
    TextView rightAnswersAverage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores);
        totalGames = (TextView) findViewById(R.id.totalGames);
        totalWins = (TextView) findViewById(R.id.totalWins);
        totalLosses = (TextView) findViewById(R.id.totalLosses);
        winsRatio = (TextView) findViewById(R.id.winsRatio);
        rightAnswersAverage = (TextView) findViewById(R.id.rightAnsweredAverage);

        SetScores();
    }

    private void SetScores() {
        // With no stored user the method returns before touching any view, leaving all five labels
        // as laid out.
        User user = UserDBHelper.getUser(this);
        if (user == null) {
            return;
        }
        Integer gamesTotal = user.getTotalGames();
        if (gamesTotal != null) {
            totalGames.setText(String.valueOf(gamesTotal));
        }

        Integer winsTotal = user.getTotalWins();
        if (winsTotal != null) {
            totalWins.setText(String.valueOf(winsTotal));
        }

        Integer lossesTotal = user.getTotalLosses();
        if (lossesTotal != null) {
            totalLosses.setText(String.valueOf(lossesTotal));
        }

        // Checking for zero games avoids division by zero. Integer division rounds down, so 7 wins
        // in 9 games gives 700 / 9 = 77.
        if (gamesTotal != null && winsTotal != null && gamesTotal != 0) {
            //win ratio as a percentage
            Integer winsRatioInt = (winsTotal * 100) / gamesTotal;
            String winsRatioString = String.valueOf(winsRatioInt);
            winsRatio.setText(winsRatioString);
        } else {
            // Zero games or missing totals show a ratio of 0.
            winsRatio.setText("0");
        }

        Integer rightAnswersAverage = user.getRightAnswersAverage();
        if (rightAnswersAverage != null) {
            this.rightAnswersAverage.setText(String.valueOf(rightAnswersAverage));
        }
    }
}
