/*
 * Builds the results screen for one round. SetAnswers has to run before the view is created: it
 * flattens the answer and existence maps into two lists that follow the fixed category order set
 * in the constructor. onCreateView loads a banner ad and gives those lists to a ResultAdapter. It
 * then adds a header and a footer, with an encouragement message based on how many answers were
 * found on the server.
 */
package com.dranenia.countrycity.main;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.Utilities.Utilities;
import com.dranenia.countrycity.Utilities.UtilitiesGame.Categories;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Map;

public class ResultFragment extends Fragment {

    /**
     * Both lists match categoriesArray index by index and stay null until SetAnswers runs.
     */
    ArrayList<String> myAnswersList;
    ArrayList<Boolean> myDoesExistsInServerList;
    Map<Categories, Boolean> m_doesExistsInServerMap;
    Map<Categories, String> m_answers;
    private ArrayList<Categories> categoriesArray = new ArrayList<>();
    ListView resultsListView;
    private AdView mAdView;

    /**
     * Use to add categories to array the order is the order in which the categories appear.
     */
    public ResultFragment() {
        categoriesArray.add(Categories.country);
        categoriesArray.add(Categories.city);
        categoriesArray.add(Categories.girl);
        categoriesArray.add(Categories.boy);
        categoriesArray.add(Categories.animal);
        categoriesArray.add(Categories.language);
        categoriesArray.add(Categories.film);
        categoriesArray.add(Categories.occupation);

    }

    /**
     * A category missing from answers adds a null answer at its index, which keeps both lists
     * aligned with categoriesArray.
     */
    public void SetAnswers(Map<Categories, String> answers, Map<Categories, Boolean> doesExistsInServerMap) {
        m_answers = answers;
        m_doesExistsInServerMap = doesExistsInServerMap;

        myAnswersList = new ArrayList<>();
        myDoesExistsInServerList = new ArrayList<>();

        for (int i = 0; i < categoriesArray.size(); i++) {
            Categories category = categoriesArray.get(i);

            myAnswersList.add(m_answers.get(category));

            Boolean doesExistInServer = m_doesExistsInServerMap.get(category);
            // A category with no existence entry counts as not found, so the adapter colours it
            // red and the right-answer count leaves it out.
            if (doesExistInServer == null) {
                doesExistInServer=false;
            }
            myDoesExistsInServerList.add(doesExistInServer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);

        // This device's ANDROID_ID is read so it can be registered as an ad test device below.
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        mAdView = (AdView) view.findViewById(R.id.adView);
        // Create an AdRequest Builder.
        AdRequest.Builder builder = new AdRequest.Builder();
        // Requests from devices registered as test devices receive test ads instead of live ones.
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.addTestDevice(android_id);
        // Build the AdRequest.
        AdRequest adRequest = builder.build();
        // Load the ad
        mAdView.loadAd(adRequest);

        InitViews(view);
        return view;
    }

    private void InitViews(View view) {
        resultsListView = (ListView) view.findViewById(R.id.resultListView);
        // The fragment's activity serves as the adapter's context, and tapping a found answer
        // casts it to GameActivity.
        ResultAdapter resultAdapter = new ResultAdapter(getActivity(), categoriesArray, myAnswersList, myDoesExistsInServerList);
        resultsListView.setAdapter(resultAdapter);
        addHeaderFooterView();
    }

    private void addHeaderFooterView() {
        //get inflater
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //inflate views
        View headerView = inflater.inflate(R.layout.result_list_header, null, false);
        View footerView = inflater.inflate(R.layout.result_list_footer, null, false);

        // set footer text
        int numberOfRightAnswers = CalculateNumberOfRightAnswers(myDoesExistsInServerList);
        String encouragementMessageText = EncouragementMessageForRightAnswers(numberOfRightAnswers);
        TextView encouragementMessageTextView = (TextView) footerView.findViewById(R.id.resultEncouragementMessage);
        encouragementMessageTextView.setTextColor(Utilities.yellow);
        encouragementMessageTextView.setText(encouragementMessageText);

        //add footer header
        resultsListView.addHeaderView(headerView);
        // The header is added above the category rows and the footer below them, so the footer
        // message shows after the last answer.
        resultsListView.addFooterView(footerView);
    }

    /**
     * Returns 0 for an empty list, and otherwise the number of true entries.
     */
    private int CalculateNumberOfRightAnswers(ArrayList<Boolean> myDoesExistInServerList) {
        if (myDoesExistInServerList.size() == 0) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < myDoesExistInServerList.size(); i++) {
            if (myDoesExistInServerList.get(i)) {
                count++;
            }
        }

        return count;
    }

    /**
     * The bounds are strict: all 8 give "Brilliant !", 7 "Very good", 4–6 "Not bad", and 0–3 the
     * last message.
     */
    private String EncouragementMessageForRightAnswers(int numberOfRightAnswers) {

        if (numberOfRightAnswers > 7) {
            return "Brilliant !";
        } else if (numberOfRightAnswers > 6) {
            return "Very good";
        } else if (numberOfRightAnswers > 3) {
            return "Not bad";
        } else {
            return "Better luck next time";
        }
    }

}
