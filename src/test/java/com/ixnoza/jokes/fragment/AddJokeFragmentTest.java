/*
 * Tests the add-joke panel that HomeActivity's static fab opens in addJokeContainer. It covers
 * posting a joke that then heads the feed, the empty-text toast, the need for a stored user and a
 * network, the server's error message, and closing the panel, including closing it while a post is
 * in flight. open() optionally stores user details, builds home, waits for the feed, taps the fab,
 * and keeps the panel view and its text field in fields that each test then uses.
 */
package com.ixnoza.jokes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Profile;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.TestSupport;
import com.ixnoza.jokes.activity.HomeActivity;
import com.ixnoza.jokes.model.UserData;
import com.ixnoza.jokes.utils.ApplicationPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddJokeFragmentTest extends TestSupport {
    private HomeActivity home;
    private View panel;
    private EditText text;

    @Test
    public void addButtonPostsJokeThatShowsInFeed() throws Exception {
        // Everything from "jokes/" on in the host is replaced by an image path on the same server;
        // image loader memory cache keys begin with the image URI, so a key with this prefix means
        // the avatar was loaded.
        String picture = server.host().replaceAll("jokes/.*", "img/user2.png");
        Profile.setCurrentProfile(new Profile("2", "Ben", Uri.parse(picture)));
        open(true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.addJokeContainer).getVisibility());
        assertTrue(HomeActivity.fab.isOrWillBeHidden());
        assertEquals("Ben", ((TextView) panel.findViewById(R.id.txtUname)).getText().toString());
        TestSupport.waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(key -> key.startsWith(picture)));
        Spinner spinner = panel.findViewById(R.id.spinnerCat);
        // The spinner holds the server's three categories, and the third is picked before sending.
        assertEquals(3, spinner.getCount());
        spinner.setSelection(2);
        text.setText("Why did the ruler sleep? It was a long day.");
        panel.findViewById(R.id.fabSend).performClick();
        // The text field is cleared only after a successful answer, so an empty field marks the
        // post as done.
        TestSupport.waitFor(() -> text.length() == 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your joke was added", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        RecyclerView feed = home.findViewById(R.id.rv_feed);
        TestSupport.waitFor(() -> feed.getChildCount() > 0 && "Why did the ruler sleep? It was a long day."
                .equals(((TextView) feed.getChildAt(0).findViewById(R.id.txtJoke)).getText().toString()));
        assertEquals("Ben", ((TextView) feed.getChildAt(0).findViewById(R.id.txtUname)).getText().toString());
        assertEquals(4, feed.getAdapter().getItemCount());
    }

    @Test
    public void emptyTextSendsNothing() throws Exception {
        open(true);
        panel.findViewById(R.id.fabSend).performClick();
        assertEquals("Write here", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sendNeedsUserAndNetworkAndToastsServerMessage() throws Exception {
        // Signed out, the panel shows no user name and tapping send produces neither a dialog nor
        // a toast, even after the looper is idled.
        open(false);
        assertEquals("", ((TextView) panel.findViewById(R.id.txtUname)).getText().toString());
        text.setText("Knock knock.");
        panel.findViewById(R.id.fabSend).performClick();
        TestSupport.waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        ApplicationPreferences.get().setUserDetails(new UserData("2", "Ben", "ben@example.com"));
        // Whitespace passes the local empty-text check and reaches the server, whose error message
        // is toasted while the text is kept.
        text.setText("   ");
        panel.findViewById(R.id.fabSend).performClick();
        TestSupport.waitFor(() -> "Joke text is missing".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("   ", text.getText().toString());

        // With no active network the send is refused at once and the toast appears without idling
        // the looper.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        text.setText("Knock knock.");
        panel.findViewById(R.id.fabSend).performClick();
        assertEquals("No internet available", ShadowToast.getTextOfLatestToast());

        // Closing clears the text, hides the container, removes the fragment and brings the fab
        // back, all after one idle.
        panel.findViewById(R.id.imgClose).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals("", text.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.addJokeContainer).getVisibility());
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.addJokeContainer));
        assertTrue(!HomeActivity.fab.isOrWillBeHidden());
    }

    @Test
    public void closingThePanelBeforeTheAnswerIsSafe() throws Exception {
        open(true);
        text.setText("Knock knock.");
        // Send and close happen back to back, so the server's answer arrives after the fragment is
        // removed; the sleep lets the request finish and the idle delivers its callback, which
        // must not throw or bring the fragment back.
        panel.findViewById(R.id.fabSend).performClick();
        panel.findViewById(R.id.imgClose).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.addJokeContainer));
    }

    private void open(boolean signedIn) throws Exception {
        if (signedIn) ApplicationPreferences.get().setUserDetails(new UserData("2", "Ben", "ben@example.com"));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.rv_feed);
        // The feed having jokes is taken as home being ready before the fab is tapped.
        TestSupport.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        HomeActivity.fab.performClick();
        // The panel fragment is added by a pending transaction, so the looper must run before it
        // can be found.
        TestSupport.waitFor(() -> true);
        panel = home.getSupportFragmentManager().findFragmentById(R.id.addJokeContainer).getView();
        text = panel.findViewById(R.id.edtJoke);
    }
}
