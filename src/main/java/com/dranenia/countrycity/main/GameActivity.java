/*
 * Runs one round of the game in a single fragment container. The intro fragment lets the player
 * pick a letter. OnStopButtonClicked then waits three seconds, swaps in the game fragment and
 * starts a worker thread that counts the round down one second per tick, updating the bar and its
 * title on the UI thread and turning red with a ticking sound near the end. When time runs out,
 * the worker registers a broadcast receiver, sends one server request per answered category and
 * shows a waiting dialog. The receiver records each category's exists flag and replaces the game
 * with the result fragment once the count reaches UtilitiesGame.NUMBER_OF_CATEGORIES. Quitting
 * through the back dialog finishes the activity, which stops the countdown loop and skips the
 * server check.
 */
package com.dranenia.countrycity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.dranenia.countrycity.R;
import com.dranenia.countrycity.Utilities.Utilities;
import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.dranenia.countrycity.networking.CountryCityNetwork;
import com.dranenia.countrycity.networking.CountryCityResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GameActivity extends AppCompatActivity {

    private GameFragment gameFragment;
    private IntroFragment introFragment;
    private InfoFragment infoFragment;
    private ResultFragment resultFragment;
    private ProgressDialog calculatingResultsProgressBar;
    /**
     * Maps each category to the server's exists flag. A repeated response for the same category
     * overwrites its entry rather than growing the map, so completion depends on the number of
     * distinct categories.
     */
    Map<UtilitiesGame.Categories, Boolean> did_existsInServerMap;
    private TextView progressBarTitle;
    private RoundCornerProgressBar progress;
    /**
     * Remaining seconds of the round, counted down by the worker thread and read by the runnables
     * it posts to the UI thread.
     */
    private int progressStatus = 0;
    /**
     * Ticking sound started in the final phase; it is released at the end of the countdown if
     * playing, on quit, or in onDestroy.
     */
    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        progressBarTitle = (TextView) findViewById(R.id.progressBarTitle);
        progress = (RoundCornerProgressBar) findViewById(R.id.progressBar);
        progress.setVisibility(View.GONE);
        progress.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
        // Max is in seconds, the same unit as progressStatus, because each loop tick is one
        // second.
        progress.setMax(UtilitiesGame.GetGameMaxTime());
        progress.setProgress(progressStatus);

        progress.setProgressColor(Utilities.green);

        introFragment = new IntroFragment();
        // The intro is the first screen, and OnStopButtonClicked reads the chosen letter from it.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentGameContainer,
                introFragment).commit();

        mp = MediaPlayer.create(this, R.raw.clockticking);

    }

    public void OnStopButtonClicked() {
        // The letter is read now, before the intro fragment is removed three seconds later.
        final String letterChosen = introFragment.GetLetterChosen();
        introFragment.ShowStartingGameTextCountDown();

        // Runs three seconds in one-second steps; only onFinish does any work.
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                gameFragment = new GameFragment();
                gameFragment.SetLetter(letterChosen);
                // Allowing state loss lets the swap happen even if the timer fires after the
                // activity's state was saved.
                if (introFragment != null)
                    getSupportFragmentManager().beginTransaction().remove(introFragment).commitAllowingStateLoss();

                getSupportFragmentManager().beginTransaction().add(R.id.fragmentGameContainer,
                        gameFragment).commitAllowingStateLoss();

                // The countdown starts only after the game fragment has been added.
                StartGameCountDownProgressBar();
            }
        }.start();

    }

    private void StartGameCountDownProgressBar() {

        progress.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            public void run() {
                // Starts at the full game time; for example, a max of 120 gives 120 one-second
                // ticks.
                progressStatus = (int) progress.getMax();

                // The loop also stops early once the activity is finishing, as after quitting from
                // the back dialog.
                while (progressStatus > 0 && !isFinishing()) {
                    // This reduces to progressStatus < GetTimeTillGameBegin(). With a value of 30,
                    // every tick from 29 seconds down takes the red, ticking branch.
                    if ((progress.getMax() - progressStatus) > (progress.getMax() - UtilitiesGame.GetTimeTillGameBegin())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // This runs on every late tick; an IllegalStateException, as
                                    // from a released player, is swallowed so the countdown
                                    // continues.
                                    mp.start();
                                } catch (IllegalStateException e) {

                                }
                                if (progressStatus == 60)
                                    progressBarTitle.setText("Hurry up! You got 1 minute left");
                                else if (progressStatus > 60) {
                                    // For example, 75 remaining seconds shows "1 minute and 15
                                    // seconds left".
                                    progressBarTitle.setText("Hurry up! You got 1 minute and " + (progressStatus - 60) + " seconds left");
                                } else {
                                    progressBarTitle.setText("Hurry up! You got " + (progressStatus) + " seconds left");
                                }

                                progress.setProgressColor(Utilities.red);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressStatus == 60)
                                    progressBarTitle.setText("1 minute left");
                                else {
                                    if (progressStatus > 60) {
                                        progressBarTitle.setText("1 minute and " + (progressStatus - 60) + " seconds left");
                                    } else {
                                        progressBarTitle.setText((progressStatus) + " seconds left");
                                    }
                                }
                            }
                        });
                    }


                    // The decrement comes before the bar update so the bar shows elapsed time.
                    // With max 120, the first tick sets progress to 1.
                    progressStatus--;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setProgress(progress.getMax() - progressStatus);
                        }
                    });
                    try {
                        // One second per tick of the countdown
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                //Stop Music if playing
                try {
                    // Only a playing player is stopped and released here; one never started is
                    // left for onDestroy.
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    }
                } catch (Exception e) {


                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        progressBarTitle.setVisibility(View.GONE);
                    }
                });

                // A player who quit the round gets no results.
                if (isFinishing()) {
                    return;
                }

                // Answers are read once, when time is up, and captured for the receiver to hand to
                // the result fragment.
                final Map<UtilitiesGame.Categories, String> allAnswers = gameFragment.GetAllAnswers();
                httpBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        CountryCityResponse countryCityResponse = (CountryCityResponse) intent.getSerializableExtra("CountryCityResponse");
                        JsonParser parser = new JsonParser();
                        // The response body must be a JSON object, or this cast fails.
                        JsonObject json = (JsonObject) parser.parse(countryCityResponse.response);

                        // Only responses tagged "HTTP_TYPE_NAME", the tag CheckAnswersInServer
                        // sends, are counted.
                        if (countryCityResponse.type.equalsIgnoreCase("HTTP_TYPE_NAME")) {
                            UtilitiesGame.Categories category = countryCityResponse.category;
                            boolean exists = json.getAsJsonPrimitive("exists").getAsBoolean();
                            did_existsInServerMap.put(category, exists);
                            // The result screen appears on the response that completes the set.
                            // For example, with five categories, the fifth distinct category's
                            // reply triggers it.
                            if (DidCheckedAllResultsInServer()) {
                                if (calculatingResultsProgressBar != null)
                                    calculatingResultsProgressBar.dismiss();
                                resultFragment = new ResultFragment();
                                resultFragment.SetAnswers(allAnswers, did_existsInServerMap);
                                try {
                                    GameActivity.this.getSupportFragmentManager().beginTransaction().remove(gameFragment).commitAllowingStateLoss();
                                    GameActivity.this.getSupportFragmentManager().beginTransaction().add(R.id.fragmentGameContainer,
                                            resultFragment).commitAllowingStateLoss();
                                } catch (IllegalStateException e) {

                                }
                            }
                        }
                    }
                };
                //registering the broadcast receiver to get the http response
                registerReceiver(httpBroadcastReceiver, new IntentFilter("HttpResponseIntent"));

                // The map is created before any request is sent, so the receiver always has
                // somewhere to write.
                did_existsInServerMap = new HashMap<UtilitiesGame.Categories, Boolean>();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog must be created on the UI thread, while this code runs on the
                        // worker.
                        ShowProgressBar("Calculating..Please Wait..");
                    }
                });

                // Requests are issued from the worker thread; their results arrive through the
                // receiver registered above.
                CheckAnswersInServer(allAnswers);
            }
        }).start();
    }

    private void ShowProgressBar(String message) {
        // Skips showing a dialog on an activity that is already closing.
        if (!isFinishing()) {
            // The indeterminate dialog stays up until the receiver dismisses it after the last
            // category.
            calculatingResultsProgressBar = ProgressDialog.show(GameActivity.this, "", message, true);
            calculatingResultsProgressBar.show();
        }
    }

    private boolean DidCheckedAllResultsInServer() {
        return did_existsInServerMap.size() == UtilitiesGame.NUMBER_OF_CATEGORIES;
    }

    private void CheckAnswersInServer(Map<UtilitiesGame.Categories, String> map) {
        // One params map is reused, with its type and name overwritten for each entry just before
        // that entry's call.
        Map<String, String> params = new HashMap<String, String>();

        Iterator<Map.Entry<UtilitiesGame.Categories, String>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<UtilitiesGame.Categories, String> entry = entries.next();
            System.out.println(entry.getKey() + "/" + entry.getValue());
            params.put("type", UtilitiesGame.GetCategoryString(entry.getKey()));
            params.put("name", entry.getValue());
            // The category and the tag are passed along so the receiver can tell which answer each
            // response belongs to.
            CountryCityNetwork.GetInstance().makeHttpCall(CountryCityNetwork.HttpOperationsCode.GET, params, entry.getKey(), "HTTP_TYPE_NAME");
        }
    }

    /**
     * Stays null unless the countdown ran to the end, which is why onDestroy checks it.
     */
    BroadcastReceiver httpBroadcastReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (httpBroadcastReceiver != null) {
            unregisterReceiver(httpBroadcastReceiver);
        }
        if (mp != null) {
            // Releases the ticking sound player when the activity is destroyed.
            mp.release();
        }
    }

    @Override
    public void onBackPressed() {


        // Quitting during the game or the intro needs confirmation; the info and result screens
        // are simply removed.
        if (gameFragment != null && gameFragment.isVisible()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("");
            alertDialog.setMessage(getString(R.string.are_you_sure));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.quit_game),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            GameActivity.this.getSupportFragmentManager().beginTransaction().remove(gameFragment).commit();
                            if (mp != null) {
                                try {
                                    mp.stop();
                                    mp.reset();
                                    // Exceptions here, for example from a player already released
                                    // at the end of the countdown, are only logged.
                                    mp.release();
                                } catch (Exception e) {
                                    Log.d("Nitif Activity", e.toString());
                                }

                            }
                            // Finishing makes isFinishing() true, which ends the countdown loop
                            // and skips the server check.
                            finish();
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Stay),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        } else if (introFragment != null && introFragment.isVisible()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("");
            alertDialog.setMessage(getString(R.string.are_you_sure));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.quit_game),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            GameActivity.this.getSupportFragmentManager().beginTransaction().remove(introFragment).commit();
                            finish();
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Stay),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        } else if (infoFragment != null && infoFragment.isVisible()) {
            // Removing only the info overlay leaves the activity and the screen beneath it in
            // place.
            getSupportFragmentManager().beginTransaction().remove(infoFragment).commit();
        } else if (resultFragment != null && resultFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(resultFragment).commit();
            // Leaving the result screen ends the activity.
            finish();
        }
    }

    public void ShowInfoFragment(String info) {
        infoFragment = new InfoFragment();
        infoFragment.SetWord(info);
        // The info fragment is added over the current content in the same container, and back
        // removes it.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentGameContainer,
                infoFragment).commit();
    }

}
