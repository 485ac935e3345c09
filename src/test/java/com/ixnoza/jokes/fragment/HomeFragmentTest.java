/*
 * Exercises the home screen's joke feed and category strip in Robolectric: each test builds a
 * HomeActivity, polls with TestSupport.waitFor until the feed reaches an expected state, then
 * clicks views, sends broadcasts or fires the swipe-refresh listener and checks views, the
 * database, the clipboard and started intents. The helpers reduce UI state to short strings:
 * feed() gives "firstWord:likeCount" per row, and chips() gives each category title, bracketed
 * when drawn with the blue capsule and followed by '+' when its new marker shows. Network state
 * and the cat_count and category_response preferences are set through open() before an activity
 * starts. Activities built within one test share the same application, so they also share its
 * database and preferences.
 */
package com.ixnoza.jokes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.TestSupport;
import com.ixnoza.jokes.activity.HomeActivity;
import com.ixnoza.jokes.activity.ShowJokeActivity;
import com.ixnoza.jokes.activity.UserProfileActivity;
import com.ixnoza.jokes.adapter.JokesCursorAdapter;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.db.ApplicationDBHelper;
import com.ixnoza.jokes.utils.AndroidHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeFragmentTest extends TestSupport {
    /**
     * Expected feed() strings, giving each joke's first word and like count in list order. PUNS is
     * the feed of the first category and SCHOOL the feed of the second, as the chip test shows.
     */
    private static final String PUNS = "Time:1,The:0,I'm:9,I:12", SCHOOL = "What:2,Why:15,Why:4";
    /**
     * Active network info captured before any test changes it, so open() can switch back online
     * after setting it to null.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        network = cm().getActiveNetworkInfo();
    }

    @Test
    public void feedShowsServerCategoriesAndAChipTapLoadsItsJokes() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Activity setup returns before the data arrives, so each test polls until feed() matches.
        TestSupport.waitFor(() -> feed(home).equals(PUNS));
        // Puns has the blue capsule and comes first, and only Animals shows the new marker.
        assertEquals("[Puns],School,Animals+", chips(home));

        // chip() counts attached children, so index 1 is the second visible chip, School.
        chip(home, 1).performClick();
        TestSupport.waitFor(() -> feed(home).equals(SCHOOL));
        // The blue capsule moves to the tapped chip; this is polled rather than asserted once.
        TestSupport.waitFor(() -> chips(home).equals("Puns,[School],Animals+"));
    }

    @Test
    public void likeReachesServerAndUnlikeStaysLocal() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitFor(() -> feed(home).equals(PUNS));
        // Liking row 0 (jokeId 110, like count 1 in PUNS) writes the stored flag at once, before
        // any count update. The flag reads "0" after a like and "1" after an unlike.
        card(home).imgLike.performClick();
        assertEquals("0", stored("110").getLiked());
        // The shown count goes from 1 to 2 once the like has been processed.
        TestSupport.waitFor(() -> String.valueOf(likes(home)).equals("2 likes"));
        assertTrue(card(home).imgLike.isLiked());

        // Requests are counted by log lines under the JsonObject tag, so an unchanged count after
        // the unlike shows that nothing was sent.
        int sent = ShadowLog.getLogsForTag("JsonObject").size();
        card(home).imgLike.performClick();
        assertEquals("1", stored("110").getLiked());
        assertFalse(card(home).imgLike.isLiked());
        assertEquals(sent, ShadowLog.getLogsForTag("JsonObject").size());
        // Liking again is sent once more, and the shown count moves on to 3.
        card(home).imgLike.performClick();
        TestSupport.waitFor(() -> String.valueOf(likes(home)).equals("3 likes"));
    }

    @Test
    public void stripGridScrollRefreshAndCardActions() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitFor(() -> feed(home).equals(PUNS));
        // imgRight is a TextView here; it toggles the category strip's layout and its own label.
        TextView seeAll = home.findViewById(R.id.imgRight);
        RecyclerView strip = home.findViewById(R.id.rv_suggetions), rv = home.findViewById(R.id.rv_feed);
        seeAll.performClick();
        // First click: the strip becomes a 5-span staggered grid and the label reads "see less".
        assertEquals(5, ((StaggeredGridLayoutManager) strip.getLayoutManager()).getSpanCount());
        assertEquals("see less", seeAll.getText().toString());
        seeAll.performClick();
        // Second click restores the horizontal list and the "see all" label.
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) strip.getLayoutManager()).getOrientation());
        assertEquals("see all", seeAll.getText().toString());
        // Third click reopens the grid. Scrolling the feed down 50px then folds the strip back to
        // the horizontal list, resets the label and hides the fab. Scrolling back up shows the fab
        // again.
        seeAll.performClick();
        rv.scrollBy(0, 50);
        idle();
        assertEquals("see all", seeAll.getText().toString());
        assertTrue(strip.getLayoutManager() instanceof LinearLayoutManager);
        assertFalse(HomeActivity.fab.isShown());
        rv.scrollBy(0, -50);
        idle();
        assertTrue(HomeActivity.fab.isShown());

        // Setting joke 110's stored count to 99 and sending joke_changed makes the feed reread the
        // database. A pull refresh afterwards shows 1 again, so the refresh replaces the local
        // value.
        ContentValues likes = new ContentValues();
        likes.put("likes", "99");
        ApplicationDB.get().updateJoke(likes, "110");
        home.sendBroadcast(new Intent("joke_changed"));
        TestSupport.waitFor(() -> String.valueOf(likes(home)).equals("99 likes"));
        pull(home.findViewById(R.id.swipe_refresh_layout));
        TestSupport.waitFor(() -> String.valueOf(likes(home)).equals("1 likes"));

        JokesCursorAdapter.ViewHolder card = card(home);
        // fabExpand toggles the joke text between unlimited lines and a 10-line cap.
        card.fabExpand.performClick();
        assertEquals(Integer.MAX_VALUE, card.txtJoke.getMaxLines());
        card.fabExpand.performClick();
        assertEquals(10, card.txtJoke.getMaxLines());
        // Copy, share and the whatsapp button all carry the plain joke text; share wraps it in an
        // ACTION_CHOOSER intent.
        card.imgCopy.performClick();
        String text = "Time flies like an arrow. Fruit flies like a banana.";
        assertEquals(text, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        card.imgShare.performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        card.imgWhatsapp.performClick();
        Intent whatsapp = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(text, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        // Tapping either the text or the whole card opens ShowJokeActivity. The "joke" extra is a
        // JSON string that holds its jokeId.
        for (View v : new View[]{card.txtJoke, card.cardView}) {
            v.performClick();
            Intent show = shadowOf(home).getNextStartedActivity();
            assertEquals(ShowJokeActivity.class.getName(), show.getComponent().getClassName());
            assertTrue(show.getStringExtra("joke").contains("\"jokeId\":\"110\""));
        }
        // With activity checking on, Robolectric refuses to start intents that nothing resolves.
        // The com.whatsapp intent therefore fails, and the code shows its toast instead.
        shadowOf(app).checkActivities(true);
        card.imgWhatsapp.performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoriesComeFromCacheOfflineAndRefetchWhenCatCountComesRound() throws Exception {
        // Cached category_response with two categories: Old1 is listed first with catOrder 10, and
        // Old3 second with catOrder 9.
        String cache = "{\"result\":true,\"categories\":["
                + "{\"catId\":\"1\",\"catTitle\":\"Old1\",\"catIconUrl\":\"\",\"langId\":\"1\",\"catOrder\":\"10\"},"
                + "{\"catId\":\"3\",\"catTitle\":\"Old3\",\"catIconUrl\":\"\",\"langId\":\"1\",\"catOrder\":\"9\"}]}";
        // Offline with nothing cached, the no-jokes message shows and the strip stays empty.
        HomeActivity home = open(false, "", "");
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtNoJokes).getVisibility());
        assertEquals("", chips(home));

        // Online with cat_count 2 and no cache, the categories load the same way as on a plain
        // start.
        HomeActivity fetched = open(true, "2", "");
        TestSupport.waitFor(() -> chips(fetched).equals("[Puns],School,Animals+") && feed(fetched).equals(PUNS));

        // With cat_count 3 and a cache, the cached list is used in ascending catOrder (Old3, 9,
        // before Old1, 10), and the feed shows SCHOOL.
        HomeActivity cached = open(true, "3", cache);
        TestSupport.waitFor(() -> feed(cached).equals(SCHOOL) && !swiping(cached));
        assertEquals("[Old3],Old1", chips(cached));

        // With cat_count 5, the categories are loaded again despite the cache. Brackets are
        // stripped because only the titles are checked.
        HomeActivity round = open(true, "5", cache);
        TestSupport.waitFor(() -> chips(round).replaceAll("[\\[\\]]", "").equals("Puns,School,Animals+"));

        // Offline with the cache, the cached chips and the SCHOOL feed are still shown without any
        // network.
        HomeActivity offline = open(false, "", cache);
        assertEquals("[Old3],Old1", chips(offline));
        assertEquals(SCHOOL, feed(offline));
    }

    @Test
    public void adMovesWithTheSixthRowInEveryList() throws Exception {
        // Opens the app database directly to add six photo rows and six joke rows, all with like
        // count 0 and the jokes in catId 1.
        SQLiteDatabase db = new ApplicationDBHelper(app, "").getWritableDatabase();
        for (int i = 0; i < 6; i++) {
            ContentValues row = new ContentValues();
            row.put("userName", "Ben");
            row.put("likes", "0");
            row.put("liked", "0");
            // Ids run 900 to 905. The same ContentValues is reused, so photoId is dropped before
            // the joke insert.
            row.put("photoId", "90" + i);
            db.insert("photos", null, row);
            row.remove("photoId");
            row.put("jokeId", "90" + i);
            row.put("catId", "1");
            row.put("joke", "Extra " + i);
            db.insert("jokes", null, row);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView jokes = home.findViewById(R.id.rv_feed), photos = home.findViewById(R.id.rv_photos);
        // Waits for both lists to reach these totals, which include the six rows added to each
        // above.
        TestSupport.waitFor(() -> jokes.getAdapter() != null && jokes.getAdapter().getItemCount() == 10
                && photos.getAdapter() != null && photos.getAdapter().getItemCount() == 9);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // The same check runs on the home joke and photo lists and on the liked lists of the
        // profile's first two fragments.
        for (RecyclerView list : new RecyclerView[]{jokes, photos, liked(profile, 0), liked(profile, 1)}) {
            RecyclerView.Adapter adapter = list.getAdapter();
            // Two fresh holders are bound to position 5, the sixth row, and the ad ends up only in
            // the holder bound last. Rebinding that holder to row 0 removes the ad, so a holder
            // reused for another row drops it.
            RecyclerView.ViewHolder first = adapter.createViewHolder(list, 0), second = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(first, 5);
            adapter.bindViewHolder(second, 5);
            assertFalse(hasAd(first));
            assertTrue(hasAd(second));
            adapter.bindViewHolder(second, 0);
            assertFalse(hasAd(second));
        }
    }

    @Test
    public void fetchesAndLikesStartNoDispatcherThreadsOfTheirOwn() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView photos = home.findViewById(R.id.rv_photos);
        TestSupport.waitFor(() -> feed(home).equals(PUNS) && photos.getChildCount() > 0);
        // Counts Volley NetworkDispatcher threads after the first load. A joke like, a photo like,
        // a pull refresh and both refresh broadcasts must leave that count unchanged.
        long threads = dispatchers();
        card(home).imgLike.performClick();
        photos.getChildAt(0).findViewById(R.id.imgLike).performClick();
        pull(home.findViewById(R.id.swipe_refresh_layout));
        home.sendBroadcast(new Intent("refresh_category"));
        home.sendBroadcast(new Intent("photo_refresh"));
        // Waits for the joke like to show (1 to 2 likes) and for the refresh to end before
        // recounting.
        TestSupport.waitFor(() -> String.valueOf(likes(home)).equals("2 likes") && !swiping(home));
        assertEquals(threads, dispatchers());
    }

    @Test
    public void leavingHomeWhileCategoriesLoadIsSafe() throws Exception {
        // Passes if nothing throws: a refresh is started, and then the activity is paused, stopped
        // and destroyed while that refresh may still be running.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.waitFor(() -> feed(controller.get()).equals(PUNS) && !swiping(controller.get()));
        pull(controller.get().findViewById(R.id.swipe_refresh_layout));
        controller.pause().stop().destroy();
        // The real sleep lets background work finish; idle() then runs any main-thread callbacks
        // it posted after destruction.
        Thread.sleep(500);
        idle();
    }

    private static long dispatchers() {
        // Counts live threads across the JVM that are instances of Volley's NetworkDispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static RecyclerView liked(UserProfileActivity profile, int tab) {
        // Takes the fragment at index tab in the profile's fragment manager, which needs its view
        // already created by setup().
        return profile.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.rv_liked);
    }

    private static boolean hasAd(RecyclerView.ViewHolder holder) {
        // An ad counts only when it is a direct child of the linJoke layout.
        ViewGroup row = holder.itemView.findViewById(R.id.linJoke);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof NativeExpressAdView) return true;
        }
        return false;
    }

    private HomeActivity open(boolean online, String count, String cache) throws Exception {
        // Null network info makes the app see no connection.
        shadowOf(cm()).setActiveNetworkInfo(online ? network : null);
        // The preferences are written before the activity is built so that its startup reads them;
        // idle() then runs the main-thread work due within one second.
        AndroidHelper.addSharedPreference(app, "cat_count", count);
        AndroidHelper.addSharedPreference(app, "category_response", cache);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    private ConnectivityManager cm() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void idle() {
        // Advances the main looper's clock by one second, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean swiping(HomeActivity home) {
        return ((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout)).isRefreshing();
    }

    private static void pull(View v) throws Exception {
        // Reads the private mListener of the support SwipeRefreshLayout and calls onRefresh
        // directly, the same callback a pull gesture triggers. It fails with NoSuchFieldException
        // if that field is renamed.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
    }

    private static View chip(HomeActivity home, int i) {
        // i is a child index of the strip, so it reaches only chips that are laid out.
        return ((RecyclerView) home.findViewById(R.id.rv_suggetions)).getChildAt(i).findViewById(R.id.cardView);
    }

    private static String chips(HomeActivity home) {
        RecyclerView strip = home.findViewById(R.id.rv_suggetions);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView title = strip.getChildAt(i).findViewById(R.id.txtCatTitle);
            // The background resource decides the mark: the blue capsule gives [title], the yellow
            // one gives the bare title, and anything else gives "?".
            int res = shadowOf(title.getBackground()).getCreatedFromResId();
            s.append(i > 0 ? "," : "").append(res == R.drawable.blue_capsul_shape ? "[" + title.getText() + "]"
                    : res == R.drawable.yellow_capsul_shape ? title.getText() : "?");
            // A '+' is appended when the chip's imgNew view is visible.
            if (strip.getChildAt(i).findViewById(R.id.imgNew).getVisibility() == View.VISIBLE) s.append('+');
        }
        return s.toString();
    }

    private static JokesCursorAdapter.ViewHolder card(HomeActivity home) throws InterruptedException {
        // Waits until row 0 has a bound holder, because findViewHolderForAdapterPosition returns
        // null before layout.
        TestSupport.waitFor(() -> likes(home) != null);
        return (JokesCursorAdapter.ViewHolder) ((RecyclerView) home.findViewById(R.id.rv_feed)).findViewHolderForAdapterPosition(0);
    }

    private static String likes(HomeActivity home) {
        RecyclerView.ViewHolder h = ((RecyclerView) home.findViewById(R.id.rv_feed)).findViewHolderForAdapterPosition(0);
        // Null when row 0 has no holder yet; card() waits on this.
        return h == null ? null : ((JokesCursorAdapter.ViewHolder) h).txtLikes.getText().toString();
    }

    private static String feed(HomeActivity home) {
        RecyclerView rv = home.findViewById(R.id.rv_feed);
        // Returns "none" while the feed is hidden or has no adapter, so waitFor keeps polling.
        if (rv.getVisibility() != View.VISIBLE || rv.getAdapter() == null) return "none";
        JokesCursorAdapter adapter = (JokesCursorAdapter) rv.getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a new holder for each position, so off-screen rows are read too
            // and the views on screen are untouched.
            JokesCursorAdapter.ViewHolder h = adapter.createViewHolder(rv, 0);
            adapter.bindViewHolder(h, i);
            // Keeps only the first word of the joke and the number before " likes". For example,
            // "Time flies..." with "1 likes" gives "Time:1".
            s.append(i > 0 ? "," : "").append(h.txtJoke.getText().toString().split(" ")[0])
                    .append(':').append(h.txtLikes.getText().toString().split(" ")[0]);
        }
        return s.toString();
    }
}
