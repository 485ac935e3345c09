/*
 * Tests how UploadService handles queued tasks. setUp stores joke 104 with 0 likes and queues a
 * LikeJokeTask for it. run() calls onHandleIntent directly, then checks that the service scheduled
 * itself again. Online, the like task is removed and the joke's stored likes become 10, while an
 * unknown task type stays queued. Offline, or with the server stopped, the like stays queued and
 * the count is unchanged.
 */
package com.ixnoza.jokes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnoza.jokes.TestSupport;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.model.Joke;
import com.ixnoza.jokes.tasks.LikeJokeTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

public class UploadServiceTest extends TestSupport {
    private ApplicationDB db;

    @Before
    public void setUp() throws Exception {
        db = ApplicationDB.get();
        Joke joke = new Joke();
        joke.setJokeId("104");
        joke.setLikes("0");
        db.insertJokeRecord(joke);
        db.addTask(LikeJokeTask.class.getName(), "{\"jokeId\":\"104\"}", "0");
    }

    private void run() {
        long now = Calendar.getInstance().getTimeInMillis();
        // onHandleIntent is called with a null intent, outside any normal service start.
        Robolectric.buildIntentService(UploadService.class).create().get().onHandleIntent(null);
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm must be set 30 s after some moment within the call. For example, a call
        // starting at t=1000 needs a trigger from 31000 up to its finish time plus 30000.
        long at = alarm.getTriggerAtMs() - 30000;
        assertTrue(at >= now && at <= Calendar.getInstance().getTimeInMillis());
        assertEquals(UploadService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void queuedLikeIsSentAndRemoved() {
        // A task type with no matching class is left in the queue while the like task is
        // processed.
        db.addTask("com.ixnoza.jokes.tasks.Unknown", "{}", "0");
        run();
        assertEquals("10", db.getJokeLikes("104"));
        assertEquals(1, db.getTaskIds().size());
        assertEquals("com.ixnoza.jokes.tasks.Unknown", db.getTaskToUpload(db.getTaskIds().get(0)).getTaskType());
    }

    @Test
    public void removingNoJokesDeletesNothing() {
        // An empty id array must leave joke 104 and its count in place.
        db.removeUnwantedJokes(new String[0]);
        assertEquals("0", db.getJokeLikes("104"));
    }

    @Test
    public void likeStaysQueuedOfflineAndWhenSendFails() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With null network info the app is offline: the task stays queued and the likes stay at
        // 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        run();
        assertEquals(1, db.getTaskIds().size());
        assertEquals("0", db.getJokeLikes("104"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online but with the server stopped, the send fails and the task is kept.
        server.stop();
        run();
        assertEquals(1, db.getTaskIds().size());
        assertEquals("0", db.getJokeLikes("104"));
    }
}
