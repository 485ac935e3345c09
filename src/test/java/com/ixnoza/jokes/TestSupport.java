package com.ixnoza.jokes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.facebook.Profile;
import com.ixnoza.jokes.api.AppUrls;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.model.Joke;
import com.ixnoza.jokes.server.JokesServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests, and shared with the start: the server stand-in, a fresh app state, and
 * waiting for Volley and AsyncTask answers that arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    protected JokesServer server;
    protected Application app;

    @Before
    public void startServerAndApp() throws Exception {
        server = startServer();
        resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the server stand-in on a free port and points the whole app at it.
     */
    public static JokesServer startServer() throws IOException {
        JokesServer server = JokesServer.start(0);
        AppUrls.HOST = server.host();
        return server;
    }

    /**
     * Robolectric keeps static fields between tests, so the database singleton would still hold
     * the previous test's application; this opens it on the current one, signed out.
     */
    public static void resetApp() throws Exception {
        Field instance = ApplicationDB.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        RuntimeEnvironment.getApplication().onCreate();
        Profile.setCurrentProfile(null);
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /**
     * The joke row stored under jokeId id.
     */
    protected static Joke stored(String id) {
        Cursor c = ApplicationDB.get().getSingleJokeDetails(id);
        c.moveToFirst();
        Joke joke = Joke.fromCursor(c);
        c.close();
        return joke;
    }
}
