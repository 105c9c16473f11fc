/*
 * Shows the stored user's totals (games, wins and average right answers) below a banner ad. Before
 * loading, the ad request registers a fixed test device and the current device's Android ID as
 * test devices. The score views are filled from the user database once, when the view is created.
 */
package com.dranenia.countrycity.multiplayer;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.database.UserDBHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import greendao.User;

public class ScoresFragment extends Fragment {

    private AdView mAdView;
    TextView totalWins;
    TextView totalGames;
    TextView rightAnswersAverage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scores, container, false);


        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(deviceId)
                .build();

        mAdView.loadAd(adRequest);

        totalGames = (TextView) view.findViewById(R.id.totalGames);
        totalWins = (TextView) view.findViewById(R.id.totalWins);
        rightAnswersAverage = (TextView) view.findViewById(R.id.rightAnsweredAverage);

        SetScores();
        return view;
    }

    /**
     * Leaves the layout's default texts when no user is stored, and sets each counter only when
     * its value is non-null; the same Integer variable is reused for all three reads.
     */
    private void SetScores() {
        User user = UserDBHelper.getUser(getActivity());
        if(user == null){
            return;
        }
        //total games
        Integer total= user.getTotalGames();
        if(total != null){
            totalGames.setText(String.valueOf(total));
        }
        //total wins
        total= user.getTotalWins();
        if(total != null) {
            totalWins.setText(String.valueOf(total));
        }
        //right answers average
        total= user.getRightAnswersAverage();
        if(total != null) {
            // The average is the whole number kept by the integer averaging in
            // MultiplayerResultFragment.
            rightAnswersAverage.setText(String.valueOf(total));
        }

    }
}
