/*
 * Shows a strip of joke categories above a feed of jokes for the selected category, and the feed
 * is always read from the local SQLite "jokes" table through a cursor. Categories come from a POST
 * to the category endpoint. The raw JSON is cached through Util, so offlineCategoryApiCall can
 * rebuild the strip without network. Both category paths sort by catOrder, take the first category
 * when none is set, and then load jokes. Jokes fetched by callGetJokesAPI are merged into the
 * database on a background AsyncTask, and only after that is the feed rebuilt from a fresh cursor.
 * The shared catId field names the category on screen and is read by the broadcast receiver, the
 * refresh paths and that task.
 */
package com.ixnoza.jokes.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixnoza.jokes.App;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.activity.HomeActivity;
import com.ixnoza.jokes.adapter.CategorySuggetionsAdapter;
import com.ixnoza.jokes.adapter.JokesCursorAdapter;
import com.ixnoza.jokes.api.AppUrls;
import com.ixnoza.jokes.api.GetJokesRequest;
import com.ixnoza.jokes.api.GetJokesResponse;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.db.ApplicationDBHelper;
import com.ixnoza.jokes.model.Category;
import com.ixnoza.jokes.model.Joke;
import com.ixnoza.jokes.utils.AndroidHelper;
import com.ixnoza.jokes.utils.JsonObjectRequestWithHeader;
import com.ixnoza.jokes.utils.Util;
import com.rampo.updatechecker.UpdateChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host context must implement OnFragmentInteractionListener, because onAttach throws
 * otherwise.
 */
public class HomeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * True while the category strip is a single horizontal row and false while it is the five-row
     * staggered grid opened by imgRight. Scrolling the feed down or choosing a category through
     * callJokesCursorAdapter sets it back to true.
     */
    private boolean catToggle = true;

    private OnFragmentInteractionListener mListener;

    private RecyclerView rvSuggetion, rvFeed;
    /**
     * The suggestions adapter gets this same list instance, so the list is cleared and refilled in
     * place and sortCategory then notifies the adapter.
     */
    private ArrayList<Category> categoryArrayList;
    private CategorySuggetionsAdapter categorySuggetionsAdapter;
    private View view;
    private TextView txtNoJokes, imgRight;
    private SwipeRefreshLayout swipeRefreshLayout;
    private JokesCursorAdapter jokesCursorAdapter;
    private ApplicationDBHelper dbHelper;
    /**
     * Category whose jokes are on screen. It is empty until a category list arrives, and then the
     * first sorted category is taken. Every load path sets it, and AddRecord reads it when it
     * finishes.
     */
    private String catId;
    private Util util;

    /**
     * One receiver serves all three registered actions, so the else branch handles only
     * "joke_changed" and re-queries the current category without using the network.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("refresh_category")) {
                categoryApiCall(new JSONObject());
            } else if (intent.getAction().equalsIgnoreCase("joke_refresh")) {
                // A joke refresh is skipped offline, because the feed already reads the local
                // table.
                if (Util.isNetworkAvailable(getActivity())) {
                    callGetJokesAPI(intent.getStringExtra("cat_id"));
                }
            } else {
                swapCursorAdapter(catId);
            }
        }
    };

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);

        dbHelper = new ApplicationDBHelper(getActivity(), "");

        // The same receiver is registered for three filters. The single unregisterReceiver call in
        // onDestroy removes every filter registered for it, so these registrations stay paired
        // with that one call.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("joke_changed"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("refresh_category"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("joke_refresh"));

        txtNoJokes = (TextView) view.findViewById(R.id.txtNoJokes);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setProgressViewOffset(false,
                getResources().getDimensionPixelSize(R.dimen.refresher_offset),
                getResources().getDimensionPixelSize(R.dimen.refresher_offset_end));
        // Holds the cached category response that both category paths read and categoryApiCall
        // writes.
        util = new Util(getActivity());
        imgRight = (TextView) view.findViewById(R.id.imgRight);
        rvSuggetion = (RecyclerView) view.findViewById(R.id.rv_suggetions);
        rvFeed = (RecyclerView) view.findViewById(R.id.rv_feed);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        rvFeed.addItemDecoration(itemDecorator);

        categoryArrayList = new ArrayList<Category>();
        categorySuggetionsAdapter = new CategorySuggetionsAdapter(getActivity(), categoryArrayList, this);
        rvSuggetion.setAdapter(categorySuggetionsAdapter);
        rvSuggetion.setNestedScrollingEnabled(false);

        // Pulling down re-fetches categories, and that in turn re-fetches jokes for catId. Offline
        // nothing will arrive, so the spinner is stopped at once.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Util.isNetworkAvailable(getActivity())) {
                    categoryApiCall(new JSONObject());
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        rvFeed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down collapses an open grid back to one row and hides the activity's
                // FAB, and scrolling up shows the FAB again. A dy of 0 changes nothing.
                if (dy > 0) {
                    if (!catToggle) {
                        catToggle = true;
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        rvSuggetion.setLayoutManager(linearLayoutManager);
                        imgRight.setText(getString(R.string.see_all));
                    }
                    HomeActivity.fab.hide();
                } else if (dy < 0) {
                    HomeActivity.fab.show();
                }
            }
        });

        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the strip between one horizontal row and a five-row horizontal staggered
                // grid, and sets the link text to the action a tap will now take.
                if (catToggle) {
                    catToggle = false;
                    rvSuggetion.setLayoutManager(new StaggeredGridLayoutManager(5, LinearLayoutManager.HORIZONTAL));
                    imgRight.setText(getString(R.string.see_less));
                } else {
                    catToggle = true;
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    rvSuggetion.setLayoutManager(linearLayoutManager);
                    imgRight.setText(getString(R.string.see_all));
                }
            }
        });
        // Online, the cached categories and local jokes are shown first so the screen fills at
        // once, and network results then replace them.
        if (Util.isNetworkAvailable(getActivity())) {
            offlineCategoryApiCall();
            new UpdateChecker(getActivity()).start();
            // This is set after the offline load, which may already have stopped the spinner. It
            // stays visible until a joke load reaches setJokesCursorAdapter or the category error
            // listener stops it.
            swipeRefreshLayout.setRefreshing(true);
            // cat_count limits category downloads; the stored value runs from 0 to 5, and reading
            // a value above 4 resets it to 0. Trace: the first launch stores 0, downloads and
            // stores 1. The next four launches read 1 to 4 and only increment. The sixth reads 5,
            // resets to 0 and downloads. So categories are fetched on one online creation in five,
            // and parseInt throws if the stored value is not numeric.
            int count = 0;
            // this is for auto cat refresh
            if (AndroidHelper.getSharedPreferenceString(getActivity(), "cat_count").equalsIgnoreCase("")) {
                AndroidHelper.addSharedPreference(getActivity(), "cat_count", String.valueOf(count));
            } else {
                count = Integer.parseInt(AndroidHelper.getSharedPreferenceString(getActivity(), "cat_count"));
                if (count > 4) {
                    AndroidHelper.addSharedPreference(getActivity(), "cat_count", String.valueOf(0));
                    count = 0;
                }
            }

            // An empty cache forces a download whatever the counter says, and both branches
            // advance the counter by one.
            if (count == 0 || TextUtils.isEmpty(util.getCategoryResponse())) {
                categoryApiCall(new JSONObject());

                AndroidHelper.addSharedPreference(getActivity(), "cat_count", String.valueOf(count + 1));
            } else {
                AndroidHelper.addSharedPreference(getActivity(), "cat_count", String.valueOf(count + 1));
            }
        } else {
            // Offline, only the cached categories and the local joke table are used.
            offlineCategoryApiCall();
        }

        return view;
    }

    public void onButtonPressed(Uri uri) {

        // mListener is null between onDetach and the next onAttach, and the call is skipped then.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(broadcastReceiver);
        // The category answer goes on to use the activity, which is gone by then.
        App.getRequestQueue(getActivity()).cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the callback makes attach throw a RuntimeException that names the
        // context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Last step of the load paths: it stops the spinner, records catId and builds a new adapter
     * from a fresh cursor, so it works even when no adapter exists yet. A null or empty cursor, or
     * any exception while building, shows the no-jokes text in place of the list.
     */
    public void setJokesCursorAdapter(String catId) {
        try {
            swipeRefreshLayout.setRefreshing(false);
            this.catId = catId;
            Cursor cursor = getSortedCursor(catId);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                jokesCursorAdapter = new JokesCursorAdapter(getActivity(), cursor, this, null);
                jokesCursorAdapter.setHasStableIds(true);
                rvFeed.setAdapter(jokesCursorAdapter);
                txtNoJokes.setVisibility(View.GONE);
                rvFeed.setVisibility(View.VISIBLE);
            } else {
                txtNoJokes.setVisibility(View.VISIBLE);
                rvFeed.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            txtNoJokes.setVisibility(View.VISIBLE);
            rvFeed.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point taking a chosen category. It collapses an open grid to one row. Online, it shows
     * the list area and fetches from the server, and the list is rebuilt once the merge finishes.
     * Offline, it reads the local table directly.
     */
    public void callJokesCursorAdapter(String catId) {

        if (!catToggle) {
            catToggle = true;
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvSuggetion.setLayoutManager(linearLayoutManager);
            imgRight.setText(getString(R.string.see_all));
        }
        this.catId = catId;
        if (AndroidHelper.isNetworkAvailable(getActivity())) {
            txtNoJokes.setVisibility(View.GONE);
            rvFeed.setVisibility(View.VISIBLE);
            callGetJokesAPI(catId);
        } else {
            Cursor cursor = getSortedCursor(catId);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                jokesCursorAdapter = new JokesCursorAdapter(getActivity(), cursor, this, null);
                jokesCursorAdapter.setHasStableIds(true);
                rvFeed.setAdapter(jokesCursorAdapter);
                txtNoJokes.setVisibility(View.GONE);
                rvFeed.setVisibility(View.VISIBLE);
            } else {
                txtNoJokes.setVisibility(View.VISIBLE);
                rvFeed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs jokesCursorAdapter from an earlier load, since it only swaps a new cursor into that
     * adapter. An empty result hides the list, and the adapter keeps its old cursor.
     */
    public void swapCursorAdapter(String catId) {
        this.catId = catId;
        Cursor cursor = getSortedCursor(catId);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            jokesCursorAdapter.swapCursor(cursor);
            txtNoJokes.setVisibility(View.GONE);
            rvFeed.setVisibility(View.VISIBLE);
        } else {
            txtNoJokes.setVisibility(View.VISIBLE);
            rvFeed.setVisibility(View.GONE);
        }
    }

    /**
     * On result true the raw response is cached, the list is rebuilt and sorted, and jokes for
     * catId (or the first category) are fetched online or read locally. On result false the cached
     * categories are used instead. A network error only stops the spinner.
     */
    private void categoryApiCall(JSONObject jsonObject) {
        RequestQueue queue = App.getRequestQueue(getActivity());

        JsonObjectRequestWithHeader jsonObjReq = new JsonObjectRequestWithHeader(Request.Method.POST, AppUrls.GETCATEGORY(), jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("Response", response.toString());
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            if (response.getBoolean("result")) {
                                // The response is cached before parsing, so it stays the offline
                                // copy even if the loop below throws.
                                util.setCategoryResponse(response.toString());

                                // The list is cleared only after a successful result, so a false
                                // result or a network error keeps the current strip.
                                categoryArrayList.clear();
                                for (int i = 0; i < response.getJSONArray("categories").length(); i++) {
                                    JSONObject categoryJson = response.getJSONArray("categories").getJSONObject(i);
                                    // A missing field throws JSONException. That leaves the list
                                    // partly filled and unsorted, and the catch only stops the
                                    // spinner.
                                    categoryArrayList.add(new Category(categoryJson.getString("catId"),
                                            categoryJson.getString("catTitle"), categoryJson.getString("catIconUrl"),
                                            categoryJson.getString("langId"), categoryJson.getString("catOrder")));
                                }
                                sortCategory();
                                if (categoryArrayList.size() > 0) {
                                    // The current category is kept across refreshes; only when
                                    // none is set yet is the lowest catOrder taken.
                                    if (TextUtils.isEmpty(catId)) {
                                        catId = categoryArrayList.get(0).getCatId();
                                    }
                                    if (Util.isNetworkAvailable(getActivity())) {
                                        callGetJokesAPI(catId);
                                    } else {
                                        setJokesCursorAdapter(catId);
                                    }
                                }
                            } else {
                                offlineCategoryApiCall();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Sets a 10 s initial timeout with Volley's default retry count and backoff multiplier. In
        // DefaultRetryPolicy, each retry grows the timeout by timeout times multiplier.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // cancelAll(this) in onDestroy matches requests by this tag.
        jsonObjReq.setTag(this);
        //make the request
        queue.add(jsonObjReq);
    }

    /**
     * Rebuilds the strip from the cached category JSON. With no cache it only shows the no-jokes
     * text. With result false the server's "response" text is toasted and the list stays empty.
     * Otherwise it sorts the list, stops the spinner, takes the first category if none is set,
     * shows local jokes at once and, when online, also fetches fresh ones.
     */
    private void offlineCategoryApiCall() {
        try {
            categoryArrayList.clear();
            if (!TextUtils.isEmpty(util.getCategoryResponse())) {
                JSONObject response = new JSONObject(util.getCategoryResponse());
                Log.e("category offline", response.toString());
                if (response.getBoolean("result")) {
                    for (int i = 0; i < response.getJSONArray("categories").length(); i++) {
                        JSONObject categoryJson = response.getJSONArray("categories").getJSONObject(i);
                        categoryArrayList.add(new Category(categoryJson.getString("catId"),
                                categoryJson.getString("catTitle"), categoryJson.getString("catIconUrl"),
                                categoryJson.getString("langId"), categoryJson.getString("catOrder")));
                    }
                } else {
                    // getString throws when the key is missing, which goes to the catch and shows
                    // the no-jokes text.
                    if (!TextUtils.isEmpty(response.getString("response"))) {
                        Toast.makeText(getActivity(), response.getString("response"), Toast.LENGTH_SHORT).show();
                    }
                }
                sortCategory();
                swipeRefreshLayout.setRefreshing(false);
                if (categoryArrayList.size() > 0) {
                    if (TextUtils.isEmpty(catId)) {
                        catId = categoryArrayList.get(0).getCatId();
                    }
                    // Local jokes are shown before the network call, so the feed is not blank
                    // while the request runs.
                    setJokesCursorAdapter(catId);
                    if (Util.isNetworkAvailable(getActivity())) {
                        callGetJokesAPI(catId);
                    }
                } else {
                    txtNoJokes.setVisibility(View.VISIBLE);
                }
            } else {
                txtNoJokes.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            swipeRefreshLayout.setRefreshing(false);
            txtNoJokes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orders categories by catOrder read as an integer, ascending. Numeric comparison puts "9"
     * before "10", where a string comparison would reverse them. Collections.sort is stable, so
     * equal orders keep the server's sequence. A non-numeric catOrder makes Integer.valueOf throw.
     * The strip is told of the change even when the list is empty, so it shows no stale chips.
     */
    private void sortCategory() {
        if (categoryArrayList.size() > 0) {
            Collections.sort(categoryArrayList, new Comparator<Category>() {
                @Override
                public int compare(Category first,
                                   Category second) {
                    Integer order1 = Integer.valueOf(first.getCatOrder());
                    Integer order2 = Integer.valueOf(second.getCatOrder());
                    return order1.compareTo(order2);
                }
            });
        }
        categorySuggetionsAdapter.notifyDataSetChanged();
    }

    /**
     * Requests page 1 of jokes for cat_id, sorted by upload, descending. catId must be a decimal
     * integer string, because parseInt throws NumberFormatException, which the JSONException catch
     * does not handle. Gson turns the request object into JSON text, and that text is parsed into
     * the JSONObject that Volley sends.
     */
    private void callGetJokesAPI(final String cat_id) {
        // Set before the request, so a joke_changed broadcast and the finishing AddRecord both use
        // this category.
        catId = cat_id;
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        GetJokesRequest getJokesRequest = new GetJokesRequest();
        getJokesRequest.setCatId(Integer.parseInt(catId));
        getJokesRequest.setPageNo(1);
        getJokesRequest.setSortBy("UPLOAD");
        getJokesRequest.setSortDirection("DESC");

        Log.e("joke req", new Gson().toJson(getJokesRequest));

        try {
            JSONObject jsonObject = new JSONObject(new Gson().toJson(getJokesRequest));

            RequestQueue queue = App.getRequestQueue(getActivity());

            JsonObjectRequestWithHeader jsonObjReq = new JsonObjectRequestWithHeader(Request.Method.POST, AppUrls.JOKEREQUEST(), jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A null parse result falls back to the local table. A non-null one is
                            // merged off the main thread, and the list is rebuilt when AddRecord
                            // finishes.
                            GetJokesResponse getJokesResponse = new Gson().fromJson(response.toString(),
                                    GetJokesResponse.class);
                            if (getJokesResponse != null) {
                                Log.e("res", new Gson().toJson(getJokesResponse));
                                new AddRecord(getJokesResponse.getJokes()).execute();
                            } else {
                                setJokesCursorAdapter(cat_id);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The empty view is shown first and then replaced by any jokes already stored
                    // for cat_id, so after a network error the stored jokes are still shown.
                    txtNoJokes.setVisibility(View.VISIBLE);
                    rvFeed.setVisibility(View.GONE);
                    setJokesCursorAdapter(cat_id);
                }
            });
            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjReq.setRetryPolicy(policy);
            //make the request
            queue.add(jsonObjReq);
        } catch (JSONException e) {
            // Reached only when Gson's output cannot be read as a JSONObject; the stored jokes are
            // shown instead.
            e.printStackTrace();
            txtNoJokes.setVisibility(View.VISIBLE);
            rvFeed.setVisibility(View.GONE);
            setJokesCursorAdapter(cat_id);
        }
    }

    /**
     * Writes the fetched jokes into the database on a background thread, then rebuilds the feed on
     * the main thread. It reads the field catId at completion, not the category the request was
     * made for, so if the category changed in the meantime the newer one is shown.
     */
    private class AddRecord extends AsyncTask<String, String, String> {
        private List<Joke> jokes;
        public AddRecord(List<Joke> jokes) {
            this.jokes = jokes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ApplicationDB.get().mergeJokes(jokes);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            setJokesCursorAdapter(catId);
            super.onPostExecute(s);
        }
    }

    /**
     * Returns every column of the jokes whose catId matches case-insensitively, highest jokeId
     * first, with the cursor already on its first row. It returns null for an empty catId or when
     * nothing matches, and closes the empty cursor itself, so callers only have to check for null.
     */
    private Cursor getSortedCursor(String catId) {
        Cursor cursor = null;
        if (!TextUtils.isEmpty(catId)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursorJoke = db.query("jokes", null,
                    "catId COLLATE NOCASE =? ",
                    new String[]{catId}, null, null, "jokeId DESC", null);
            if (cursorJoke != null && cursorJoke.getCount() > 0 && cursorJoke.moveToFirst()) {
                cursor = cursorJoke;
            } else if (cursorJoke != null) {
                cursorJoke.close();
            }
        }
        return cursor;
    }
}
