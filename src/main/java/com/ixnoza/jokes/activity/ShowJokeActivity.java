/*
 * Shows one joke passed in as JSON through the launching intent: the author's name and avatar, the
 * text and the like count, with a banner ad. A floating button appears only when the text is
 * taller than its scroll view. The button jumps between the top and bottom of the text, while a
 * scroll listener rotates it and keeps the shared isRotate flag in step. Liking writes the local
 * jokes row and then posts to the like endpoint, whose reply updates the stored count, the label
 * and sends a "joke_changed" broadcast; unliking only changes the local row and broadcasts.
 */
package com.ixnoza.jokes.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.ixnoza.jokes.App;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.api.AppUrls;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.model.Joke;
import com.ixnoza.jokes.utils.JsonObjectRequestWithHeader;
import com.ixnoza.jokes.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowJokeActivity extends BaseActivity implements View.OnClickListener {

    private Context context = this;
    private AdView mAdView;
    private Util util;
    private Toolbar toolbar;
    /**
     * ImageLoader is a process-wide singleton; init() configures it before any displayImage call
     * in this activity.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    public TextView txtUname, txtJoke, txtLikes;
    private LikeButton imgLike;
    public CircleImageView userDp;
    private Joke joke;
    private Animation rotate_forward, rotate_backward;
    private ScrollView scrollView;
    private ImageButton fabExpand;
    /**
     * True once the view is at, or being moved to, the bottom of the text; both the button click
     * and the scroll listener write it, so the next click goes the other way.
     */
    private boolean isRotate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util = new Util(context);
        setContentView(R.layout.activity_show_joke);
        // init() must run before the code below, because it finds every view and configures the
        // image loader that this code uses.
        init();

        if (getIntent() != null) {
            // Gson turns a missing extra (a null string) into null, which leaves joke null and
            // skips the filling block below.
            joke = new Gson().fromJson(getIntent().getStringExtra("joke"), Joke.class);
        }

        if (joke != null) {
            txtLikes.setText(String.format(context.getString(R.string.like_count), joke.getLikes()));
            txtUname.setText(joke.getUserName().trim());
            txtJoke.setText(joke.getJoke().trim());
            imageLoader.displayImage(joke.getUserImg(), userDp, options, null);
            // A null flag shows the joke as unliked; any other value except "1", compared ignoring
            // case, shows it as liked.
            if (joke.getLiked() != null && !joke.getLiked().equalsIgnoreCase("1")) {
                imgLike.setLiked(true);
            } else {
                imgLike.setLiked(false);
            }
        }

        // The check is posted so it runs after layout, when both heights are measured. For
        // example, text 1800px tall in a 900px scroll view shows the button, and text 700px tall
        // hides it.
        txtJoke.post(new Runnable() {
            public void run() {
                if (txtJoke.getHeight() > scrollView.getHeight()) fabExpand.setVisibility(View.VISIBLE);
                else fabExpand.setVisibility(View.GONE);
            }
        });
        fabExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When isRotate is set, the view scrolls back to the top of the text, otherwise to
                // its bottom; the flag is then flipped for the next click.
                if (isRotate) {
                    scrollView.smoothScrollTo(0, txtJoke.getTop());
                    isRotate = false;
                } else {
                    scrollView.smoothScrollTo(0, txtJoke.getBottom());
                    isRotate = true;
                }
            }
        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if (scrollView != null) {
                    // The view is at the bottom once the child's bottom edge lies within the
                    // visible window: child bottom 1500, view height 600 and scrollY 900 give 1500
                    // <= 1500. Between the top and the bottom nothing changes, so the button keeps
                    // its last rotation.
                    if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                        // scrolled to bottom
                        fabExpand.startAnimation(rotate_forward);
                        isRotate = true;
                    } else {
                        if(scrollView.getScrollY() == 0) {
                            fabExpand.startAnimation(rotate_backward);
                            isRotate = false;
                        }
                    }
                }
            }
        });

        imgLike.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // "0" marks a liked joke, "1" an unliked one
                ContentValues contentValues = new ContentValues();
                contentValues.put("liked", "0");
                // The local row changes before the network call, so the liked state is kept even
                // if the request fails; only the server reply changes the count.
                ApplicationDB.get().updateJoke(contentValues, joke.getJokeId());
                createJsonobjectForLike(joke.getJokeId(), joke.getCatId());
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("liked", "1");
                ApplicationDB.get().updateJoke(contentValues, joke.getJokeId());
                // Unliking sends no request, so the server count and the shown label stay as they
                // were.
                sendBroadcast(new Intent("joke_changed"));
            }
        });
    }


    private void init(){

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        imgLike = (LikeButton) findViewById(R.id.imgLike);
        txtLikes = (TextView) findViewById(R.id.txtLikes);
        rotate_forward = AnimationUtils.loadAnimation(context, R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(context, R.anim.rotate_backward);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        fabExpand = (ImageButton) findViewById(R.id.fabExpand);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        txtUname = (TextView) findViewById(R.id.txtUname);
        txtJoke = (TextView) findViewById(R.id.txtJoke);
        userDp = (CircleImageView) findViewById(R.id.profile_image);
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.ic_user_dp)
                .showImageForEmptyUri(R.mipmap.ic_user_dp)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Runs after options is built and before onCreate displays the avatar.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.show_joke, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == R.id.action_close) {
            // The close item ends the activity through the transition-aware finish and then also
            // runs the back handling; the superclass result is returned for every item.
            supportFinishAfterTransition();
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Copies the joke text, shares it, or shares it on WhatsApp, depending on the clicked
        // view's id; other ids do nothing.
        switch (view.getId()) {
            case R.id.imgCopy:
                Util.setClipboard(context, joke.getJoke());
                break;
            case R.id.imgShare:
                Util.shareText(context, joke.getJoke());
                break;
            case R.id.imgWhatsapp:
                Util.shareTextOnWhatsapp(context, joke.getJoke());
                break;
            default:
                break;
        }
    }

    public void createJsonobjectForLike(String jokeId, String catId) {
        try {
            JSONObject jsonObject = new JSONObject();
            // An empty id sends nothing and only logs "{}"; a null id throws inside the try, and
            // the exception is caught and printed.
            if (!jokeId.equals("")) {
                jsonObject.put("jokeId", jokeId);
                likeApiCall(jsonObject, jokeId, catId);
            }
            Log.v("JsonObject", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void likeApiCall(JSONObject jsonObject, final String jokeId, final String catId) {
        RequestQueue queue = App.getRequestQueue(context);
        String url = AppUrls.LIKEJOKE();
        JsonObjectRequestWithHeader jsonObjReq = new JsonObjectRequestWithHeader(Request.Method.POST, url,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response", response.toString());
                try {
                    // Only a true "result" flag applies the returned "likes" count; a missing key
                    // throws JSONException, which is printed and leaves the row and the label
                    // untouched.
                    boolean result = response.getBoolean("result");
                    if (result) {
                        int like = response.getInt("likes");
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("likes", like);
                        ApplicationDB.get().updateJoke(contentValues, jokeId);
                        // Shows the server's count in the same like_count format used in onCreate,
                        // then lets "joke_changed" listeners refresh.
                        txtLikes.setText(String.format(context.getString(R.string.like_count), String.valueOf(like)));
                        sendBroadcast(new Intent("joke_changed"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors, including timeouts after all retries, are only printed; the liked flag
                // already written locally stays.
                volleyError.printStackTrace();

            }
        });
        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier between attempts.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        queue.add(jsonObjReq);
    }


}
