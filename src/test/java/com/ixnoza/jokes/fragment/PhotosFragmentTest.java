/*
 * Robolectric tests of the photo list on the home screen. Each test builds HomeActivity through
 * home(), which records rv_photos for the helpers, then waits for cards to load. It checks their
 * text and image width, the photos table, and the intents, downloads and toasts that card buttons
 * cause. online() switches the active network off and on, and row() reads a photo's liked flag and
 * like count straight from the photos table. Cards are found by adapter position through the
 * layout manager, so the helpers see only what the fixed screen size lays out.
 */
package com.ixnoza.jokes.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnoza.jokes.R;
import com.ixnoza.jokes.TestSupport;
import com.ixnoza.jokes.activity.FullscreenActivity;
import com.ixnoza.jokes.activity.HomeActivity;
import com.ixnoza.jokes.db.ApplicationDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Fixes the screen at 360 by 640 dp; which positions findViewByPosition can return and how far the
 * scroll steps reach both depend on this size.
 */
@Config(qualifiers = "w360dp-h640dp")
public class PhotosFragmentTest extends TestSupport {
    /**
     * Set by home(); null until a test calls it.
     */
    private RecyclerView rv;
    /**
     * Network info captured on the first online() call, before it can be nulled.
     */
    private NetworkInfo net;
    private ApplicationDBHelper helper;

    @Before
    public void setUp() throws Exception {
        helper = new ApplicationDBHelper(app, "");
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        rv = home.findViewById(R.id.rv_photos);
        return home;
    }

    private View card(int pos) {
        // Null when the card at pos is not laid out, which the waits check for.
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    private String text(int pos, int id) {
        return ((TextView) card(pos).findViewById(id)).getText().toString();
    }

    private int width(ImageView view) {
        // Returns 0 while the image view holds no bitmap, for example before loading finishes.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    private void click(int pos, int id) {
        card(pos).findViewById(id).performClick();
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private String row(String photoId) {
        // Returns "liked/likes", and a SQL NULL prints as "null". It throws if no row matches,
        // since the result of moveToFirst is not checked.
        try (Cursor c = db().rawQuery("SELECT liked, likes FROM photos WHERE photoId = ?", new String[]{photoId})) {
            c.moveToFirst();
            return c.getString(0) + "/" + c.getString(1);
        }
    }

    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (net == null) net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? net : null);
    }

    @Test
    public void listShowsServerPhotosAndLikeShowsServerCount() throws Exception {
        home();
        TestSupport.waitFor(() -> rv.getAdapter() != null && card(1) != null);
        // Three photos are shown; card 1 has no title, so its title view is gone.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Carla", text(0, R.id.txtUname));
        assertEquals("Green field", text(0, R.id.txtTitle));
        assertEquals("0 likes", text(0, R.id.txtLikes));
        assertEquals("Ben", text(1, R.id.txtUname));
        assertEquals(View.GONE, card(1).findViewById(R.id.txtTitle).getVisibility());
        // The loaded image is 96 pixels wide.
        TestSupport.waitFor(() -> width(card(0).findViewById(R.id.imgPhoto)) == 96);

        // Right after the tap, the row still reads liked 0 and likes 0. Once the card shows 1
        // like, the stored count is 1 as well.
        click(0, R.id.imgLike);
        assertEquals("0/0", row("203"));
        TestSupport.waitFor(() -> text(0, R.id.txtLikes).equals("1 likes"));
        assertEquals("0/1", row("203"));
    }

    @Test
    public void emptyOfflineThenRefreshesRefetchAndUnlikeStaysLocal() throws Exception {
        // Offline with an empty table, the list is gone and the no-photos text shows. A
        // photo_refresh broadcast while still offline keeps it that way.
        online(false);
        HomeActivity home = home();
        TestSupport.waitFor(() -> rv.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtNoPhotos).getVisibility());
        app.sendBroadcast(new Intent("photo_refresh"));
        TestSupport.waitFor(() -> true);
        assertEquals(View.GONE, rv.getVisibility());

        // Back online, the same broadcast fills the list.
        online(true);
        app.sendBroadcast(new Intent("photo_refresh"));
        TestSupport.waitFor(() -> rv.getVisibility() == View.VISIBLE && card(0) != null);
        assertEquals(View.GONE, home.findViewById(R.id.txtNoPhotos).getVisibility());
        click(0, R.id.imgLike);
        TestSupport.waitFor(() -> text(0, R.id.txtLikes).equals("1 likes"));
        // Unliking changes only the local row: the liked flag becomes 1 and the count stays at 1.
        click(0, R.id.imgLike);
        assertEquals("1/1", row("203"));

        // Empties the table, then fires the swipe listener directly by reflection. The refresh
        // installs a new adapter and refills three rows, now with a NULL liked flag for 203.
        db().delete("photos", null, null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) rv.getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        RecyclerView.Adapter<?> before = rv.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.waitFor(() -> !swipe.isRefreshing() && rv.getAdapter() != before
                && DatabaseUtils.queryNumEntries(db(), "photos") == 3);
        assertEquals("null/1", row("203"));

        // Scrolling down 300px hides fabPhoto, scrolling up 100px shows it, and scrolling down
        // again hides it.
        rv.scrollBy(0, 300);
        TestSupport.waitFor(() -> true);
        assertEquals(View.GONE, HomeActivity.fabPhoto.getVisibility());
        rv.scrollBy(0, -100);
        TestSupport.waitFor(() -> HomeActivity.fabPhoto.getVisibility() == View.VISIBLE);
        rv.scrollBy(0, 100);
        TestSupport.waitFor(() -> HomeActivity.fabPhoto.getVisibility() != View.VISIBLE);
    }

    @Test
    public void offlineRowsShareWhatsappDownloadAndFullscreen() throws Exception {
        // The image base URL is derived from the server host by replacing the API path with img/.
        String url = server.host().replace("jokes/index.php?r=", "img/");
        // Two local rows: 301 points at missing.png and 302 at photo1.png.
        for (String[] p : new String[][]{{"301", url + "missing.png"}, {"302", url + "photo1.png"}}) {
            ContentValues cv = new ContentValues();
            cv.put("photoId", p[0]);
            cv.put("photoImg", p[1]);
            cv.put("userName", "Ben");
            cv.put("likes", "4");
            db().insert("photos", null, cv);
        }
        online(false);
        HomeActivity home = home();
        // Position 0 shows photo1 (96 wide), so 302 is listed before 301; card 1's spinner is
        // hidden once its load ends.
        TestSupport.waitFor(() -> card(1) != null && width(card(0).findViewById(R.id.imgPhoto)) == 96
                && card(1).findViewById(R.id.pbImg).getVisibility() == View.GONE);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Sharing writes the image to temp.jpeg in external files and shares it through the file
        // provider URI below.
        File shared = new File(app.getExternalFilesDir(null), "temp.jpeg");
        String stream = "content://com.ixnoza.jokes.fileprovider/shared/temp.jpeg";

        click(0, R.id.imgShare);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(stream, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(96, BitmapFactory.decodeFile(shared.getPath()).getWidth());
        // Sharing card 1 overwrites the same file, this time with a 64-pixel-wide bitmap.
        click(1, R.id.imgShare);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(64, BitmapFactory.decodeFile(shared.getPath()).getWidth());

        click(0, R.id.imgWhatsapp);
        Intent whatsapp = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(stream, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // With activity checking on, the unresolvable com.whatsapp intent fails and a toast is
        // shown.
        shadowOf(app).checkActivities(true);
        click(0, R.id.imgWhatsapp);
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());

        // Downloads are queued for card 1 first and card 0 second, so request 1 is photo1.png. Of
        // the two completion broadcasts, only id 1 gives a "Success!" toast.
        click(1, R.id.imgDown);
        click(0, R.id.imgDown);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(url + "photo1.png", shadowOf(shadowOf(dm).getRequest(1)).getUri().toString());
        for (long id = 0; id < 2; id++) {
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            TestSupport.waitFor(() -> true);
            assertEquals(id == 1, ShadowToast.getTextOfLatestToast().startsWith("Success!"));
        }

        // Tapping the photo opens FullscreenActivity with the URL as "photourl", and that activity
        // loads the same 96-wide image.
        click(0, R.id.imgPhoto);
        Intent full = shadowOf(home).getNextStartedActivity();
        assertEquals(url + "photo1.png", full.getStringExtra("photourl"));
        ImageView img = Robolectric.buildActivity(FullscreenActivity.class, full).setup().get().findViewById(R.id.imgFullscreen);
        TestSupport.waitFor(() -> width(img) == 96);
    }
}
