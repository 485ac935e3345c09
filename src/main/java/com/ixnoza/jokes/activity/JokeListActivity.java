package com.ixnoza.jokes.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixnoza.jokes.App;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.adapter.JokesCursorAdapter;
import com.ixnoza.jokes.api.AppUrls;
import com.ixnoza.jokes.api.GetJokesRequest;
import com.ixnoza.jokes.api.GetJokesResponse;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.db.ApplicationDBHelper;
import com.ixnoza.jokes.utils.JsonObjectRequestWithHeader;
import com.ixnoza.jokes.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One category's jokes, newest first. Online, the category is fetched and merged into the jokes
 * table first, as on the home screen; offline, the table is shown as it is.
 */
public class JokeListActivity extends BaseActivity {
    public static final String CAT_ID = "catId";
    public static final String CAT_TITLE = "catTitle";

    private String catId;
    private ApplicationDBHelper dbHelper;
    private RecyclerView rvFeed;
    private TextView txtNoJokes;
    private JokesCursorAdapter jokesCursorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joke_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(CAT_TITLE));
        catId = getIntent().getStringExtra(CAT_ID);
        dbHelper = new ApplicationDBHelper(this, "");
        rvFeed = (RecyclerView) findViewById(R.id.rv_feed);
        txtNoJokes = (TextView) findViewById(R.id.txtNoJokes);

        swapCursorAdapter();
        if (Util.isNetworkAvailable(this)) {
            callGetJokesAPI();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-reads this category from the jokes table.
     */
    public void swapCursorAdapter() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("jokes", null, "catId COLLATE NOCASE =? ",
                new String[]{catId}, null, null, "jokeId DESC", null);
        if (cursor.getCount() > 0) {
            if (jokesCursorAdapter == null) {
                jokesCursorAdapter = new JokesCursorAdapter(this, cursor, null, this);
                jokesCursorAdapter.setHasStableIds(true);
                rvFeed.setAdapter(jokesCursorAdapter);
            } else {
                jokesCursorAdapter.swapCursor(cursor);
            }
            txtNoJokes.setVisibility(View.GONE);
            rvFeed.setVisibility(View.VISIBLE);
        } else {
            cursor.close();
            txtNoJokes.setVisibility(View.VISIBLE);
            rvFeed.setVisibility(View.GONE);
        }
    }

    private void callGetJokesAPI() {
        GetJokesRequest getJokesRequest = new GetJokesRequest();
        getJokesRequest.setCatId(Integer.parseInt(catId));
        getJokesRequest.setPageNo(1);
        getJokesRequest.setSortBy("UPLOAD");
        getJokesRequest.setSortDirection("DESC");
        try {
            JsonObjectRequestWithHeader jsonObjReq = new JsonObjectRequestWithHeader(Request.Method.POST,
                    AppUrls.JOKEREQUEST(), new JSONObject(new Gson().toJson(getJokesRequest)),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            GetJokesResponse getJokesResponse = new Gson().fromJson(response.toString(),
                                    GetJokesResponse.class);
                            if (getJokesResponse != null) {
                                ApplicationDB.get().mergeJokes(getJokesResponse.getJokes());
                            }
                            swapCursorAdapter();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            App.getRequestQueue(this).add(jsonObjReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
