/*
 * Tests the joke detail screen in two scenarios. In the first, it is opened from a home feed card,
 * the joke is liked and copied, and the resumed feed must show the new count. In the second, it is
 * opened directly with a Gson-serialized joke in the "joke" extra to check unliking, sharing,
 * WhatsApp with and without the app installed, the jump button on a tall joke, and the close menu.
 * open() builds the activity from such an extra and advances the looper two seconds, and text()
 * reads a TextView from either a view or this activity.
 */
package com.ixnoza.jokes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.like.LikeButton;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.TestSupport;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.model.Joke;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowJokeActivityTest extends TestSupport {
    private static final String TEXT = "Time flies like an arrow. Fruit flies like a banana.";

    @After
    public void tearDown() {
        // Real draw traversals are turned on only for the tall-joke part of the second test; this
        // Robolectric setting is global, so it is reset here to keep it from reaching later tests.
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void jokeFromFeedIsLikedAndCopied() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView feed = home.findViewById(R.id.rv_feed);
        // The feed binds its first card only after the server answer is handled on the looper, so
        // a null holder means the feed is still loading.
        TestSupport.waitFor(() -> feed.findViewHolderForAdapterPosition(0) != null);
        View card = feed.findViewHolderForAdapterPosition(0).itemView;
        card.findViewById(R.id.txtJoke).performClick();
        // Pausing and stopping home mirrors it leaving the screen, so the later restart, start and
        // resume show whether home picks up the like made on the detail screen.
        controller.pause().stop();
        ShowJokeActivity show = Robolectric.buildActivity(ShowJokeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Asha", text(show, R.id.txtUname));
        assertEquals(TEXT, text(show, R.id.txtJoke));
        assertEquals("1 likes", text(show, R.id.txtLikes));
        LikeButton like = show.findViewById(R.id.imgLike);
        assertFalse(like.isLiked());

        like.performClick();
        // Right after the tap the stored row already holds "0", while the shown count only reaches
        // 2 once the server answer is processed; the second test shows "0" is this field's liked
        // state, since a row stored with "0" opens with the button liked.
        assertEquals("0", stored("110").getLiked());
        TestSupport.waitFor(() -> text(show, R.id.txtLikes).equals("2 likes"));
        show.findViewById(R.id.imgCopy).performClick();
        assertEquals(TEXT, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        show.finish();
        controller.restart().start().resume();
        // Both conditions are needed: the resumed feed may rebind its first card before the
        // updated count has been read back.
        TestSupport.waitFor(() -> feed.findViewHolderForAdapterPosition(0) != null
                && text(feed.findViewHolderForAdapterPosition(0).itemView, R.id.txtLikes).equals("2 likes"));
    }

    @Test
    public void unlikeStaysLocalSharesJumpsAndCloses() throws Exception {
        // The joke exists only in the local table, stored with likes "0" and liked "0", which
        // makes the button start liked; a joke this short leaves the jump button hidden.
        Joke joke = new Joke();
        joke.setJokeId("107");
        joke.setCatId("1");
        joke.setUserName("Carla");
        joke.setJoke("The calendar's days are numbered.");
        joke.setLikes("0");
        joke.setLiked("0");
        ApplicationDB.get().insertJokeRecord(joke);
        ShowJokeActivity show = open(joke);
        LikeButton like = show.findViewById(R.id.imgLike);
        assertTrue(like.isLiked());
        assertEquals(View.GONE, show.findViewById(R.id.fabExpand).getVisibility());

        // Unliking writes "1" to the row and broadcasts joke_changed, and the test requires that
        // nothing was logged under the JsonObject tag.
        like.performClick();
        assertEquals("1", stored("107").getLiked());
        assertEquals("joke_changed", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(ShadowLog.getLogsForTag("JsonObject").isEmpty());
        // Liking again moves the count from 0 to 1 only after the answer is delivered on the
        // looper, hence the wait.
        like.performClick();
        TestSupport.waitFor(() -> text(show, R.id.txtLikes).equals("1 likes"));

        show.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(joke.getJoke(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        show.findViewById(R.id.imgWhatsapp).performClick();
        Intent whatsapp = shadowOf(show).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(joke.getJoke(), whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        // With checkActivities on, Robolectric resolves started intents against installed
        // packages, so the WhatsApp intent finds no handler and the screen shows a toast instead.
        shadowOf(app).checkActivities(true);
        show.findViewById(R.id.imgWhatsapp).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());

        // Real draw traversals give the scroll view a real layout, so a joke taller than the
        // screen overflows and the jump button becomes visible.
        ShadowView.setUseRealDrawTraversals(true);
        // Eighty copies of the 33-character sentence give a 2640-character joke, far taller than
        // the screen.
        joke.setJoke(new String(new char[80]).replace("\0", "A long line of a very long joke. "));
        ShowJokeActivity tall = open(joke);
        View jump = tall.findViewById(R.id.fabExpand);
        ScrollView scroll = tall.findViewById(R.id.scrollView);
        assertEquals(View.VISIBLE, jump.getVisibility());
        jump.performClick();
        idle();
        // After the first jump the scroll offset is the content bottom minus the viewport height,
        // the largest offset possible; the second jump returns to 0.
        assertEquals(scroll.getChildAt(0).getBottom() - scroll.getHeight(), scroll.getScrollY());
        jump.performClick();
        idle();
        assertEquals(0, scroll.getScrollY());

        shadowOf(tall).clickMenuItem(R.id.action_close);
        assertTrue(tall.isFinishing());
    }

    private static ShowJokeActivity open(Joke joke) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowJokeActivity.class)
                .putExtra("joke", new Gson().toJson(joke));
        ShowJokeActivity show = Robolectric.buildActivity(ShowJokeActivity.class, intent).setup().get();
        // idleFor advances the looper clock two seconds, which also runs posts delayed within that
        // time, such as scroll animations, that a plain idle would leave pending.
        idle();
        return show;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(Object parent, int id) {
        // The parent is either a card view or a ShowJokeActivity; any other type fails on the
        // cast.
        View v = parent instanceof View ? ((View) parent).findViewById(id) : ((ShowJokeActivity) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
