package com.dranenia.countrycity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dranenia.countrycity.Utilities.Utilities;
import com.dranenia.countrycity.database.UserDBHelper;
import com.dranenia.countrycity.networking.CountryCityResponse;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import greendao.User;
import server.GameServer;

/**
 * Shared set-up of the tests: the server stand-in, the stored player, and waiting for the app's
 * background threads while the main looper runs.
 */
public final class TestSupport {

    private static GameServer m_server;

    private TestSupport() {
    }

    /** Starts the server stand-in once and points the app's settings at it. */
    public static GameServer UseServer() {
        if (m_server == null) {
            m_server = GameServer.Start(0);
        }
        String address = "http://localhost:" + m_server.GetPort();
        Utilities.SavePreferences(Utilities.server_url, address);
        Utilities.SavePreferences(Utilities.wiki_url, address + "/w/api.php");
        // The clock sound is a placeholder the shadow media player knows nothing about.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        return m_server;
    }

    public static User StorePlayer(String name, int games, int wins, int losses, int average) {
        User user = new User(null, name, games, wins, losses, average);
        UserDBHelper.insertOrUpdate(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Hands the app's receivers an answer as the network layer broadcasts it. */
    public static void Broadcast(String type, String response) {
        CountryCityResponse answer = new CountryCityResponse();
        answer.type = type;
        answer.response = response;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("HttpResponseIntent").putExtra("CountryCityResponse", answer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The word info on screen closes its wait dialog for a thumbnail source that is no absolute
     * URL, and nothing crashes when the player leaves while a long article is being parsed.
     */
    public static void ExpectWikiFaultsSurvived(Activity activity) throws Exception {
        Broadcast("HTTP_TYPE_WIKI_IMAGE", "{\"query\":{\"pages\":{\"1\":{\"thumbnail\":{\"source\":\"//upload.example.org/a.png\"}}}}}");
        final Dialog wait = ShadowDialog.getLatestDialog();
        WaitFor(() -> !wait.isShowing(), 10);

        StringBuilder article = new StringBuilder();
        for (int i = 0; i < 100000; i++) {
            article.append("<p>Paragraph ").append(i).append("</p>");
        }
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Broadcast("HTTP_TYPE_WIKI_CONTENT", "{\"query\":{\"pages\":{\"1\":{\"revisions\":[{\"*\":" + JSONObject.quote(article.toString()) + "}]}}}}");
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(3000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    /** Runs the main looper, in step with real time, until the condition holds. */
    public static void WaitFor(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
