/*
 * Shows a banner ad and a radio group for the game level, with the three buttons expected in the
 * order beginner, professional, expert. On creation the stored role picks which button starts
 * checked. Any later change finds the index of the checked child and stores the matching role
 * through UtilitiesGame. GetIndexForRole and SetRoleForIndex are the two directions of that
 * index-to-role mapping.
 */
package com.dranenia.countrycity.main;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingsFragment extends Fragment {


    private RadioGroup levelRadioGroup;
    private AdView mAdView;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // The ad request matches the one on the results screen and registers the same two test
        // devices.
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        mAdView = (AdView) view.findViewById(R.id.adView);
        // Create an AdRequest Builder.
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.addTestDevice(android_id);
        // Build the AdRequest.
        AdRequest adRequest = builder.build();
        // Load the ad
        mAdView.loadAd(adRequest);

        levelRadioGroup = (RadioGroup) view.findViewById(R.id.levelRadioGroup);
        long role = UtilitiesGame.GetRole();
        // The radio buttons need to be the group's direct children in level order, since the child
        // index stands for the level.
        RadioButton radioButton = (RadioButton) levelRadioGroup.getChildAt(GetIndexForRole(role));
        radioButton.setChecked(true);

        levelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The loop turns the checked button's id into a child index; -1 (selection
                // cleared) matches no child and leaves the role as it was.
                for (int index = 0; index < radioGroup.getChildCount(); index++) {
                    View child = radioGroup.getChildAt(index);
                    if (child.getId() == checkedId) {
                        SetRoleForIndex(index);
                        break;
                    }
                }
            }
        });
        return view;
    }

    /**
     * Index 0 maps to beginner, 1 to professional and 2 to expert; any other index falls back to
     * beginner.
     */
    private void SetRoleForIndex(int index) {
        switch (index) {
            case 0: // easy
                UtilitiesGame.SetRole(UtilitiesGame.ROLE_BEGINNER);
                break;
            case 1:// medium
                UtilitiesGame.SetRole(UtilitiesGame.ROLE_PROFESSIONAL);
                break;
            case 2:// Hard
                UtilitiesGame.SetRole(UtilitiesGame.ROLE_EXPERT);
                break;
            default:
                UtilitiesGame.SetRole(UtilitiesGame.ROLE_BEGINNER);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reverses SetRoleForIndex; a role that matches none of the three constants checks the first
     * button.
     */
    private int GetIndexForRole(long role) {

        int index = 0;

        if (role == UtilitiesGame.ROLE_BEGINNER) {
            index = 0;
        } else if (role == UtilitiesGame.ROLE_PROFESSIONAL) {
            index = 1;
        } else if (role == UtilitiesGame.ROLE_EXPERT) {
            index = 2;
        }
        return index;
    }
}
