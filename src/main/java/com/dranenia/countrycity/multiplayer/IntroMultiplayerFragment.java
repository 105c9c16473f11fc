/*
 * Shows the round's starting letter and a three-second countdown before play. onCreateView hides
 * the host activity's buttons and both avatar buttons, so the host must be a
 * MultiPlayersGameActivity. It then registers a receiver for "HttpResponseIntent" broadcasts and
 * requests a letter using the key from SetKey, so SetKey must be called before the view is
 * created. When an "HTTP_TYPE_LETTER" reply arrives, its "letter" field is shown and the on-screen
 * countdown starts while the activity is told through BeginStartGameCountDown. The receiver is
 * unregistered in onDestroy.
 */
package com.dranenia.countrycity.multiplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.networking.CountryCityNetwork;
import com.dranenia.countrycity.networking.CountryCityResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class IntroMultiplayerFragment extends Fragment
{
    private String mKey;
    private BroadcastReceiver httpBroadcastReceiver;
    private TextView startPlayTitle;
    TextView letterTextView;

    public IntroMultiplayerFragment() {

    }

    public void SetKey(String key)
    {
        mKey = key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_multiplayer_intro, container, false);
        ((MultiPlayersGameActivity)getActivity()).HideButtons();
        ((MultiPlayersGameActivity)getActivity()).HideAvatarButton();
        ((MultiPlayersGameActivity)getActivity()).HideOtherPlayerAvatarButton();

        startPlayTitle = (TextView)rootView.findViewById(R.id.startMultiplayerPlayTitle);
        letterTextView = (TextView)rootView.findViewById(R.id.letterTextView);

        httpBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                final CountryCityResponse ccr = (CountryCityResponse)
                        intent.getSerializableExtra("CountryCityResponse");

                // The response is parsed before its type is checked, so every reply this receiver
                // gets, of any type, is parsed here and must be a JSON object for the cast to
                // succeed.
                JsonParser parser = new JsonParser();
                String jsonString = ccr.response;
                JsonObject obj = ((JsonObject)parser.parse(jsonString));

                if (ccr.type.equalsIgnoreCase("HTTP_TYPE_LETTER"))
                {
                    String letter = obj.getAsJsonPrimitive("letter").getAsString();
                    ShowStartingGameTextCountDown(letter);
                }
            }
        };

        getActivity().registerReceiver(httpBroadcastReceiver, new IntentFilter("HttpResponseIntent"));
        GetLetterFromServer(mKey);

        return rootView;
    }

    public void ShowStartingGameTextCountDown(final String letter)
    {
        // Setting the text through runOnUiThread lets this method be called from any thread.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                letterTextView.setText(letter);
            }
        });
        InternalShowStartingGameTextCountDown(letter);
    }

    private void InternalShowStartingGameTextCountDown(final String letter)
    {
        // The Handler is bound to the calling thread's looper. When called from onReceive, which
        // runs on the main thread, the posted countdown texts run on the UI thread.
        final Handler handler = new Handler();

        startPlayTitle.setText("");
        // The thread is started and BeginStartGameCountDown is called right after without waiting
        // for it, so the on-screen text and the activity's own countdown run side by side.
        new Thread(new Runnable() {
            public void run() {
                // Posts one text per second for 3, 2, 1 and 0: "Game starts in 3 seconds...", then
                // 2, then "1 second..." (singular only when currSec is 1), then "0 seconds..."
                // about three seconds in. The thread ends after one more second of sleep.
                for (int i = 3; i >= 0; --i)
                {
                    final int currSec = i;
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (currSec == 1)
                            {
                                startPlayTitle.setText("Game starts in " + currSec + " second...");
                            }
                            else
                            {
                                startPlayTitle.setText("Game starts in " + currSec + " seconds...");
                            }
                        }
                    });

                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        ((MultiPlayersGameActivity)getActivity()).BeginStartGameCountDown(letter);
    }

    private String[] textToShow =  new String[] {
            "A", "B","C","D","E",
            "F", "G","H","I","J",
            "K", "L","M","N","O",
            "P", "Q","R","S","T",
            "U", "V","W","X","Y",
            "Z"};

    /**
     * Sends a GET request whose only parameter is the key and tags it "HTTP_TYPE_LETTER", the type
     * the receiver matches.
     */
    private void GetLetterFromServer(String key)
    {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", key);
        CountryCityNetwork.GetInstance().makeHttpCall(
                CountryCityNetwork.HttpOperationsCode.GET,
                paramsMap,
                null,
                "HTTP_TYPE_LETTER");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Undoes the registration made in onCreateView.
        getActivity().unregisterReceiver(httpBroadcastReceiver);
    }
}
