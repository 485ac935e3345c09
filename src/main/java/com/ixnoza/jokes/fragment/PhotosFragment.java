/*
 * Shows a list of photos kept in a local SQLite "photos" table and refreshes that table from a
 * server when a network is available. On view creation or swipe-to-refresh, a POST request for
 * uploads sorted in descending order goes on the Volley queue. A successful response saves a sync
 * timestamp and passes the returned array to a background task that updates or inserts rows, then
 * rebuilds the list from the database. Errors, a false result or no network show whatever the
 * table already holds. A receiver on the host activity refetches on "photo_refresh" and swaps the
 * adapter's cursor on "photo_changed".
 */
package com.ixnoza.jokes.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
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
import com.google.gson.Gson;
import com.ixnoza.jokes.App;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.activity.HomeActivity;
import com.ixnoza.jokes.adapter.PhotosCursorAdapter;
import com.ixnoza.jokes.api.AppUrls;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.db.ApplicationDBHelper;
import com.ixnoza.jokes.model.Photo;
import com.ixnoza.jokes.utils.JsonObjectRequestWithHeader;
import com.ixnoza.jokes.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosFragment extends Fragment {
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  /**
   * Key under which Util.setData stores the time of the last successful fetch.
   */
  public static final String PHOTO_SYNC_TS = "photo_sync_ts";
  private String mParam1;
  private String mParam2;
  private OnFragmentInteractionListener mListener;

  private PhotosCursorAdapter photoAdapter;
  private SQLiteOpenHelper dbHelper;
  private AsyncTask<String, String, String> addRecord;
  private Util util;
  private TextView txtNoPhotos;
  /**
   * cloudIdList is created once in init and appended to on every fetch, so it accumulates the ids
   * of every photo received across refreshes.
   */
  private ArrayList<String> dbIdList, cloudIdList;
  private SwipeRefreshLayout swipeRefreshLayout;
  private RecyclerView rvPhotos;
  private View view;

  public PhotosFragment() {
    // Required empty public constructor
  }

  /**
   * Stores both strings in the arguments bundle, and onCreate reads them back.
   */
  public static PhotosFragment newInstance(String param1, String param2) {
    PhotosFragment fragment = new PhotosFragment();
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
    // view must be assigned before init, because init looks up every child widget on it.
    view = inflater.inflate(R.layout.fragment_photo, container, false);
    dbHelper = new ApplicationDBHelper(getActivity(), "");
    // Both filters point at the same receiver object, so the single unregister call in onDestroy
    // removes it for both actions.
    getActivity().registerReceiver(broadcastReceiver, new IntentFilter("photo_changed"));
    getActivity().registerReceiver(broadcastReceiver, new IntentFilter("photo_refresh"));
    // init has to run before the two listeners below are attached, since it assigns
    // swipeRefreshLayout and rvPhotos.
    init();
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        if(Util.isNetworkAvailable(getActivity())){
          createJsonobjectForPhoto();
        }else {
          setPhotoCursorAdapter();
        }
      }
    });
    rvPhotos.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A positive dy means the list is moving toward later items, so the button hides. A
        // negative dy shows it again. The visibility checks keep repeated scroll events from
        // calling hide or show every time.
        if (dy > 0 && HomeActivity.fabPhoto.getVisibility() == View.VISIBLE) {
          HomeActivity.fabPhoto.hide();
        } else if (dy < 0 && HomeActivity.fabPhoto.getVisibility() != View.VISIBLE) {
          HomeActivity.fabPhoto.show();
        }
      }
    });

    // First load follows the same rule as swipe-to-refresh: fetch when online, otherwise show only
    // local rows.
    if (Util.isNetworkAvailable(getActivity())) {
      createJsonobjectForPhoto();
    } else {
      setPhotoCursorAdapter();
    }
    return view;
  }

  private void init() {
    txtNoPhotos = (TextView) view.findViewById(R.id.txtNoPhotos);
    util = new Util(getActivity());
    cloudIdList = new ArrayList<>();
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    rvPhotos = (RecyclerView) view.findViewById(R.id.rv_photos);
    DividerItemDecoration itemDecorator =
        new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
    itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
    rvPhotos.addItemDecoration(itemDecorator);
  }

  @Override public void onDestroy() {
    // Unregisters on the activity because registration was made there rather than on the fragment.
    getActivity().unregisterReceiver(broadcastReceiver);
    super.onDestroy();
  }

  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  /**
   * The host must implement the listener; any other context throws immediately, so the fragment
   * cannot attach to such an activity.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }

  BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // Only the two registered actions arrive here, so every action other than "photo_refresh"
      // means "photo_changed" and only reloads the cursor without a network call.
      if (intent.getAction().equalsIgnoreCase("photo_refresh")) {
        if (Util.isNetworkAvailable(getActivity())) {
          try {
            swipeRefreshLayout.setRefreshing(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sortBy", "UPLOAD");
            jsonObject.put("sortDirection", "DESC");
            Log.v("JsonObject", jsonObject.toString());
            photoApiCall(jsonObject);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      } else
        swapCursorAdapter();
    }
  };


  /**
   * Turns the refresh spinner on before queuing the request. The response, error and exception
   * paths each turn it off again.
   */
  public void createJsonobjectForPhoto() {
    try {
      swipeRefreshLayout.setRefreshing(true);
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("sortBy", "UPLOAD");
      jsonObject.put("sortDirection", "DESC");
      Log.v("JsonObject", jsonObject.toString());
      photoApiCall(jsonObject);
    } catch (Exception e) {
      e.printStackTrace();
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * The request is asynchronous. The listeners below run later on the main thread and always end
   * by rebuilding the list, either directly or through AddRecord.
   */
  public void photoApiCall(JSONObject jsonObject) {
    RequestQueue queue = App.getRequestQueue(getActivity());
    JsonObjectRequestWithHeader jsonObjReq =
        new JsonObjectRequestWithHeader(Request.Method.POST, AppUrls.PHOTOREQUEST(), jsonObject,
            new Response.Listener<JSONObject>() {
              @Override public void onResponse(JSONObject response) {
                Log.e("Response", response.toString());
                swipeRefreshLayout.setRefreshing(false);
                try {
                  // getBoolean throws when "result" is absent; the catch below then falls back to
                  // the local list.
                  if (response.getBoolean("result")) {
                    txtNoPhotos.setVisibility(View.GONE);
                    // The timestamp is written when the response arrives, before AddRecord has
                    // stored any rows.
                    util.setData(PHOTO_SYNC_TS, Util.getDateTime());
                    addRecord = new AddRecord(response.getJSONArray("photos")).execute();
                  } else {
                    // Shows the server's message only when it is non-empty. A missing "response"
                    // key throws and is handled by the same catch.
                    if (!TextUtils.isEmpty(response.getString("response"))) {
                      Toast.makeText(getActivity(), response.getString("response"),
                          Toast.LENGTH_SHORT).show();
                    }
                    setPhotoCursorAdapter();
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  setPhotoCursorAdapter();
                }
              }
            }, new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError volleyError) {
            volleyError.printStackTrace();
            setPhotoCursorAdapter();
          }
        });

    // Each attempt may wait 10,000 ms. Volley's default retry count and backoff multiplier control
    // how many further attempts are made.
    int socketTimeout = 10000;
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    jsonObjReq.setRetryPolicy(policy);
    queue.add(jsonObjReq);
  }

  private class AddRecord extends AsyncTask<String, String, String> {
    private JSONArray jsonArray;

    public AddRecord(JSONArray jsonArray) {
      this.jsonArray = jsonArray;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    /**
     * Reads the stored photoId values once, then checks each array item against that snapshot.
     * Items are parsed with Gson into Photo.
     */
    @Override protected String doInBackground(String... params) {
      try {
        ArrayList<String> dbIdList = ApplicationDB.get().getDBIdList("photos", "photoId");
        if (jsonArray != null && jsonArray.length() > 0) {
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Photo photo = new Gson().fromJson(jsonObject.toString(), Photo.class);
            // The id added here comes from getId, while the match test below uses getPhotoId.
            cloudIdList.add(String.valueOf(photo.getId()));
            // A known photoId only has likes and title rewritten, so every other stored column for
            // that row stays as it was.
            if (dbIdList.contains(photo.getPhotoId())) {
              ContentValues contentValues = new ContentValues();
              contentValues.put("likes", photo.getLikes());
              contentValues.put("title", photo.getTitle());
              Log.e("photo", "update");
              ApplicationDB.get().updatePhoto(contentValues, photo.getPhotoId());
            } else {
              addRecord(photo);
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // The returned string is ignored; onPostExecute only rebuilds the list.
      return "";
    }

    /**
     * Runs on the UI thread after all writes finish, so the rebuilt cursor includes every update
     * and insert.
     */
    @Override protected void onPostExecute(String s) {
      setPhotoCursorAdapter();
      swipeRefreshLayout.setRefreshing(false);
      super.onPostExecute(s);
    }
  }

  private void addRecord(Photo photo) {
    // Liked and shared are set to null before the insert, so new rows never take those values from
    // the server object.
    photo.setLiked(null);
    photo.setShared(null);
    ApplicationDB.get().insertPhotoRecord(photo);
  }

  /**
   * Method to set cursor photoAdapter.
   */
  public void setPhotoCursorAdapter() {
    try {
      swipeRefreshLayout.setRefreshing(false);
      // getSortedCursor already turns an empty result into null, so in practice the count and
      // moveToFirst checks below pass for any non-null cursor.
      Cursor cursor = getSortedCursor();
      if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
        // A fresh adapter replaces any earlier one on every call. The fragment itself is handed to
        // the adapter.
        photoAdapter = new PhotosCursorAdapter(getActivity(), cursor, this);
        photoAdapter.setHasStableIds(true);
        rvPhotos.setAdapter(photoAdapter);
        txtNoPhotos.setVisibility(View.GONE);
        rvPhotos.setVisibility(View.VISIBLE);
      } else {
        txtNoPhotos.setVisibility(View.VISIBLE);
        rvPhotos.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Used for "photo_changed". It keeps the existing adapter and hands it a new cursor rather than
   * building a new adapter.
   */
  public void swapCursorAdapter() {
    // No adapter yet (nothing was shown before), so build it instead of swapping
    if (photoAdapter == null) {
      setPhotoCursorAdapter();
      return;
    }
    Cursor cursor = getSortedCursor();
    // When the table is empty, the adapter keeps its old cursor; only the visibility of the list
    // and the empty text change.
    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
      photoAdapter.swapCursor(cursor);
      txtNoPhotos.setVisibility(View.GONE);
      rvPhotos.setVisibility(View.VISIBLE);
    } else {
      txtNoPhotos.setVisibility(View.VISIBLE);
      rvPhotos.setVisibility(View.GONE);
    }
  }

  private Cursor getSortedCursor() {
    // Recreates the helper if it is still null, so this works even when called before onCreateView
    // has assigned it.
    if (dbHelper == null) dbHelper = new ApplicationDBHelper(getActivity(), "");
    SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
    // Selects all columns of all rows in descending photoId order.
    Cursor cursor =
        sqLiteDatabase.query("photos", null, null, null, null, null,
            "photoId DESC", null);
    // An empty or unreadable cursor is closed and replaced by null. Callers therefore get either
    // null or a cursor already positioned on its first row.
    if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
      if (cursor != null) cursor.close();
      cursor = null;
    }
    return cursor;
  }
}
