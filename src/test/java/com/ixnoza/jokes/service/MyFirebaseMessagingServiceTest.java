/*
 * Tests the push-message service. receive() checks that the manifest routes the Firebase
 * MESSAGING_EVENT intent to MyFirebaseMessagingService. It then feeds the service a RemoteMessage
 * whose "message" data field holds the payload and returns every notification posted so far. The
 * notification's tap intent then starts HomeActivity, whose selected ViewPager tab and last
 * broadcast show how msgType is routed.
 */
package com.ixnoza.jokes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.TestSupport;
import com.ixnoza.jokes.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class MyFirebaseMessagingServiceTest extends TestSupport {
    /**
     * Taken at construction from the application Robolectric sets up for the test.
     */
    private final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    private List<Notification> receive(String message) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("/topics/global").addData("message", message).build());
        return shadowOf(nm).getAllNotifications();
    }

    private void assertTab(ViewPager pager, int tab, String broadcast) {
        // Checks the selected tab and that the newest broadcast has the given action; it fails if
        // no broadcast has been sent.
        assertEquals(tab, pager.getCurrentItem());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(broadcast, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void messageNotifiesAndTapOpensItsTab() {
        // msgType 2 posts one notification on the "Jokes" channel, creating that channel, with the
        // JSON's message field as its text.
        List<Notification> all = receive("{\"message\":\"New photos\",\"msgType\":2}");
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("Jokes", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("Jokes"));
        assertEquals("Jokes", shadowOf(n).getContentTitle());
        assertEquals("New photos", shadowOf(n).getContentText());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // Starting Home from the tap intent selects tab 2, broadcasts photo_refresh and starts
        // UploadService.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, tap).setup();
        ViewPager pager = home.get().findViewById(R.id.viewpager);
        assertTab(pager, 2, "photo_refresh");
        assertEquals(UploadService.class.getName(), app.getPackageManager()
                .resolveService(shadowOf(app).getNextStartedService(), 0).serviceInfo.name);

        // A later intent with msgType 5 switches the same pager to tab 0 and broadcasts
        // refresh_category.
        home.newIntent(new Intent(app, HomeActivity.class).putExtra("msgType", 5));
        assertTab(pager, 0, "refresh_category");
    }

    @Test
    public void messageThatIsNotJsonShowsNothing() {
        // A payload that is not JSON posts no notification.
        assertTrue(receive("New photos").isEmpty());
    }
}
