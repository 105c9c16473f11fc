package com.dranenia.countrycity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dranenia.countrycity.Utilities.Utilities;
import com.dranenia.countrycity.database.UserDBHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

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
