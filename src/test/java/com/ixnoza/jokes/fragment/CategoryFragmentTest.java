/*
 * Tests the Categories tab: grid titles from the server, from a cached category response, or none
 * when offline; opening a category's joke list; and when the grid refetches instead of using the
 * cache. open() destroys any previous home, optionally seeds the cached response through Util and
 * the "cat_count" shared preference, builds a new HomeActivity and keeps the CategoryFragment's
 * view. titles() reads the titles of the grid's laid-out children.
 */
package com.ixnoza.jokes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.TestSupport;
import com.ixnoza.jokes.activity.HomeActivity;
import com.ixnoza.jokes.activity.JokeListActivity;
import com.ixnoza.jokes.api.AppUrls;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.model.Joke;
import com.ixnoza.jokes.utils.AndroidHelper;
import com.ixnoza.jokes.utils.Util;
import com.like.LikeButton;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryFragmentTest extends TestSupport {
    /**
     * SERVER lists the server's three category titles in grid order; OLD is a cached response with
     * one category, "Old", whose catId is 3.
     */
    private static final List<String> SERVER = Arrays.asList("Puns", "School", "Animals");
    private static final String OLD = "{\"result\":true,\"categories\":[{\"catId\":\"3\",\"catTitle\":\"Old\","
            + "\"catIconUrl\":\"\",\"langId\":\"1\",\"catOrder\":\"1\"}]}";
    private ActivityController<HomeActivity> home;
    private View tab;

    @Test
    public void gridOpensCategoryJokesAndLikeRefreshesThem() throws Exception {
        open(null, null);
        RecyclerView grid = tab.findViewById(R.id.rv_suggetions);
        TestSupport.waitFor(() -> titles().equals(SERVER));
        assertEquals(View.GONE, tab.findViewById(R.id.txtNoJokes).getVisibility());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The second cell, "School", opens a JokeListActivity titled with it that lists three
        // jokes, and liking the first one goes to the server until its count reads 3.
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        JokeListActivity list = Robolectric.buildActivity(JokeListActivity.class, intent).setup().get();
        assertEquals("School", list.getSupportActionBar().getTitle());
        RecyclerView feed = list.findViewById(R.id.rv_feed);
        TestSupport.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3);
        assertEquals("What is a teacher's favourite nation? Expla-nation.", text(feed, R.id.txtJoke));
        feed.getChildAt(0).findViewById(R.id.imgLike).performClick();
        TestSupport.waitFor(() -> "3 likes".equals(text(feed, R.id.txtLikes)));
        assertTrue(((LikeButton) feed.getChildAt(0).findViewById(R.id.imgLike)).isLiked());
    }

    @Test
    public void gridFetchesWhenDueOrAskedAndKeepsCacheOnFalse() throws Exception {
        // With no cache the grid fetches from the server even though a count is stored.
        open(null, "2");
        TestSupport.waitFor(() -> titles().equals(SERVER));

        // With OLD cached and the count seeded at "2", the grid shows the cache and the stored
        // count reads "4" afterwards; seeded with "4", the last open fetches instead and leaves
        // "1".
        open(OLD, "2");
        RecyclerView feed = home.get().findViewById(R.id.rv_feed);
        TestSupport.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Old"), titles());
        assertEquals("4", AndroidHelper.getSharedPreferenceString(app, "cat_count"));
        // A throwaway server answers every path with result false, so the refresh triggered below
        // fails while the grid and the cached response stay unchanged and the spinner is cleared.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"result\":false,\"response\":\"down\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        AppUrls.HOST = "http://127.0.0.1:" + failing.getAddress().getPort() + "/?r=";
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        // The refresh_category broadcast makes the open tab fetch again.
        app.sendBroadcast(new Intent("refresh_category"));
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        failing.stop(0);
        assertEquals(Arrays.asList("Old"), titles());
        assertEquals(OLD, new Util(app).getCategoryResponse());
        AppUrls.HOST = server.host();
        // SwipeRefreshLayout exposes no getter for its listener, so reflection reads it, and
        // calling onRefresh mimics a swipe that, with the real host restored, brings back the
        // server titles.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.waitFor(() -> titles().equals(SERVER));

        open(OLD, "4");
        TestSupport.waitFor(() -> titles().equals(SERVER));
        assertEquals("1", AndroidHelper.getSharedPreferenceString(app, "cat_count"));
    }

    @Test
    public void offlineGridComesFromCacheAndJokesFromTable() throws Exception {
        // With no network and no cache the grid stays empty and the no-jokes text shows; a joke
        // stored with cat_id 3 then appears when the cached "Old" category, catId 3, is opened
        // offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(null, null);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txtNoJokes).getVisibility());
        ApplicationDB.get().insertJokeRecord(new Gson().fromJson("{\"jokeId\":\"7\",\"cat_id\":\"3\",\"joke\":\"Kept\","
                + "\"userName\":\"Ben\",\"likes\":\"1\"}", Joke.class));
        open(OLD, null);
        assertEquals(View.GONE, tab.findViewById(R.id.txtNoJokes).getVisibility());
        assertEquals(Arrays.asList("Old"), titles());
        ((RecyclerView) tab.findViewById(R.id.rv_suggetions)).getChildAt(0).performClick();
        JokeListActivity list = Robolectric.buildActivity(JokeListActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        RecyclerView feed = list.findViewById(R.id.rv_feed);
        TestSupport.waitFor(() -> feed.getChildCount() == 1);
        assertEquals("Kept", text(feed, R.id.txtJoke));
    }

    private void open(String cache, String count) throws Exception {
        // The previous home is destroyed first, so its fragment view and receivers are not the
        // ones found or triggered afterwards.
        if (home != null) home.pause().stop().destroy();
        if (cache != null) new Util(app).setCategoryResponse(cache);
        if (count != null) AndroidHelper.addSharedPreference(app, "cat_count", count);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryFragment) tab = f.getView();
        }
        // One idle lets the fragment's first load or cache read show in the grid before the caller
        // checks it.
        TestSupport.waitFor(() -> true);
    }

    private List<String> titles() {
        RecyclerView grid = tab.findViewById(R.id.rv_suggetions);
        List<String> titles = new ArrayList<>();
        // Only the laid-out cells are read, so the list can be shorter than the adapter.
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtCatTitle)).getText().toString());
        }
        return titles;
    }

    private static String text(RecyclerView feed, int id) {
        return ((TextView) feed.getChildAt(0).findViewById(id)).getText().toString();
    }
}
