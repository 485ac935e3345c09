/*
 * Binds jokes from a database cursor into cards, with expand and collapse, one shared native ad
 * placed in a single row, a like toggle, copy and share actions, and a tap that opens the joke in
 * a detail screen. Each bind builds a Joke from the cursor's current row and wires listeners that
 * capture that joke and holder. A like or unlike writes the local database first, then asks the
 * owning screen to swap in a fresh cursor, and only a like made while online is sent to the
 * server. The server's reply can overwrite the local like count and trigger one more refresh.
 */
package com.ixnoza.jokes.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.ixnoza.jokes.App;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.api.AppUrls;
import com.ixnoza.jokes.activity.JokeListActivity;
import com.ixnoza.jokes.activity.ShowJokeActivity;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.fragment.HomeFragment;
import com.ixnoza.jokes.model.Joke;
import com.ixnoza.jokes.utils.JsonObjectRequestWithHeader;
import com.ixnoza.jokes.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class JokesCursorAdapter extends CursorRecyclerViewAdapter<JokesCursorAdapter.ViewHolder> {

    private  Context context;
    /**
     * Refresh callbacks go to homeFragment when it is non-null and otherwise to jokeListActivity,
     * so at least one of the two must be set.
     */
    private HomeFragment homeFragment;
    private JokeListActivity jokeListActivity;

    private DisplayImageOptions options;
    /**
     * The image loader is a process-wide singleton; this adapter only adds its own display
     * options.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One ad view per adapter, loaded once in the constructor and then moved between rows, since a
     * view can have only one parent.
     */
    private NativeExpressAdView nativeExpressAdView;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtUname, txtJoke, txtLikes;
        public LinearLayout linCopy, linWhatsapp, linShare, linJoke;
        public CardView cardView;
        public ImageView imgCopy, imgWhatsapp, imgShare;
        public CircleImageView userDp;
        public RelativeLayout linLike;
        public ImageButton fabExpand;
        public LikeButton imgLike;

        public ViewHolder(View view) {
            super(view);
            linJoke = view.findViewById(R.id.linJoke);
            txtUname = view.findViewById(R.id.txtUname);
            txtJoke = view.findViewById(R.id.txtJoke);
            txtLikes = view.findViewById(R.id.txtLikes);
            cardView = view.findViewById(R.id.cardView);
            userDp = view.findViewById(R.id.profile_image);
            fabExpand = view.findViewById(R.id.fabExpand);
            imgLike = view.findViewById(R.id.imgLike);
            imgCopy = view.findViewById(R.id.imgCopy);
            imgWhatsapp =  view.findViewById(R.id.imgWhatsapp);
            imgShare = view.findViewById(R.id.imgShare);
            linCopy =  view.findViewById(R.id.linCopy);
            linWhatsapp =  view.findViewById(R.id.linWhatsapp);
            linShare = view.findViewById(R.id.linShare);
            linLike = view.findViewById(R.id.linLike);
        }
    }

    public JokesCursorAdapter(Context context, Cursor cursor, HomeFragment homeFragment, JokeListActivity jokeListActivity) {
        super(context, cursor);
        this.context = context;
        this.homeFragment =  homeFragment;
        this.jokeListActivity =  jokeListActivity;

        // Avatars that fail to load or have an empty URI fall back to ic_user_dp, and loaded
        // images are cached in memory and on disk so scrolling back does not fetch them again.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.ic_user_dp)
                .showImageForEmptyUri(R.mipmap.ic_user_dp)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // The loader must be initialised before displayImage is called in onBindViewHolder; it
        // uses the library's default configuration for this context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        nativeExpressAdView = new NativeExpressAdView(context);
        nativeExpressAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // AdSize takes width and height in dp, so the ad is 320 by 150 dp.
        nativeExpressAdView.setAdSize(new AdSize(320, 150));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The ad starts loading here, before any row is bound, so it may already be filled when
        // the row at position 5 appears.
        nativeExpressAdView.loadAd(adRequest);
    }

    @Override
    public  ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.joke_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, Cursor cursor) {
        // Each bind reads the row the cursor is currently moved to; the listeners below capture
        // this joke, not the cursor, so they act on the row as it was when bound.
        final Joke joke = Joke.fromCursor(cursor);
        // Leading and trailing whitespace from the stored name and text is hidden; both values
        // must be non-null for trim to work.
        holder.txtUname.setText(joke.getUserName().trim());
        holder.txtJoke.setText(joke.getJoke().trim());
        // like_count is a format string filled with the joke's like count.
        holder.txtLikes.setText(String.format(context.getString(R.string.like_count),joke.getLikes()));

        // The liked flag is stored as text: liked() below writes "0" and unLiked() writes "1", so
        // "0" shows the button as liked while "1" or null shows it as not liked.
        if (joke.getLiked() != null && !joke.getLiked().equalsIgnoreCase("1")) {
            holder.imgLike.setLiked(true);
        } else {
            holder.imgLike.setLiked(false);
        }

        imageLoader.displayImage(joke.getUserImg(), holder.userDp, options, null );

        // Collapsed jokes show at most 10 lines and expanded ones have no limit; both branches
        // also reset the arrow icon, since a recycled row may still show the other state.
        if (!joke.isExpanded()){

            holder.txtJoke.setMaxLines(10);
            holder.fabExpand.setImageResource(R.drawable.ic_expand_more_white_24dp);
        }else{
            holder.txtJoke.setMaxLines(Integer.MAX_VALUE);
            holder.fabExpand.setImageResource(R.drawable.ic_expand_less_white_24dp);
        }

        // The ad goes only into the row at cursor position 5 (the sixth), and only while online.
        // It is first taken from whichever row held it, since a view with a parent cannot be added
        // again; a recycled row that shows another joke gives it up.
        if(cursor.getPosition() == 5 && Util.isNetworkAvailable(context)){


            try {
                if (nativeExpressAdView.getParent() != null)
                    ((ViewGroup) nativeExpressAdView.getParent()).removeView(nativeExpressAdView);
            }catch (Exception e){
                e.printStackTrace();
            }
                holder.linJoke.addView(nativeExpressAdView);


        } else {
            holder.linJoke.removeView(nativeExpressAdView);
        }

        holder.fabExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click reads the joke's flag at click time and flips it together with the
                // views, so repeated taps alternate between 10 lines and no limit.
                if (joke.isExpanded()){

                    holder.txtJoke.setMaxLines(10);
                    holder.fabExpand.setImageResource(R.drawable.ic_expand_more_white_24dp);
                    joke.setExpanded(false);
                }else{
                    holder.txtJoke.setMaxLines(Integer.MAX_VALUE);
                    holder.fabExpand.setImageResource(R.drawable.ic_expand_less_white_24dp);
                    joke.setExpanded(true);
                }
            }
        });

        holder.txtJoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Shared-element transitions need Lollipop or later, and older devices get a plain
                // start of the same intent; on the transition path context must be an Activity, or
                // the cast throws ClassCastException.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Intent i = new Intent(context, ShowJokeActivity.class);
                    // The whole joke is passed as JSON under the key "joke", so the detail screen
                    // can rebuild it with Gson without reading the database.
                    i.putExtra("joke", new Gson().toJson(joke));

                    // Each name pairs a view here with the view that has the same transition name
                    // in the detail screen; eight pairs are passed in all.
                    Pair<View, String> p1 = Pair.create((View)holder.txtJoke, "txtJoke");
                    Pair<View, String> p3 = Pair.create((View)holder.userDp, "profile_image");
                    Pair<View, String> p4 = Pair.create((View)holder.imgCopy, "imgComment");
                    Pair<View, String> p5 = Pair.create((View)holder.imgLike, "imgLike");
                    Pair<View, String> p6 = Pair.create((View)holder.imgShare, "imgShare");
                    Pair<View, String> p7 = Pair.create((View)holder.imgWhatsapp, "imgWhatsapp");
                    Pair<View, String> p8 = Pair.create((View)holder.fabExpand, "fabExpand");
                    Pair<View, String> p9 = Pair.create((View)holder.cardView, "cardView");

                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation((Activity)context, p1,p3,p4,p5,p6,p7,p8,p9);
                    context.startActivity(i, options.toBundle());
                }else {
                    Intent i = new Intent(context, ShowJokeActivity.class);
                    i.putExtra("joke", new Gson().toJson(joke));
                    context.startActivity(i);
                }
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Intent i = new Intent(context, ShowJokeActivity.class);
                    i.putExtra("joke", new Gson().toJson(joke));

                    // Same transition as a tap on the text, except that the copy, like, share and
                    // WhatsApp names are bound to their surrounding layouts instead of the icons,
                    // so the whole button areas animate.
                    Pair<View, String> p1 = Pair.create((View)holder.txtJoke, "txtJoke");
                    Pair<View, String> p3 = Pair.create((View)holder.userDp, "profile_image");
                    Pair<View, String> p4 = Pair.create((View)holder.linCopy, "imgComment");
                    Pair<View, String> p5 = Pair.create((View)holder.linLike, "imgLike");
                    Pair<View, String> p6 = Pair.create((View)holder.linShare, "imgShare");
                    Pair<View, String> p7 = Pair.create((View)holder.linWhatsapp, "imgWhatsapp");
                    Pair<View, String> p8 = Pair.create((View)holder.fabExpand, "fabExpand");
                    Pair<View, String> p9 = Pair.create((View)holder.cardView, "cardView");

                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation((Activity)context, p1,p3,p4,p5,p6,p7,p8,p9);
                    context.startActivity(i, options.toBundle());
                }else {
                    Intent i = new Intent(context, ShowJokeActivity.class);
                    i.putExtra("joke", new Gson().toJson(joke));
                    context.startActivity(i);
                }
            }
        });

        holder.imgLike.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {

                // The local flag changes first, so the refreshed cursor already shows the like
                // whether or not the server is reachable.
                ContentValues contentValues = new ContentValues();
                contentValues.put("liked", "0");
                ApplicationDB.get().updateJoke(contentValues, joke.getJokeId());

                // Swapping the cursor rebinds the rows; the home fragment is given the joke's
                // category id, while the activity is called with no argument.
                if (homeFragment != null) {
                    homeFragment.swapCursorAdapter(joke.getCatId());
                }else{
                    jokeListActivity.swapCursorAdapter();
                }

                // Only likes reach the server, and only when a network is available; a like made
                // offline stays local and is not sent later.
                if(Util.isNetworkAvailable(context))createJsonobjectForLike(joke.getJokeId(), joke.getCatId());
            }

            @Override
            public void unLiked(LikeButton likeButton) {

                // Unliking changes only the local flag; no request is made, so the server is not
                // told.
                ContentValues contentValues = new ContentValues();
                contentValues.put("liked", "1");
                ApplicationDB.get().updateJoke(contentValues, joke.getJokeId());

                if (homeFragment != null) {
                    homeFragment.swapCursorAdapter(joke.getCatId());
                }else{
                    jokeListActivity.swapCursorAdapter();
                }
            }
        });

        holder.imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the full stored joke text, not just the lines shown while collapsed.
                Util.setClipboard(context, joke.getJoke());
            }
        });

        holder.imgWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.shareTextOnWhatsapp(context, joke.getJoke());
            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.shareText(context, joke.getJoke());
            }
        });
    }

    /**
     * Builds the request body for a like and sends it; it is called only from the liked path,
     * after the local write.
     */
    public void createJsonobjectForLike(String jokeId, String catId) {

        try {


            //Call API to update the like on server

            JSONObject jsonObject = new JSONObject();

            // An empty id sends nothing, and a null id throws NullPointerException here, which the
            // catch below swallows. For id "42" the body is {"jokeId":"42"}.
            if (!jokeId.equals("")) {
                jsonObject.put("jokeId", jokeId );
                likeApiCall(jsonObject,  jokeId, catId);
            }
            // Logged in both cases, so an empty id logs {}.
            Log.v("JsonObject", jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The app's one queue is used. When "result" is true, the server's like count overwrites the
     * local "likes" and the list is refreshed. When it is false, local data stays as is. A missing
     * key throws JSONException, which is caught. Errors are only printed, and the like is not
     * resent later.
     */
    public void likeApiCall(JSONObject jsonObject, final String jokeId, final String catId) {
        RequestQueue queue = App.getRequestQueue(context);

        JsonObjectRequestWithHeader jsonObjReq = new JsonObjectRequestWithHeader(Request.Method.POST, AppUrls.LIKEJOKE(), jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("Response",response.toString());

                        try {
                            if (response.getBoolean("result")) {
                                // Example: a reply {"result":true,"likes":12} stores 12 in the
                                // local likes column and refreshes the list, while
                                // {"result":false} changes nothing.
                                int like = response.getInt("likes");

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("likes", like);
                                ApplicationDB.get().updateJoke(contentValues, jokeId);

                                if (homeFragment != null) {
                                    homeFragment.swapCursorAdapter(catId);
                                }else{
                                    jokeListActivity.swapCursorAdapter();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });

        // 10000 ms is the first timeout; with Volley's default of one retry and a backoff
        // multiplier of 1, the retry waits 20000 ms, so a failing like gives up after about 30
        // seconds.
        int socketTimeout = 10000;//10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Adding the request to the queue sends it asynchronously; Volley calls the listeners on
        // the main thread, where refreshing the list is allowed.
        queue.add(jsonObjReq);

    }

}
