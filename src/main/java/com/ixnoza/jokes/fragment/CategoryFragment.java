/*
 * Shows the joke categories as a four-column grid, filled from a cached server response and
 * refreshed over the network. onCreateView builds the grid, first draws the cached JSON through
 * offlineCategoryApiCall, then uses the stored "cat_count" counter to decide whether to call
 * categoryApiCall as well. A successful network response replaces the cache held by Util and
 * rebuilds the list; both loaders end in sortCategory, which reorders the shared list and notifies
 * the adapter. Pull-to-refresh and a "refresh_category" broadcast also trigger a network reload.
 * The receiver is registered in onCreateView and unregistered in onDestroy, and the host activity
 * must implement OnFragmentInteractionListener.
 */
package com.ixnoza.jokes.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.ixnoza.jokes.App;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.adapter.CategoryAdapter;
import com.ixnoza.jokes.api.AppUrls;
import com.ixnoza.jokes.model.Category;
import com.ixnoza.jokes.utils.AndroidHelper;
import com.ixnoza.jokes.utils.JsonObjectRequestWithHeader;
import com.ixnoza.jokes.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TextView txtNoJokes;
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Util util;
    /**
     * This one list instance is shared with categoryAdapter, so both loaders clear and refill it
     * in place; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<Category> categoryArrayList;
    private CategoryAdapter categoryAdapter;
    private RecyclerView rvSuggetion;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public CategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both values in the arguments Bundle rather than in fields, so they come back through
     * getArguments() in onCreate when the system recreates the fragment.
     */
    public static CategoryFragment newInstance(String param1, String param2) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category, container, false);
        // Paired with unregisterReceiver in onDestroy; the receiver stays active for that whole
        // span, even while the view is off screen.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("refresh_category"));
        txtNoJokes = (TextView) view.findViewById(R.id.txtNoJokes);
        // SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setProgressViewOffset(false, getResources()
                        .getDimensionPixelSize(R.dimen.refresher_offset),
                getResources()
                        .getDimensionPixelSize(R.dimen.refresher_offset_end));
        util = new Util(getActivity());
        rvSuggetion = (RecyclerView) view.findViewById(R.id.rv_suggetions);
        categoryArrayList = new ArrayList<>();
        categoryAdapter = new CategoryAdapter(getActivity(), categoryArrayList);
        rvSuggetion.setAdapter(categoryAdapter);
        rvSuggetion.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Without a network the spinner is switched off at once, because no request will finish to
        // stop it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Refresh category data
                if (Util.isNetworkAvailable(getActivity())) {
                    categoryApiCall(new JSONObject());
                } else
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
        // With a network the spinner is turned on and cached data is drawn first, so the grid is
        // not empty while a request may be running.
        if (Util.isNetworkAvailable(getActivity())) {
            swipeRefreshLayout.setRefreshing(true);
            offlineCategoryApiCall();
            // cat_count counts how often this view is opened online, to fetch from the server only
            // on some opens. Trace: empty value is stored as 0, so it fetches and stores 1; opens
            // that read 1 to 4 only increment; an open that reads 5 resets to 0, fetches and
            // stores 1. Thus opens 1, 6, 11 and so on hit the server.
            int count = 0;
            if (AndroidHelper.getSharedPreferenceString(getActivity(), "cat_count")
                    .equalsIgnoreCase("")) {
                AndroidHelper.addSharedPreference(getActivity(), "cat_count", String.valueOf(count));
            } else {
                // Integer.parseInt relies on the preference only ever being written by this method
                // as a decimal number.
                count = Integer.parseInt(AndroidHelper.getSharedPreferenceString(getActivity(),
                        "cat_count"));
                if (count > 4) {
                    AndroidHelper.addSharedPreference(getActivity(), "cat_count",
                            String.valueOf(0));
                    count = 0;
                }
            }
            // An empty cache forces a fetch whatever the counter says, since there is nothing else
            // to show.
            if (count == 0 || TextUtils.isEmpty(util.getCategoryResponse())) {
                categoryApiCall(new JSONObject());
                AndroidHelper.addSharedPreference(getActivity(), "cat_count",
                        String.valueOf(count + 1));
            } else {
                AndroidHelper.addSharedPreference(getActivity(), "cat_count",
                        String.valueOf(count + 1));
            }
        } else {
            // Offline only the cached response can be drawn; with no cache the empty-state text is
            // shown.
            offlineCategoryApiCall();
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    /**
     * Lets any other component force a server reload by broadcasting the "refresh_category" action
     * while this fragment's view exists.
     */
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("refresh_category")){
                categoryApiCall(new JSONObject());
            }

        }
    };

    @Override
    public void onDestroy() {
        // Must match the registration in onCreateView; getActivity() is still attached here
        // because onDestroy runs before onDetach.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails fast with a
        // RuntimeException when attached.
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
        // Dropping the reference stops onButtonPressed from calling a detached activity.
        mListener = null;
    }

    /**
     * Posts the given JSON body (every caller here passes an empty object) to the category URL.
     * When "result" is true the raw response becomes the new cache and the list is rebuilt from
     * its "categories" array; when false the cached data is reloaded instead. A network error only
     * stops the spinner and leaves the current list unchanged.
     */
    private void categoryApiCall(JSONObject jsonObject) {
        RequestQueue requestQueue = App.getRequestQueue(getActivity());
        JsonObjectRequestWithHeader categoryRequest = new JsonObjectRequestWithHeader
                (Request.Method.POST, AppUrls.GETCATEGORY(), jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e("Response", response.toString());
                                swipeRefreshLayout.setRefreshing(false);
                                try {
                                    if (response.getBoolean("result")) {
                                        // The cache is written before parsing, so if an entry
                                        // later throws JSONException the new response is already
                                        // cached while the list holds only the entries before it.
                                        util.setCategoryResponse(response.toString());
                                        categoryArrayList.clear();
                                        for (int i = 0; i < response.getJSONArray("categories")
                                                .length(); i++) {

                                            JSONObject categoryJson = response.getJSONArray("categories")
                                                    .getJSONObject(i);
                                            // Every entry must have all five fields as strings; a
                                            // missing one throws JSONException and ends the loop
                                            // at that entry.
                                            categoryArrayList.add(new Category(categoryJson
                                                    .getString("catId"), categoryJson
                                                    .getString("catTitle"), categoryJson
                                                    .getString("catIconUrl"), categoryJson
                                                    .getString("langId"), categoryJson
                                                    .getString("catOrder")));
                                        }
                                        sortCategory();
                                        if (categoryArrayList.size() > 0) {
                                            txtNoJokes.setVisibility(View.GONE);
                                        }

                                    } else {
                                        offlineCategoryApiCall();
                                    }
                                    swipeRefreshLayout.setRefreshing(false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
        // Each attempt waits 10000 ms before timing out, with Volley's default retry count and
        // backoff multiplier applied on top.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        categoryRequest.setRetryPolicy(policy);
        requestQueue.add(categoryRequest);
    }

    /**
     * Rebuilds the list from the cached response string without any network access. A "result" of
     * false shows the server's "response" text as a toast. No cache, an empty list or malformed
     * JSON all end with the empty-state text visible.
     */
    private void offlineCategoryApiCall() {
        try {
            categoryArrayList.clear();
            if (!TextUtils.isEmpty(util.getCategoryResponse())) {
                // A corrupt cached string throws here and is handled by the catch below, which
                // hides the spinner and shows the empty-state text.
                JSONObject response = new JSONObject(util.getCategoryResponse());
                Log.e("category offline", response.toString());
                if (response.getBoolean("result")) {
                    for (int i = 0; i < response.getJSONArray("categories")
                            .length(); i++) {

                        JSONObject categoryJson = response.getJSONArray("categories")
                                .getJSONObject(i);
                        categoryArrayList.add(new Category(categoryJson.getString
                                ("catId"), categoryJson.getString("catTitle"), categoryJson
                                .getString("catIconUrl"), categoryJson.getString("langId"),
                                categoryJson.getString("catOrder")));
                    }
                } else {
                    // getString throws JSONException if "response" is absent, which sends control
                    // to the same catch block.
                    if (!TextUtils.isEmpty(response.getString("response"))) {
                        Toast.makeText(getActivity(), response.getString("response"),
                                Toast.LENGTH_SHORT).show();
                    }

                }
                sortCategory();
                swipeRefreshLayout.setRefreshing(false);
                if (categoryArrayList.size() <= 0) {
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
     * Sorts by catOrder as a number, ascending. For example "2", "10", "9" becomes 2, 9, 10, not
     * the string order "10", "2", "9". The adapter is notified even when the list is empty, so a
     * cleared list shows no stale items.
     */
    private void sortCategory() {
        if (categoryArrayList.size() > 0) {
            Collections.sort(categoryArrayList, (new Comparator<Category>() {
                @Override
                public int compare(Category category, Category category2) {
                    // catOrder must be a decimal integer string; otherwise Integer.valueOf throws
                    // NumberFormatException, which the JSONException handlers in the callers do
                    // not catch.
                    Integer order1 = Integer.valueOf(category.getCatOrder());
                    Integer order2 = Integer.valueOf(category2.getCatOrder());
                    return order1.compareTo(order2);
                }
            }));
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the host activity; onAttach enforces it and onButtonPressed forwards URIs
     * through it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
