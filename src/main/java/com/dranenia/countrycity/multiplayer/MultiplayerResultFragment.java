/*
 * Shows the end-of-game comparison between the local player and the opponent, and records the game
 * in the stored user statistics. The host activity first passes both players' answer and
 * recognition maps through SetAnswers and SetOtherPlayerAnswers, which flatten them into lists in
 * a fixed category order. onCreateView then hands those lists to MultiplayerResultAdapter and adds
 * a header and a footer with a win, loss or tie message. Correct answers are the recognition flags
 * set to true, and the player with more of them wins.
 */
package com.dranenia.countrycity.multiplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.Utilities.Utilities;
import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.dranenia.countrycity.database.UserDBHelper;

import greendao.User;

import java.util.ArrayList;
import java.util.Map;

public class MultiplayerResultFragment extends Fragment {

    Map<UtilitiesGame.Categories,String> m_answers;
    Map<UtilitiesGame.Categories ,Boolean> m_doesExistsInServerMap;
    Map<UtilitiesGame.Categories,String> m_otherPlayerAnswers;
    Map<UtilitiesGame.Categories ,Boolean> m_otherPlayerDoesExistsInServerMap;
    ArrayList<String> myAnswersList;
    ArrayList<Boolean> myDoesExistsInServerList;
    ArrayList<String> otherPlayerAnswersList;
    ArrayList<Boolean> otherPlayerDoesExistsInServerList;
    ListView resultsListView;
    private boolean m_isGameCounted;

    /**
     * Fixed category order shared by both setters and the adapter, so index i means the same
     * category in every list.
     */
    private ArrayList<UtilitiesGame.Categories> categoriesArray;


    public MultiplayerResultFragment() {
        categoriesArray = new ArrayList<>();
        categoriesArray.add(UtilitiesGame.Categories.country);
        categoriesArray.add(UtilitiesGame.Categories.city);
        categoriesArray.add(UtilitiesGame.Categories.girl);
        categoriesArray.add(UtilitiesGame.Categories.boy);
        categoriesArray.add(UtilitiesGame.Categories.animal);
        categoriesArray.add(UtilitiesGame.Categories.language);
        categoriesArray.add(UtilitiesGame.Categories.film);
        categoriesArray.add(UtilitiesGame.Categories.occupation);
    }

    /**
     * Must run before the view is created, since InitViews reads the lists built here. A category
     * missing from the answer map gives a null answer entry, while a missing flag becomes false,
     * so the flag list never holds null.
     */
    public void SetAnswers(Map<UtilitiesGame.Categories,String> m_answers,Map<UtilitiesGame.Categories ,Boolean> m_doesExistsInServerMap) {
        this.m_answers = m_answers;
        this.m_doesExistsInServerMap = m_doesExistsInServerMap;
        myAnswersList = new ArrayList<>();
        myDoesExistsInServerList = new ArrayList<>();
        for(int i = 0 ; i < categoriesArray.size() ; ++i) {
            UtilitiesGame.Categories currCategory = categoriesArray.get(i);
            myAnswersList.add(this.m_answers.get(currCategory));
            Boolean doesExists = this.m_doesExistsInServerMap.get(currCategory);
            if(doesExists == null){
                doesExists = false;
            }
            myDoesExistsInServerList.add(doesExists);
        }
    }

    /**
     * Same flattening as SetAnswers, for the opponent; fresh lists are built on each call, so
     * repeated calls do not add up.
     */
    public void SetOtherPlayerAnswers(Map<UtilitiesGame.Categories, String> m_otherPlayerAnswers,
                                 Map<UtilitiesGame.Categories, Boolean> m_otherPlayerDoesExistsInServerMap) {
        this.m_otherPlayerAnswers = m_otherPlayerAnswers;
        this.m_otherPlayerDoesExistsInServerMap = m_otherPlayerDoesExistsInServerMap;
        otherPlayerAnswersList = new ArrayList<>();
        otherPlayerDoesExistsInServerList = new ArrayList<>();
        for(int i = 0 ; i < categoriesArray.size() ; ++i) {
            UtilitiesGame.Categories currCategory = categoriesArray.get(i);
            otherPlayerAnswersList.add(this.m_otherPlayerAnswers.get(currCategory));
            Boolean doesExists = this.m_otherPlayerDoesExistsInServerMap.get(currCategory);
            if(doesExists == null){
                doesExists = false;
            }
            otherPlayerDoesExistsInServerList.add(doesExists);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casts the host to MultiPlayersGameActivity to close its progress dialog and switch its
        // buttons; any other host fails here.
        View view = inflater.inflate(R.layout.fragment_multiplayer_result, container, false);
        ((MultiPlayersGameActivity)getActivity()).DismissProgressDialog();
        ((MultiPlayersGameActivity)getActivity()).HideButtons();
        ((MultiPlayersGameActivity)getActivity()).ShowAvatarButton();
        ((MultiPlayersGameActivity)getActivity()).ShowOtherPlayerAvatarButton();
        InitViews(view);
        return view;
    }

    private void InitViews(View view) {
        resultsListView = (ListView) view.findViewById(R.id.multiplayerResultListView);
        MultiplayerResultAdapter resultAdapter =
                new MultiplayerResultAdapter(getActivity(),categoriesArray,myAnswersList,myDoesExistsInServerList,otherPlayerAnswersList,otherPlayerDoesExistsInServerList);
        resultsListView.setAdapter(resultAdapter);
        addHeaderFooterView();

    }

    /**
     * This runs on every view creation; the first run adds the game to the stored user statistics.
     */
    private void addHeaderFooterView() {
        FragmentActivity activity = getActivity();
        LayoutInflater newInflater = (LayoutInflater) activity.getSystemService(FragmentActivity.LAYOUT_INFLATER_SERVICE);
        View headerView = newInflater.inflate(R.layout.result_multiplayer_list_header, null,false);
        View footerView = newInflater.inflate(R.layout.result_multiplayer_list_footer, null,false);

        int myNumberOfRightAnswers = CalculateNumberOfRightAnswers(myDoesExistsInServerList);
        int otherPlayerNumberOfRightAnswers = CalculateNumberOfRightAnswers(otherPlayerDoesExistsInServerList);

        User user = UserDBHelper.getUser(getActivity());

        // The flag lives on this fragment instance, so a rebuilt view of the same fragment shows
        // the result again without counting the game twice.
        if (!m_isGameCounted) {
            // A tie or a loss leaves totalWins unchanged but still adds a game.
            if(myNumberOfRightAnswers > otherPlayerNumberOfRightAnswers){
                user.setTotalWins(user.getTotalWins()+1);
            }
            int rightAnswersAverageForCurrGame = myNumberOfRightAnswers;
            int currRightAverage = user.getRightAnswersAverage();
            int totalNumberOfGames = user.getTotalGames();
            // Running integer mean of right answers: e.g. an average of 5 over 3 games and 8 right
            // now gives (5*3 + 8)/4 = 23/4 = 5, dropping the fraction each time.
            int rightAnswersAverage = (currRightAverage*totalNumberOfGames + rightAnswersAverageForCurrGame)/(totalNumberOfGames+1);
            user.setRightAnswersAverage(rightAnswersAverage);
            user.setTotalGames(user.getTotalGames()+1);

            UserDBHelper.Update(getActivity(),user);
            m_isGameCounted = true;
        }
        String message = EncouragementMessageForRightAnswers(myNumberOfRightAnswers,otherPlayerNumberOfRightAnswers);
        TextView resultMessage = (TextView) footerView.findViewById(R.id.resultEncouragementMessage);
        resultMessage.setTextColor(Utilities.yellow);
        resultMessage.setText(message);
        resultsListView.addHeaderView(headerView);
        resultsListView.addFooterView(footerView);

    }

    /**
     * Counts true entries, e.g. [true, false, true] gives 2. Entries must be non-null, which the
     * setters ensure by turning missing flags into false.
     */
    private int CalculateNumberOfRightAnswers(ArrayList<Boolean> list) {
        if(list.size() == 0){
            return 0;
        }
        int rightAnswersCounter = 0;
        for(int i = 0 ; i < list.size() ; ++i){
            if(list.get(i)){
                rightAnswersCounter += 1;
            }
        }
        return rightAnswersCounter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MultiPlayersGameActivity)getActivity()).ShowButtons();
        ((MultiPlayersGameActivity)getActivity()).ShowAvatarButton();
    }

    /**
     * Uses the same strict comparison as the win counter, so the message agrees with whether a win
     * was recorded.
     */
    private String EncouragementMessageForRightAnswers(int myNumberOfRightAnswers,int otherPlayerNumberOfRightAnswers) {
        if (myNumberOfRightAnswers > otherPlayerNumberOfRightAnswers) {
            return "You won the game";
        }
        else if (myNumberOfRightAnswers < otherPlayerNumberOfRightAnswers) {
            return "You lose the game";
        }
        else{
            return "Its a tie";
        }
    }
}
