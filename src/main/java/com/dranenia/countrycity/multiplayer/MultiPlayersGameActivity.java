/*
 * Runs a two-player real-time word round over Google Play Games: it signs the player in, then
 * creates or joins a room by quick auto-match, by picking opponents, or from an invitation. Once
 * two participants are connected, each side sends its profile details, adds the intro fragment and
 * later swaps in the game fragment and a timer thread. When the timer ends, this player's answers
 * are checked over HTTP one category at a time. The results go to the opponent only after every
 * verdict is back. An opponent's results that arrive early are held in a field and replayed then,
 * so the result screen always has both sides. Room, config, flags and the verdict map are shared
 * by the room callbacks, the broadcast receiver and the background threads, and backing out of the
 * results resets them for another game.
 */
package com.dranenia.countrycity.multiplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.dranenia.countrycity.R;
import com.dranenia.countrycity.Utilities.Utilities;
import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.dranenia.countrycity.database.UserDBHelper;
import com.dranenia.countrycity.main.AvatarActivity;
import com.dranenia.countrycity.networking.CountryCityNetwork;
import com.dranenia.countrycity.networking.CountryCityResponse;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import greendao.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class MultiPlayersGameActivity extends AppCompatActivity {

    /**
     * Log tag for the room create, join, connect and leave messages.
     */
    private static final String TAG = "SignIn";
    /**
     * Request code that routes the sign-in screen's result to its branch in onActivityResult; the
     * RC_ codes below do the same for player selection, the waiting room and the invitation inbox,
     * so all four must stay distinct.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Set by explicit or silent sign-in and cleared when silent sign-in fails; the three lobby
     * click handlers check only this field before starting any room flow.
     */
    GoogleSignInAccount signedInAccount;
    Button signInButton, signOutButton;
    Integer count = 1;
    private static final int RC_SELECT_PLAYERS = 9006;
    private static final int RC_WAITING_ROOM = 9007;
    private static final int RC_INVITATION_INBOX = 9008;
    /**
     * Number of connected participants that both the waiting room and shouldStartGame require; at
     * 2 the game starts as soon as this device and one opponent are connected.
     */
    static final int MIN_PLAYERS = 2;
    /**
     * Set in onConnectedToRoom and cleared in onDisconnectedFromRoom; while null,
     * sendToAllReliably sends nothing and the waiting-room cancel paths skip the leave call.
     */
    private Room mRoom;
    /**
     * Config from the most recent create or join; every leave call passes it back, so each flow
     * that creates or joins a room stores its config here first.
     */
    RoomConfig mJoinedRoomConfig;
    /**
     * Becomes true when enough peers connect and is reset only when the player backs out of the
     * result screen; while true, onPeersConnected won't start a second game and a peer disconnect
     * shows the quit alert.
     */
    boolean mPlaying = false;
    /**
     * Filled asynchronously after connecting, by mapping the current player id to this room's
     * participant id; sendToAllReliably compares against it to skip sending to this device.
     */
    String mMyParticipantId;
    boolean mWaitingRoomFinishedFromCode = false;
    /**
     * Token ids of reliable messages whose send task succeeded but whose delivery callback has not
     * fired yet; recordMessageToken adds them and handleMessageSentCallback removes them.
     */
    HashSet<Integer> pendingMessageSet = new HashSet<>();
    /**
     * Participant ids captured when the game starts; the first two build the shared key handed to
     * the intro fragment.
     */
    private ArrayList<String> mParticipantsID;
    private String mRoomID;


    private CardView quickGameCardView, inviteCardView, requestsCardView;
    private IntroMultiplayerFragment introFragment;
    private InfoMultiplayerFragment infoFragment;
    private MultiplayerGameFragment gameFragment;
    private MultiplayerResultFragment resultFragment;
    private AppCompatImageButton quickGameBtn, inviteFriendBtn, showInvitationInboxBtn;
    private FloatingActionButton avatarButton;
    private RoundCornerProgressBar avatarProgressBar;
    private MaterialRatingBar ratingBar;
    private TextView progressBarTitle, playerName;
    private RoundCornerProgressBar progressBar;
    /**
     * Seconds left in the round; the countdown thread writes it and the UI runnables it posts read
     * it.
     */
    private int progressStatus = 0;
    /**
     * The activity itself, used as the Context inside anonymous callbacks where this means the
     * callback object.
     */
    private Activity thisActivity = this;
    /**
     * This player's answers per category, read from the game fragment when the timer runs out; the
     * same map is checked on the server and later sent to the opponent.
     */
    private Map<UtilitiesGame.Categories, String> allAnswers;
    /**
     * Server verdict per category. It stays null until this player's round ends, fills as HTTP
     * responses arrive, and counts as complete when its size reaches NUMBER_OF_CATEGORIES. While
     * it is null, the message handler treats this player's checks as not yet done.
     */
    private Map<UtilitiesGame.Categories,Boolean> m_doesExistsInServerMap;
    /**
     * The dialog most recently built by ShowProgressBar; sign-in, room creation and the intent
     * callbacks dismiss whatever it holds, and that also runs the dismiss listener set there.
     */
    private ProgressDialog calculatingResultsProgressBar;
    /**
     * Registered when the round ends to collect the per-category check responses; unregistered
     * when leaving the result screen or in onDestroy.
     */
    BroadcastReceiver httpBroadcastReceiver;
    /**
     * Set once the opponent's results are shown; the background wait started after the round stops
     * polling as soon as it turns true.
     */
    private boolean didReceiveOtherPlayerResults = false;
    private FloatingActionButton otherPlayerAvatarButton;
    private RoundCornerProgressBar otherPlayerAvatarProgressBar;
    private MaterialRatingBar otherPlayerRatingBar;
    private TextView otherPlayerName;
    /**
     * The opponent's results message when it arrives before this player's checks are complete; the
     * broadcast receiver feeds it back through the message handler after the last verdict.
     */
    private RealTimeMessage m_otherPlayerResultsMessage;

    /**
     * Binds the lobby, timer and avatar views and fills this player's panel from the stored user
     * and game settings. It hides the opponent's panel until a details message arrives, then
     * starts the explicit sign-in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_players_game);

        quickGameCardView = (CardView) findViewById(R.id.card_view_quickgame);
        inviteCardView = (CardView) findViewById(R.id.card_view_invitefriend);
        requestsCardView = (CardView) findViewById(R.id.card_view_requests);

        progressBarTitle = (TextView) findViewById(R.id.progressBarTitle);
        progressBar = (RoundCornerProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        progressBar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
        // The timer bar's maximum is the round length in seconds; the countdown thread sets its
        // progress to elapsed time, so it fills from empty to full.
        progressBar.setMax(UtilitiesGame.GetGameMaxTime());
        progressBar.setProgress(progressStatus);
        progressBar.setProgressColor(Utilities.green);

        avatarButton = (FloatingActionButton) findViewById(R.id.avatarButton);
        avatarProgressBar = (RoundCornerProgressBar) findViewById(R.id.avatarProgressBar);
        // Shows the stored total wins against a cap that depends on the current role.
        avatarProgressBar.setMax(UtilitiesGame.GetAvatarProgressBarMaxScoreForRole(UtilitiesGame.GetRole()));
        avatarProgressBar.setProgress(UserDBHelper.getUser(this).getTotalWins());
        ratingBar = (MaterialRatingBar)findViewById(R.id.ratingBar);
        ratingBar.setMax(UtilitiesGame.GetRatingBarMaxScore());
        ratingBar.setProgress(UtilitiesGame.GetCurrentRating());
        playerName = (TextView)findViewById(R.id.name);
        playerName.setText(UtilitiesGame.GetPlayerNickName());

        // A custom avatar drawable, if set, becomes the button background; the tint and image set
        // below still apply on top of it.
        if(UtilitiesGame.GetPlayerAvatar() != null)
        {
            avatarButton.setBackgroundDrawable(UtilitiesGame.GetPlayerAvatar());
        }
        // Blue scheme for a male avatar and red otherwise; onResume and the opponent details
        // handler apply the same rule.
        if(UtilitiesGame.IsAvatarMale()) {
            avatarButton.setBackgroundTintList(ContextCompat.getColorStateList(MultiPlayersGameActivity.this,R.color.deepskyblue));
            avatarProgressBar.setProgressColor(Utilities.deepskyblue);
            ratingBar.setDrawingCacheBackgroundColor(Utilities.deepskyblue);
        }
        else
        {
            avatarButton.setBackgroundTintList(ContextCompat.getColorStateList(MultiPlayersGameActivity.this,R.color.red));
            avatarProgressBar.setProgressColor(Utilities.red);
            ratingBar.setDrawingCacheBackgroundColor(Utilities.red);

        }

        // An id of -1 means no avatar was chosen, so the button keeps the image from the layout.
        if(UtilitiesGame.GetPlayerAvatarID() != -1) {
            avatarButton.setImageResource(UtilitiesGame.GetPlayerAvatarID());
        }

        // Opens the avatar chooser; onResume reapplies the avatar and colours when the player
        // comes back.
        avatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiPlayersGameActivity.this,
                        AvatarActivity.class);
                startActivity(intent);
            }
        });

        otherPlayerAvatarButton = (FloatingActionButton)findViewById(R.id.otherPlayerAvatarButton);
        otherPlayerAvatarProgressBar = (RoundCornerProgressBar)findViewById(R.id.otherPlayerAvatarProgressBar);
        otherPlayerRatingBar = (MaterialRatingBar)findViewById(R.id.otherPlayerRatingBar);
        otherPlayerName = (TextView)findViewById(R.id.otherPlayerName);
        // The opponent's panel stays hidden until their details message fills it.
        HideOtherPlayerAvatarButton();

        // Created now but added to the container only when the game starts, after SetKey gives it
        // the shared key.
        introFragment = new IntroMultiplayerFragment();

        quickGameBtn = (AppCompatImageButton)findViewById(R.id.startQuickGameButton);
        inviteFriendBtn = (AppCompatImageButton)findViewById(R.id.inviteFriendButton);
        showInvitationInboxBtn = (AppCompatImageButton)findViewById(R.id.showInvitationInboxButton);

        // Built with showButtons true, so when onActivityResult dismisses it after sign-in, the
        // dismiss listener shows the lobby buttons again.
        ShowProgressBar("Signing in to google play..",null, true);
        startSignInIntent();
        // Ticking sound played in the last seconds of the round; it is stopped and released when
        // the round ends, when the player quits, or in onDestroy.
        mp = MediaPlayer.create(this, R.raw.clockticking);
    }

    /**
     * Quick-game button handler. Without an account it offers a retry; otherwise it shows a
     * dialog, hides the lobby and starts auto-match, and the buttons return when onRoomCreated
     * dismisses that dialog.
     */
    public void OnStartQuickGameButtonClicked(View view)
    {
        if(signedInAccount == null)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(MultiPlayersGameActivity.this).create();
            alertDialog.setTitle("Error signing in to google play");
            alertDialog.setMessage("please check your google play account and try again.");

            // Cancel restores the lobby; sign in relaunches the explicit sign-in, whose result
            // comes back under RC_SIGN_IN.
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"cancel",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ShowButtons();
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "sign in", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startSignInIntent();
                }
            });

            alertDialog.show();
            return;
        }

        // showButtons true here means any dismissal, including the one in onRoomCreated, brings
        // the hidden lobby buttons back.
        ShowProgressBar("Creating room..",null, true);
        HideButtons();
        startQuickGame(UtilitiesGame.GetRole());
    }

    /**
     * Invite button handler with the same sign-in guard as the quick game. The lobby is not hidden
     * here, and the dialog is dismissed when the selection screen opens.
     */
    public void OnInviteFriendButtonClicked(View view)
    {
        if(signedInAccount == null)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(MultiPlayersGameActivity.this).create();
            alertDialog.setTitle("Error signing in to google play");
            alertDialog.setMessage("please check your google play account and try again.");

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"cancel",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ShowButtons();
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "sign in", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startSignInIntent();
                }
            });

            alertDialog.show();
            return;
        }
        // showButtons false, so a failure to get the selection intent restores the lobby through
        // the failure listener in invitePlayers instead.
        ShowProgressBar("Please wait...",null, false);
        invitePlayers();
    }

    /**
     * Inbox button handler with the same sign-in guard; a non-OK result from the inbox screen
     * shows the lobby buttons again in onActivityResult.
     */
    public void OnShowInvitationInboxButtonClicked(View view)
    {
        if(signedInAccount == null)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(MultiPlayersGameActivity.this).create();
            alertDialog.setTitle("Error signing in to google play");
            alertDialog.setMessage("please check your google play account and try again.");

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"cancel",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ShowButtons();
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "sign in", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startSignInIntent();
                }
            });

            alertDialog.show();
            return;
        }

        ShowProgressBar("Please wait...",null, false);
        showInvitationInbox();
    }

    /**
     * Hides and disables both the card containers and the image buttons inside them, so nothing in
     * the lobby can be tapped; ShowButtons undoes each of these calls.
     */
    public void HideButtons()
    {
        quickGameCardView.setVisibility(View.GONE);
        quickGameCardView.setClickable(false);
        inviteCardView.setVisibility(View.GONE);
        inviteCardView.setClickable(false);
        requestsCardView.setVisibility(View.GONE);
        requestsCardView.setClickable(false);
        quickGameBtn.setVisibility(View.GONE);
        quickGameBtn.setClickable(false);
        inviteFriendBtn.setVisibility(View.GONE);
        inviteFriendBtn.setClickable(false);
        showInvitationInboxBtn.setVisibility(View.GONE);
        showInvitationInboxBtn.setClickable(false);
    }

    public void ShowButtons()
    {
        quickGameCardView.setVisibility(View.VISIBLE);
        quickGameCardView.setClickable(true);
        inviteCardView.setVisibility(View.VISIBLE);
        inviteCardView.setClickable(true);
        requestsCardView.setVisibility(View.VISIBLE);
        requestsCardView.setClickable(true);
        quickGameBtn.setVisibility(View.VISIBLE);
        quickGameBtn.setClickable(true);
        inviteFriendBtn.setVisibility(View.VISIBLE);
        inviteFriendBtn.setClickable(true);
        showInvitationInboxBtn.setVisibility(View.VISIBLE);
        showInvitationInboxBtn.setClickable(true);
    }

    /**
     * Tries a silent sign-in only when no account is cached; when one is cached, signedInAccount
     * is left as it was. onResume calls it, so it runs on every return to the activity.
     */
    private void signInSilently(){
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        if(GoogleSignIn.getLastSignedInAccount(this) == null) {
            signInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        signedInAccount = task.getResult();
                        Toast.makeText(MultiPlayersGameActivity.this, "successfully signed in to google play", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MultiPlayersGameActivity.this, "failed to sign in to google play", Toast.LENGTH_SHORT).show();
                        signedInAccount = null;
                    }
                }
            });
        }
    }

    /**
     * Launches the interactive Games sign-in screen; onActivityResult stores the account under
     * RC_SIGN_IN.
     */
    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    private void signOut() {
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOption);
        signInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result first dismisses the open progress dialog, which also runs its dismiss
        // listener, before the request code is examined.
        if(calculatingResultsProgressBar != null)
        {
            calculatingResultsProgressBar.dismiss();
        }
        // On success the account is stored, any invitation the app was launched with is joined,
        // and the invitation callback is registered so invitations received while this screen is
        // open are joined too.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (googleSignInResult.isSuccess()) {
                signedInAccount = googleSignInResult.getSignInAccount();
                checkForInvitation();
                Games.getInvitationsClient(this, signedInAccount).registerInvitationCallback(mInvitationCallbackHandler);
                Toast.makeText(this, "successfully signed in to google play", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "failed to sign in to google play", Toast.LENGTH_SHORT).show();
            }
        }
        // Result of the opponent picker: builds a room config with the chosen invitees and
        // optional auto-match slots, then creates the room; a non-OK result just returns.
        if(requestCode == RC_SELECT_PLAYERS){
            if(resultCode != RESULT_OK){
                return ;
            }
            // Get the invitee list.
            final ArrayList<String> invitees = data.getStringArrayListExtra("players");
            // Get Automatch criteria
            int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
            int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

            RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(mRoomUpdateCallback)
                    .setOnMessageReceivedListener(mMessageReceivedHandler)
                    .setRoomStatusUpdateCallback(mRoomStatusCallbackHandler)
                    .addPlayersToInvite(invitees);
            // The role becomes the room variant, and auto-match pairs players only with rooms of
            // the same variant.
            roomConfigBuilder.setVariant((int)UtilitiesGame.GetRole());

            // Auto-match slots are added only when the picker asked for at least one; the
            // exclusive bitmask of 0 imposes no role limits.
            if(minAutoMatchPlayers > 0){
                roomConfigBuilder.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0));
            }
            mJoinedRoomConfig = roomConfigBuilder.build();

            // Create room.
            Games.getRealTimeMultiplayerClient(MultiPlayersGameActivity.this, GoogleSignIn.getLastSignedInAccount(MultiPlayersGameActivity.this)).create(mJoinedRoomConfig);
        }
        // Waiting-room result. RESULT_OK needs no handling here, because the game starts from
        // onPeersConnected.
        if (requestCode == RC_WAITING_ROOM) {

            if(mWaitingRoomFinishedFromCode){
                return;

            }

            // Cancel and leaving the room both leave through the stored config and clear the
            // keep-screen-on flag set when the handshake began; any other non-OK code just
            // returns.
            if (resultCode != Activity.RESULT_OK) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    // The user clicked the Cancel button in the waiting room. This will have
                    // left the game, so stop connecting to the room.

                    if (thisActivity == null) {
                        // This really should never happen, but check for it just in case.

                        return;
                    }

                    if (mRoom == null) {
                        //We do not have any reason to leave a room that does not exist.
                        return;
                    }

                    Games.getRealTimeMultiplayerClient(thisActivity, GoogleSignIn.getLastSignedInAccount(thisActivity))
                            .leave(mJoinedRoomConfig, mRoom.getRoomId());

                    // stop trying to keep the screen on
                    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    return;
                } else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                    // The player left the room from the waiting room.
                    if (mRoom == null) {
                        //We do not have any reason to leave a room that does not exist.
                        return;
                    }


                    Games.getRealTimeMultiplayerClient(thisActivity, GoogleSignIn.getLastSignedInAccount(thisActivity))
                            .leave(mJoinedRoomConfig, mRoom.getRoomId());
                    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                }
                return;
            }

        }
        // Invitation inbox result; non-OK restores the lobby, because this flow's dialog was built
        // with showButtons false.
        if (requestCode == RC_INVITATION_INBOX) {
            if (resultCode != Activity.RESULT_OK) {
                ShowButtons();
                return;
            }

            // A null invitation means nothing was picked, so nothing is joined.
            Invitation invitation = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
            // accept invitation
            if (invitation != null) {
                // Same config shape as the other flows, but set to accept this invitation id;
                // onJoinedRoom handles the outcome.
                RoomConfig.Builder builder = RoomConfig.builder(mRoomUpdateCallback)
                        .setOnMessageReceivedListener(mMessageReceivedHandler)
                        .setRoomStatusUpdateCallback(mRoomStatusCallbackHandler)
                        .setInvitationIdToAccept(invitation.getInvitationId());
                builder.setVariant((int)UtilitiesGame.GetRole());
                mJoinedRoomConfig = builder.build();
                // accept invitation
                Games.getRealTimeMultiplayerClient(thisActivity, GoogleSignIn.getLastSignedInAccount(this)).join(mJoinedRoomConfig);

                // prevent screen from sleeping during handshake
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Auto-match asks for exactly one opponent (min and max both 1), so the room holds two
     * players, matching MIN_PLAYERS; the room variant comes from GetRole, and the result arrives
     * in onRoomCreated.
     */
    private void startQuickGame(long role) {

        final int minPlayers = 1;
        final int maxPlayers = 1;

        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minPlayers, maxPlayers, 0);

        RoomConfig roomConfig =
                RoomConfig.builder(mRoomUpdateCallback)
                        .setVariant((int)UtilitiesGame.GetRole())
                        .setOnMessageReceivedListener(mMessageReceivedHandler)
                        .setRoomStatusUpdateCallback(mRoomStatusCallbackHandler)
                        .setAutoMatchCriteria(autoMatchCriteria)
                        .build();
        // Keeps the screen on during the handshake; failure, cancel and disconnect paths clear the
        // flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mJoinedRoomConfig = roomConfig;
        Games.getRealTimeMultiplayerClient(MultiPlayersGameActivity.this, GoogleSignIn.getLastSignedInAccount(this)).create(roomConfig);
    }

    /**
     * The picker allows one or two opponents and offers auto-match slots; its result returns under
     * RC_SELECT_PLAYERS, and failing to get the intent brings back the lobby buttons.
     */
    private void invitePlayers(){
        Task<Intent> intentTask = Games.getRealTimeMultiplayerClient(MultiPlayersGameActivity.this, GoogleSignIn.getLastSignedInAccount(MultiPlayersGameActivity.this)).getSelectOpponentsIntent(1, 2, true);
        intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                if(calculatingResultsProgressBar != null)
                {
                    calculatingResultsProgressBar.dismiss();
                }
                startActivityForResult(intent, RC_SELECT_PLAYERS);
            }
        });

        intentTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                ShowButtons();
            }
        });
    }

    /**
     * Room status events. Only connection, peers connecting, peers disconnecting, and decline or
     * leave while not playing act; the rest are empty.
     */
    private RoomStatusUpdateCallback mRoomStatusCallbackHandler = new RoomStatusUpdateCallback() {
        @Override
        public void onRoomConnecting(@Nullable Room room) {

        }

        @Override
        public void onRoomAutoMatching(@Nullable Room room) {

        }

        @Override
        public void onPeerInvitedToRoom(@Nullable Room room, @NonNull List<String> list) {

        }

        @Override
        public void onPeerDeclined(@Nullable Room room, @NonNull List<String> list) {
            // Leaves only before the game has started, and only when shouldCancelGame agrees.
            if (!mPlaying && shouldCancelGame(room)) {
                Games.getRealTimeMultiplayerClient(thisActivity, GoogleSignIn.getLastSignedInAccount(thisActivity))
                        .leave(mJoinedRoomConfig, room.getRoomId());
                // stop trying to keep the screen on
                MultiPlayersGameActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        @Override
        public void onPeerJoined(@Nullable Room room, @NonNull List<String> list) {

        }

        @Override
        public void onPeerLeft(@Nullable Room room, @NonNull List<String> list) {
            if (!mPlaying && shouldCancelGame(room)) {
                Games.getRealTimeMultiplayerClient(thisActivity, GoogleSignIn.getLastSignedInAccount(thisActivity))
                        .leave(mJoinedRoomConfig, room.getRoomId());
                // stop trying to keep the screen on
                MultiPlayersGameActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        @Override
        public void onConnectedToRoom(@Nullable Room room) {
            // mRoom is set before the player id request so that the success callback below can
            // resolve the participant id against it.
            mRoom = room;
            Games.getPlayersClient(thisActivity, GoogleSignIn.getLastSignedInAccount(thisActivity))
                    .getCurrentPlayerId().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String playerId) {
                    // Uses the field, not the parameter; until this runs, mMyParticipantId is
                    // null.
                    mMyParticipantId = mRoom.getParticipantId(playerId);
                }
            });
        }

        // Leaves the room, shows an alert whose OK ends the activity, then clears mRoom and the
        // config so later sends and leave paths skip the old room.
        @Override
        public void onDisconnectedFromRoom(@Nullable Room room) {
            // leave the room
            if(room != null) {
                Games.getRealTimeMultiplayerClient(thisActivity, GoogleSignIn.getLastSignedInAccount(thisActivity)).leave(mJoinedRoomConfig, room.getRoomId());
            }
            // stop trying to keep the screen on
            MultiPlayersGameActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            AlertDialog alertDialog = new AlertDialog.Builder(MultiPlayersGameActivity.this).create();
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("Other player has quit the game");

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MultiPlayersGameActivity.this.finish();
                        }
                    });
            // A dialog can't be shown on a finishing activity, so the alert is skipped then.
            if(!MultiPlayersGameActivity.this.isFinishing())
            {
                alertDialog.show();
            }

            // reset game fields
            mRoom = null;
            mJoinedRoomConfig = null;
        }

        // Starts the game once: it checks mPlaying first and sets it straight away, then saves the
        // room data, sends this player's details and adds the intro fragment with the shared key.
        @Override
        public void onPeersConnected(@Nullable Room room, @NonNull List<String> list) {
            if (!mPlaying && shouldStartGame(room)) {
                mPlaying = true;
                mRoomID = room.getRoomId();
                mParticipantsID = room.getParticipantIds();
                SendDetailsToOtherUser();
                // get(0) and get(1) are in range because shouldStartGame needs at least two
                // connected participants.
                String sharedKey = UtilitiesGame.GenerateSharedKeyForRoomParticipants(mParticipantsID.get(0),mParticipantsID.get(1));
                introFragment.SetKey(sharedKey);
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentGameContainer, introFragment).commit();
            }
        }

        // During a game any peer disconnect shows an alert whose OK finishes the activity; before
        // the game it leaves only when shouldCancelGame agrees.
        @Override
        public void onPeersDisconnected(@Nullable Room room, @NonNull List<String> list) {
            if (mPlaying) {
                AlertDialog alertDialog = new AlertDialog.Builder(MultiPlayersGameActivity.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setMessage("Other player has left the room");

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MultiPlayersGameActivity.this.finish();
                            }
                        });
                alertDialog.show();
            } else if (shouldCancelGame(room)) {
                if(room != null) {
                    Games.getRealTimeMultiplayerClient(thisActivity, GoogleSignIn.getLastSignedInAccount(thisActivity)).leave(mJoinedRoomConfig, room.getRoomId());
                }
                // stop trying to keep the screen on
                MultiPlayersGameActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

        }

        @Override
        public void onP2PConnected(@NonNull String s) {

        }

        @Override
        public void onP2PDisconnected(@NonNull String s) {

        }
    };

    /**
     * Joins every invitation received while registered at once, with no prompt; onJoinedRoom then
     * shows the waiting room.
     */
    private InvitationCallback mInvitationCallbackHandler = new InvitationCallback() {
        @Override
        public void onInvitationReceived(@NonNull Invitation invitation) {
            RoomConfig.Builder builder = RoomConfig.builder(mRoomUpdateCallback)
                    .setOnMessageReceivedListener(mMessageReceivedHandler)
                    .setRoomStatusUpdateCallback(mRoomStatusCallbackHandler)
                    .setInvitationIdToAccept(invitation.getInvitationId());
            builder.setVariant((int)UtilitiesGame.GetRole());
            mJoinedRoomConfig = builder.build();

            // accept the invitation
            Games.getRealTimeMultiplayerClient(thisActivity, GoogleSignIn.getLastSignedInAccount(MultiPlayersGameActivity.this)).join(mJoinedRoomConfig);

            // prevent screen from sleeping during handshake
            MultiPlayersGameActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onInvitationRemoved(@NonNull String s) {

        }
    };

    /**
     * Delivery callback for reliable messages: removes the token that sendToAllReliably recorded.
     */
    private RealTimeMultiplayerClient.ReliableMessageSentCallback handleMessageSentCallback =
            new RealTimeMultiplayerClient.ReliableMessageSentCallback() {
                @Override
                public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
                    synchronized (this) {
                        pendingMessageSet.remove(tokenId);
                    }
                }
            };

    /**
     * Handles the two message types by op_code: the opponent's results and the opponent's profile
     * details.
     */
    private OnRealTimeMessageReceivedListener mMessageReceivedHandler = new OnRealTimeMessageReceivedListener() {
        @Override
        public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {
            byte[] buf = realTimeMessage.getMessageData();
            Map<String, Object> map = UtilitiesGame.FromByteArrayToMap(buf);
            // String.valueOf turns a missing op_code into the text "null", which matches neither
            // type, so such a message is ignored.
            String messageType = String.valueOf(map.get("op_code"));
            if(messageType != null && messageType.equalsIgnoreCase(UtilitiesGame.CC_OTHER_USER_RESULTS))
            {
                // Until this player's answers are checked, the other player's results wait for them.
                if (m_doesExistsInServerMap == null || !DidCheckedAllResultsInServer()) {
                    // Only the latest early message is kept; the broadcast receiver replays it
                    // through this handler after the last verdict, when the check above passes.
                    m_otherPlayerResultsMessage = realTimeMessage;
                    return;
                }
                // Setting this ends the background wait started after the round.
                didReceiveOtherPlayerResults = true;
                // Unchecked casts that rely on the sender having built the map in
                // SendResultsToOtherUser.
                Map otherPlayerAnswers = (Map<UtilitiesGame.Categories, String>)map.get("answers");
                Map otherPlayerCheckBoxes = (Map<UtilitiesGame.Categories,Boolean>) map.get("checkBoxes");
                resultFragment = new MultiplayerResultFragment();
                resultFragment.SetAnswers(allAnswers,m_doesExistsInServerMap);
                resultFragment.SetOtherPlayerAnswers(otherPlayerAnswers,otherPlayerCheckBoxes);
                // commitAllowingStateLoss lets the swap go ahead after the state is saved; if it
                // still throws, the result screen isn't shown.
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentGameContainer, resultFragment).commitAllowingStateLoss();
                }catch (IllegalStateException e){
                }
            }
            else if(messageType != null && messageType.equalsIgnoreCase(UtilitiesGame.CC_OTHER_USER_DETAILS))
            {
                // A missing or empty name is shown as "not available".
                String otherPlayerNameText = (String) map.get("name");
                if(otherPlayerNameText == null || otherPlayerNameText.isEmpty())
                {
                    otherPlayerNameText = "not available";
                }

                String otherPlayerAvatar = (String)map.get("avatar");
                // Unboxing casts: the rating, game and win counts must be present as integers, as
                // SendDetailsToOtherUser writes them.
                int otherPlayerRating = (int)map.get("rating");
                int otherPlayerTotalGames = (int)map.get("total_games");
                int otherPlayerTotalWins = (int)map.get("total_wins");

                // The cap comes from this device's role, not from a value sent by the opponent.
                otherPlayerAvatarProgressBar.setMax(UtilitiesGame.GetAvatarProgressBarMaxScoreForRole(UtilitiesGame.GetRole()));
                otherPlayerAvatarProgressBar.setProgress(otherPlayerTotalWins);

                otherPlayerRatingBar = (MaterialRatingBar)findViewById(R.id.otherPlayerRatingBar);
                otherPlayerRatingBar.setMax(UtilitiesGame.GetRatingBarMaxScore());
                otherPlayerRatingBar.setProgress(otherPlayerRating);
                otherPlayerName.setText(otherPlayerNameText);

                // The avatar text is turned into an id for the colour choice and again for the
                // image, with the same blue and red rule as this player's panel.
                if(UtilitiesGame.IsAvatarMaleForID(UtilitiesGame.FromAvatarStringToID(otherPlayerAvatar)))
                {
                    otherPlayerAvatarButton.setBackgroundTintList(ContextCompat.getColorStateList(MultiPlayersGameActivity.this,R.color.deepskyblue));
                    otherPlayerAvatarProgressBar.setProgressColor(Utilities.deepskyblue);
                    otherPlayerRatingBar.setDrawingCacheBackgroundColor(Utilities.deepskyblue);
                }
                else
                {
                    otherPlayerAvatarButton.setBackgroundTintList(ContextCompat.getColorStateList(MultiPlayersGameActivity.this,R.color.red));
                    otherPlayerAvatarProgressBar.setProgressColor(Utilities.red);
                    otherPlayerRatingBar.setDrawingCacheBackgroundColor(Utilities.red);
                }

                otherPlayerAvatarButton.setImageResource(UtilitiesGame.FromAvatarStringToID(otherPlayerAvatar));

                // Replaces any earlier click listener with one that does nothing.
                otherPlayerAvatarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    };

    /**
     * Room lifecycle results; create, join and connect failures each clear keep-screen-on, restore
     * the lobby and show an error dialog.
     */
    private RoomUpdateCallback mRoomUpdateCallback = new RoomUpdateCallback() {
        @Override
        public void onRoomCreated(int statusCode, @Nullable Room room) {
            // Dismissing here restores the lobby buttons if the dialog was built with showButtons
            // true.
            if(calculatingResultsProgressBar != null)
            {
                calculatingResultsProgressBar.dismiss();
            }

            if (statusCode == GamesCallbackStatusCodes.OK && room != null) {
                Log.d(TAG, "Room " + room.getRoomId() + " created.");
                // MIN_PLAYERS is passed as the number of connected participants the waiting room
                // needs.
                showWaitingRoom(room,MIN_PLAYERS);
            } else {
                Log.w(TAG, "Error creating room: " + statusCode);
                MultiPlayersGameActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ShowButtons();
                AlertDialog alertDialog = new AlertDialog.Builder(MultiPlayersGameActivity.this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("Error creating room\n\nplease check your internet connection and try again.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        }

        @Override
        public void onJoinedRoom(int statusCode, @Nullable Room room) {
            if (statusCode == GamesCallbackStatusCodes.OK && room != null) {
                Log.d(TAG, "Room " + room.getRoomId() + " joined.");
                showWaitingRoom(room,MIN_PLAYERS);
            } else {
                Log.w(TAG, "Error joining room: " + statusCode);
                MultiPlayersGameActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ShowButtons();
                AlertDialog alertDialog = new AlertDialog.Builder(MultiPlayersGameActivity.this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("Error joining room\n\nplease check your internet connection and try again.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                return;
            }
        }

        @Override
        public void onLeftRoom(int statusCode, @NonNull String roomId) {
            Log.d(TAG, "Left room" + roomId);
        }

        @Override
        public void onRoomConnected(int statusCode, @Nullable Room room) {
            if (statusCode == GamesCallbackStatusCodes.OK && room != null) {
                Log.d(TAG, "Room " + room.getRoomId() + " connected.");
            } else {
                Log.w(TAG, "Error connecting to room: " + statusCode);
                MultiPlayersGameActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ShowButtons();
                AlertDialog alertDialog = new AlertDialog.Builder(MultiPlayersGameActivity.this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("Error connecting to room\n\nplease check your internet connection and try again.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        }
    };

    /**
     * Counts only participants that are connected right now; for example, three participants with
     * one still joining gives 2, which meets MIN_PLAYERS.
     */
    boolean shouldStartGame(Room room) {
        int connectedPlayers = 0;
        for (Participant p : room.getParticipants()) {
            if (p.isConnectedToRoom()) ++connectedPlayers;
        }
        return connectedPlayers >= MIN_PLAYERS;
    }

    boolean shouldCancelGame(Room room) {
        return false;
    }

    /**
     * Show the waiting room UI to track the progress of other players as they enter the
     * room and get connected.
     */
    private void showWaitingRoom(Room room, int maxPlayersToStartGame) {
        // The intent is fetched asynchronously; the waiting room's result returns through
        // onActivityResult under RC_WAITING_ROOM.
        Task<Intent> waitingRoomIntentTask = Games.getRealTimeMultiplayerClient(MultiPlayersGameActivity.this, GoogleSignIn.getLastSignedInAccount(this))
                .getWaitingRoomIntent(room, maxPlayersToStartGame);

        waitingRoomIntentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                startActivityForResult(intent, RC_WAITING_ROOM);
            }
        });}

    /**
     * The activation hint is the bundle the app was launched with; if it carries an invitation,
     * that room is joined right away.
     */
    private void checkForInvitation() {
        Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this)).getActivationHint()
                .addOnSuccessListener(
                        new OnSuccessListener<Bundle>() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                                Invitation invitation =
                                        bundle == null ? null : bundle.<Invitation>getParcelable(Multiplayer.EXTRA_INVITATION);
                                if (invitation != null) {
                                    RoomConfig.Builder builder = RoomConfig.builder(mRoomUpdateCallback)
                                            .setOnMessageReceivedListener(mMessageReceivedHandler)
                                            .setRoomStatusUpdateCallback(mRoomStatusCallbackHandler)
                                            .setInvitationIdToAccept(invitation.getInvitationId());
                                    mJoinedRoomConfig = builder.build();
                                    // accept invitation
                                    Games.getRealTimeMultiplayerClient(thisActivity, GoogleSignIn.getLastSignedInAccount(MultiPlayersGameActivity.this)).join(mJoinedRoomConfig);

                                    // prevent screen from sleeping during handshake
                                    MultiPlayersGameActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                            }
                        });
    }

    /**
     * Opens the invitation inbox once its intent is ready and dismisses the "Please wait" dialog
     * first; the pick comes back under RC_INVITATION_INBOX.
     */
    private void showInvitationInbox() {
        Games.getInvitationsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .getInvitationInboxIntent()
                .addOnSuccessListener(
                        new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                if(calculatingResultsProgressBar != null)
                                {
                                    calculatingResultsProgressBar.dismiss();
                                }
                                startActivityForResult(intent, RC_INVITATION_INBOX);
                            }
                        });
    }

    /**
     * Sends the same bytes reliably to every participant except this one, with no effect when
     * there is no room; each successful send records its token.
     */
    void sendToAllReliably(byte[] messageData) {
        if (mRoom == null) {
            return;
        }
        for (String participantID : mRoom.getParticipantIds()) {
            if (!participantID.equals(mMyParticipantId)) {
                Task<Integer> task = Games.getRealTimeMultiplayerClient(MultiPlayersGameActivity.this, GoogleSignIn.
                        getLastSignedInAccount(MultiPlayersGameActivity.this)).sendReliableMessage(messageData, mRoom.getRoomId(),
                        participantID, handleMessageSentCallback).
                        addOnCompleteListener(new OnCompleteListener<Integer>() {
                            @Override
                            public void onComplete(@NonNull Task<Integer> task) {
                                // Keep track of which messages are sent, if desired.
                                if (task.isSuccessful()) {
                                    recordMessageToken(task.getResult());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Synchronized on the activity so token adds from send completions don't overlap.
     */
    synchronized void recordMessageToken(int tokenId) {
        pendingMessageSet.add(tokenId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        signInSilently();
        // The views are bound in onCreate, so the null checks only matter if resume comes before
        // binding.
        if(avatarButton != null)
        {
            if(UtilitiesGame.GetPlayerAvatarID() != -1) {
                avatarButton.setImageResource(UtilitiesGame.GetPlayerAvatarID());
            }
            if(UtilitiesGame.IsAvatarMale()) {
                avatarButton.setBackgroundTintList(ContextCompat.getColorStateList(MultiPlayersGameActivity.this,R.color.deepskyblue));
                avatarProgressBar.setProgressColor(Utilities.deepskyblue);
                ratingBar.setDrawingCacheBackgroundColor(Utilities.deepskyblue);
            }
            else
            {
                avatarButton.setBackgroundTintList(ContextCompat.getColorStateList(MultiPlayersGameActivity.this,R.color.red));
                avatarProgressBar.setProgressColor(Utilities.red);
                ratingBar.setDrawingCacheBackgroundColor(Utilities.red);
            }
        }

        if(playerName != null)
        {
            playerName.setText(UtilitiesGame.GetPlayerNickName());
        }
    }

    /**
     * Waits three seconds (the one-second ticks do nothing), then replaces the container with a
     * game fragment for the chosen letter and starts the round timer.
     */
    void BeginStartGameCountDown(final String chosenLetter) {
        new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                gameFragment = new MultiplayerGameFragment();
                gameFragment.SetLetter(chosenLetter);
                // Allows state loss because the timer can finish after the activity's state is
                // saved.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentGameContainer,gameFragment).commitAllowingStateLoss();
                StartGameCountDownProgressBar();
            }
        }.start();
    }

    /**
     * Shared by the countdown, the quit dialog and onDestroy, and each of them stops or releases
     * it.
     */
    MediaPlayer mp;
    /**
     * A worker thread counts down one second per loop, posting text and progress updates to the
     * UI. When time runs out it gathers the answers, starts the server checks and shows a wait
     * dialog until the opponent's results come or 10 seconds pass.
     */
    private void StartGameCountDownProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                // Starts from the full round length in seconds.
                progressStatus = (int)progressBar.getMax();
                // Stops early if the activity is finishing, such as after quitting from the back
                // dialog.
                while (progressStatus > 0 && !isFinishing()) {
                    // Simplifies to progressStatus < GetTimeTillGameBegin(); with a maximum of 90
                    // and a threshold of 20, the red warning and ticking start when 19 seconds
                    // remain.
                    if((progressBar.getMax()-progressStatus) > (progressBar.getMax() - UtilitiesGame.GetTimeTillGameBegin())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The player may already be released, which makes start throw
                                    // IllegalStateException; that is caught so the text still
                                    // updates.
                                    mp.start();
                                }
                                catch (IllegalStateException e){

                                }
                                // Formats the remaining time: 60 gives "1 minute left", 75 gives
                                // "1 minute and 15 seconds left", and 45 gives "45 seconds left".
                                if(progressStatus == 60) {
                                    progressBarTitle.setText("Hurry up! You got 1 minute left");
                                }
                                else if(progressStatus > 60) {
                                    progressBarTitle.setText("Hurry up! You got 1 minute and " + (progressStatus - 60) + " seconds left");
                                }
                                else{
                                    progressBarTitle.setText("Hurry up! You got " + progressStatus + " seconds left");
                                }
                                progressBar.setProgressColor(Utilities.red);
                            }
                        });
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(progressStatus == 60) {
                                    progressBarTitle.setText("1 minute left");
                                }
                                else if(progressStatus > 60) {
                                    progressBarTitle.setText("1 minute and " + (progressStatus - 60) + " seconds left");
                                }
                                else{
                                    progressBarTitle.setText(progressStatus + " seconds left");
                                }
                            }
                        });
                    }
                    // Decrements before posting the progress, so the bar shows elapsed seconds
                    // (max minus remaining).
                    progressStatus--;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressBar.getMax()-progressStatus);
                        }
                    });
                    try {
                        // Sleep for 1 second.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Hides the title and frees the ticking player once the loop ends, whether time
                // ran out or the activity is finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBarTitle.setVisibility(View.GONE);
                        try {
                            if(mp != null)
                            {
                                mp.stop();
                                mp.reset();
                                mp.release();
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        progressBarTitle.setVisibility(View.GONE);
                    }
                });
                // A player who quit the round sends no results.
                if (isFinishing()) {
                    return;
                }
                // Answers are read only after the full round has run.
                allAnswers = gameFragment.GetAllAnswers();
                // Each HTTP response for a name check carries a category and a JSON body whose
                // "exists" flag is stored as that category's verdict.
                httpBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        CountryCityResponse countryCityResponse = (CountryCityResponse) intent.getSerializableExtra("CountryCityResponse");
                        JsonElement jelement = new JsonParser().parse(countryCityResponse.response);
                        // The cast assumes the response body parses to a JSON object.
                        JsonObject jobject = (JsonObject) jelement;

                        if (countryCityResponse.type.equalsIgnoreCase("HTTP_TYPE_NAME")) {

                            UtilitiesGame.Categories category = countryCityResponse.category;
                            boolean exists = jobject.getAsJsonPrimitive("exists").getAsBoolean();
                            m_doesExistsInServerMap.put(category, exists);

                            // Passes when the map reaches NUMBER_OF_CATEGORIES entries; a repeated
                            // response for a category already recorded leaves the size unchanged
                            // and passes again, sending the results again.
                            if(DidCheckedAllResultsInServer()) {
                                SendResultsToOtherUser(allAnswers,m_doesExistsInServerMap);
                                if (m_otherPlayerResultsMessage != null) {
                                    mMessageReceivedHandler.onRealTimeMessageReceived(m_otherPlayerResultsMessage);
                                }
                            }
                        }
                    }
                };
                // Registered before any request is issued, so no response can arrive unheard.
                registerReceiver(httpBroadcastReceiver, new IntentFilter("HttpResponseIntent"));
                // Created before CheckAnswersInServer sends anything, so the receiver always finds
                // it non-null.
                m_doesExistsInServerMap = new HashMap<UtilitiesGame.Categories, Boolean>();
                // Run on the AsyncTask background thread by ShowProgressBar, so the dialog work
                // inside is posted to the UI thread.
                MyTask myTask = new MyTask() {
                    @Override
                    public void run() {
                        // wait up to 10 seconds for the other player's results
                        Calendar calEnd = Calendar.getInstance();
                        Date timeStart = calEnd.getTime();
                        calEnd.add(Calendar.SECOND,10);
                        Date timeEnd = calEnd.getTime();
                        Date currentTime = timeStart;
                        // Polls the clock until 10 seconds pass or the opponent's results are
                        // shown; for instance, results arriving after 3 seconds end the loop then.
                        while((!currentTime.after(timeEnd)) && !didReceiveOtherPlayerResults) {
                            currentTime = Calendar.getInstance().getTime();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(calculatingResultsProgressBar != null)
                                {
                                    calculatingResultsProgressBar.dismiss();
                                }
                            }
                        });

                        // Removes the game fragment so the result screen, or the empty container,
                        // is what remains.
                        if (gameFragment != null) {
                            getSupportFragmentManager().beginTransaction().remove(gameFragment).commit();
                        }
                    }
                };
                // showButtons false: dismissing this dialog after the wait doesn't bring the lobby
                // buttons back.
                ShowProgressBar("Calculating..Please Wait..",myTask,false);
                CheckAnswersInServer(allAnswers);
            }
        }).start();
    }

    /**
     * Acts on the first visible fragment in the order game, intro, info, result; with none visible
     * it finishes the activity.
     */
    public void onBackPressed() {

        if(gameFragment != null && gameFragment.isVisible()){
            AlertDialog alertDialog = new AlertDialog.Builder(MultiPlayersGameActivity.this).create();
            alertDialog.setTitle("");
            alertDialog.setMessage(getString(R.string.are_you_sure));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.quit_game),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Quitting mid-round removes the game, frees the ticking player and
                            // finishes the activity, which also ends the timer loop through
                            // isFinishing.
                            getSupportFragmentManager().beginTransaction().remove(gameFragment).commit();

                            if(mp != null) {
                                try {
                                    mp.stop();
                                    mp.reset();
                                    mp.release();
                                } catch (Exception e) {
                                    Log.d("Nitif Activity", e.toString());
                                }
                            }

                            SetAvatarButtonClickable(true);
                            HideOtherPlayerAvatarButton();
                            finish();
                        }
                    });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.Stay),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
        else if(introFragment != null && introFragment.isVisible())
        {
            AlertDialog alertDialog = new AlertDialog.Builder(MultiPlayersGameActivity.this).create();
            alertDialog.setTitle("");
            alertDialog.setMessage(getString(R.string.are_you_sure));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.quit_game),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getSupportFragmentManager().beginTransaction().remove(introFragment).commit();
                            finish();
                        }
                    });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.Stay),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
        else if(infoFragment != null && infoFragment.isVisible()) {
                // Only the info fragment is removed; the fragment beneath it stays.
                getSupportFragmentManager().beginTransaction().remove(infoFragment).commit();
        }
        else if(resultFragment != null && resultFragment.isVisible()){
            // Leaving the result screen leaves the room, unregisters the receiver and resets the
            // game flags, so a new game can start from the lobby.
            HideOtherPlayerAvatarButton();
            SetAvatarButtonClickable(true);
            getSupportFragmentManager().beginTransaction().remove(resultFragment).commit();
            // The finished game ends here, so that the next one can start from the lobby.
            if(mRoom != null) {
                Games.getRealTimeMultiplayerClient(thisActivity, GoogleSignIn.getLastSignedInAccount(thisActivity)).leave(mJoinedRoomConfig, mRoom.getRoomId());
            }
            if(httpBroadcastReceiver != null) {
                unregisterReceiver(httpBroadcastReceiver);
                httpBroadcastReceiver = null;
            }
            mPlaying = false;
            didReceiveOtherPlayerResults = false;
            m_otherPlayerResultsMessage = null;
            m_doesExistsInServerMap = null;
        }
        else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(httpBroadcastReceiver != null) {
            unregisterReceiver(httpBroadcastReceiver);
        }
        if(mp != null) {
            mp.release();
        }
    }

    /**
     * Packs the answers and verdicts under the results op_code; if serialization returns null,
     * nothing is sent.
     */
    private void SendResultsToOtherUser(Map<UtilitiesGame.Categories,String> answers,Map<UtilitiesGame.Categories,Boolean> checkBoxes)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op_code", UtilitiesGame.CC_OTHER_USER_RESULTS);
        map.put("answers", answers);
        map.put("checkBoxes",checkBoxes);
        byte[] out = UtilitiesGame.FromMapToByteArray(map);
        if(out != null) {
            sendToAllReliably(out);
        }
    }

    /**
     * Its keys are the ones the details branch of the message handler reads, so they must match
     * there.
     */
    private void SendDetailsToOtherUser()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op_code", UtilitiesGame.CC_OTHER_USER_DETAILS);
        User user = UserDBHelper.getUser(this);
        map.put("avatar", UtilitiesGame.FromAvatarIDToString(UtilitiesGame.GetPlayerAvatarID()));
        map.put("rating", UtilitiesGame.GetCurrentRating());
        map.put("total_wins", user.getTotalWins());
        map.put("total_games", user.getTotalGames());
        map.put("name",UtilitiesGame.GetPlayerNickName());
        byte[] out = UtilitiesGame.FromMapToByteArray(map);
        if(out != null) {
            sendToAllReliably(out);
        }
    }

    /**
     * Issues one GET per answered category, tagging each with its category so the broadcast can
     * say which verdict it carries; the same params map is reused and overwritten on each pass.
     */
    private void CheckAnswersInServer(Map<UtilitiesGame.Categories, String> answers) {
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<UtilitiesGame.Categories, String> entry : answers.entrySet()) {
            System.out.println(entry.getKey() + "/" + entry.getValue());
            params.put("type", UtilitiesGame.GetCategoryString(entry.getKey()));
            params.put("name", entry.getValue());
            CountryCityNetwork.GetInstance().makeHttpCall(CountryCityNetwork.HttpOperationsCode.GET, params, entry.getKey(), "HTTP_TYPE_NAME");
        }
    }

    /**
     * Needs m_doesExistsInServerMap to be non-null; the message handler checks that before
     * calling.
     */
    private boolean DidCheckedAllResultsInServer(){
        return (m_doesExistsInServerMap.size() == UtilitiesGame.NUMBER_OF_CATEGORIES);
    }

    /**
     * Builds and shows a dialog on the UI thread (callers include the timer thread), then runs
     * myTask in the background. When showButtons is true, both cancel and dismiss bring the lobby
     * buttons back.
     */
    private void ShowProgressBar(final String message, final MyTask myTask,final boolean showButtons) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calculatingResultsProgressBar = new ProgressDialog(MultiPlayersGameActivity.this);
                calculatingResultsProgressBar.setMessage(message);
                calculatingResultsProgressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(showButtons) {
                            ShowButtons();
                        }
                    }
                });
                calculatingResultsProgressBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(showButtons) {
                            ShowButtons();
                        }
                    }
                });
                // The dialog is shown only while the activity is not finishing.
                if(calculatingResultsProgressBar != null && !isFinishing()) {
                    calculatingResultsProgressBar.show();
                }
            }
        });
        // With a null task the background step does nothing.
        new MyAsyncTask(myTask).execute();
    }

    /**
     * Adds the info fragment on top of what is shown rather than replacing it; back removes only
     * it.
     */
    public void ShowInfoFragment(String word)
    {
        infoFragment = new InfoMultiplayerFragment();
        infoFragment.SetWord(word);
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentGameContainer, infoFragment).commit();
    }

    /**
     * Hides this player's avatar group, checking each view for null on its own.
     */
    public void HideAvatarButton(){
        if(avatarButton != null) {
            avatarButton.setVisibility(View.GONE);
            if(avatarProgressBar != null) {
                avatarProgressBar.setVisibility(View.GONE);
            }
            if(ratingBar != null) {
                ratingBar.setVisibility(View.GONE);
            }
            if(playerName != null) {
                playerName.setVisibility(View.GONE);
            }
        }
    }

    public void ShowAvatarButton(){
        if(avatarButton != null) {
            avatarButton.setVisibility(View.VISIBLE);
            if(avatarProgressBar != null) {
                avatarProgressBar.setVisibility(View.VISIBLE);
            }
            if(ratingBar != null) {
                ratingBar.setVisibility(View.VISIBLE);
            }
            if(playerName != null) {
                playerName.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the opponent's panel; it is called at start-up, on quitting mid-round and on leaving
     * the result screen.
     */
    public void HideOtherPlayerAvatarButton(){
        if(otherPlayerAvatarButton != null) {
            otherPlayerAvatarButton.setVisibility(View.GONE);
            if(otherPlayerAvatarProgressBar != null) {
                otherPlayerAvatarProgressBar.setVisibility(View.GONE);
            }
            if(otherPlayerRatingBar != null) {
                otherPlayerRatingBar.setVisibility(View.GONE);
            }
            if(otherPlayerName != null) {
                otherPlayerName.setVisibility(View.GONE);
            }
        }
    }

    public void ShowOtherPlayerAvatarButton(){
        if(otherPlayerAvatarButton != null) {
            otherPlayerAvatarButton.setVisibility(View.VISIBLE);
            if(otherPlayerAvatarProgressBar != null) {
                otherPlayerAvatarProgressBar.setVisibility(View.VISIBLE);
            }
            if(otherPlayerRatingBar != null) {
                otherPlayerRatingBar.setVisibility(View.VISIBLE);
            }
            if(otherPlayerName != null) {
                otherPlayerName.setVisibility(View.VISIBLE);
            }
        }
    }

    public void SetAvatarButtonClickable(boolean val){
        if(avatarButton != null){
            avatarButton.setClickable(val);
        }
    }

    public void SetOtherPlayerAvatarButtonClickable(boolean val){
        if(otherPlayerAvatarButton != null){
            otherPlayerAvatarButton.setClickable(val);
        }
    }

    /**
     * Dismisses the current dialog, which also runs its dismiss listener.
     */
    public void DismissProgressDialog(){
        if(calculatingResultsProgressBar != null) {
            calculatingResultsProgressBar.dismiss();
        }
    }

    /**
     * Runs a MyTask in doInBackground, off the UI thread; no progress or result is reported.
     */
    public class MyAsyncTask extends AsyncTask<Void, Integer, Void>{
        private MyTask myTask;
        public MyAsyncTask(MyTask myTask){
            this.myTask = myTask;
        }
        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Void doInBackground(Void... params) {
            if(myTask != null)
            {
                myTask.run();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


        }

    }

    /**
     * A unit of work that MyAsyncTask runs on a background thread, so any view changes inside must
     * go through runOnUiThread.
     */
    interface MyTask{
        public void run();
    }
}
