/*
 * Binds rows of a liked-jokes cursor into RecyclerView cards. Each card shows the author's avatar,
 * the joke text, a like count, a like toggle, an expand control and copy, WhatsApp and share
 * actions. The constructor sets up the avatar image options, initialises the shared image loader
 * and starts loading one native ad. onBindViewHolder builds a Joke from the current cursor row,
 * fills the holder, moves that single ad view into the sixth row and wires the click listeners.
 * Like changes are written to ApplicationDB, and then the owning fragment is asked to swap in a
 * fresh cursor.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.activity.ShowJokeActivity;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.fragment.LikedJokesFragment;
import com.ixnoza.jokes.model.Joke;
import com.ixnoza.jokes.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

public class LikedJokesCursorAdapter extends
        CursorRecyclerViewAdapter<LikedJokesCursorAdapter.ViewHolder> {

    /**
     * Used for string resources, network checks and starting activities; the card click listener
     * casts it to Activity, so on Lollipop and later it must be an Activity.
     */
    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Owning fragment; its swapCursorAdapter is called after every like change so the list reloads
     * from the database.
     */
    private LikedJokesFragment likedJokesFragment;
    /**
     * One ad view shared by all rows. A view can have only one parent at a time, so binding moves
     * this instance between rows rather than creating new ones.
     */
    private NativeExpressAdView nativeExpressAdView;

    public LikedJokesCursorAdapter(Context context, Cursor cursor, LikedJokesFragment likedJokesFragment) {
        super(context, cursor);
        this.context = context;
        this.likedJokesFragment = likedJokesFragment;
        // Avatars fall back to the default user image when loading fails or the URL is empty.
        // Memory and disk caching let a recycled row show the image again without downloading it.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.ic_user_dp)
                .showImageForEmptyUri(R.mipmap.ic_user_dp)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The shared singleton must be initialised before the displayImage call in
        // onBindViewHolder; the library's default configuration is used.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        nativeExpressAdView = new NativeExpressAdView(context);
        nativeExpressAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // AdSize takes width and height in dp, so the ad is 320 by 150 dp.
        nativeExpressAdView.setAdSize(new AdSize(320, 150));

        AdRequest request = new AdRequest.Builder().build();
        // The ad is requested once, when the adapter is created; later binds only move the view
        // that is already loading.
        nativeExpressAdView.loadAd(request);

    }

    /**
     * Holds the joke_item child views looked up once per inflated row, so binding doesn't search
     * the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtUname;
        public TextView txtJoke;
        public TextView txtLikes;
        public CardView cardView;
        public CircleImageView userDp;
        public ImageButton fabExpand;
        public ImageView imgCopy;
        public ImageView imgShare;
        public ImageView imgWhatsapp;
        public LikeButton imgLike;
        public LinearLayout linJoke;
        public RelativeLayout linLike;
        public LinearLayout linCopy;
        public LinearLayout linWhatsapp;
        public LinearLayout linShare;

        public ViewHolder(View itemView) {
            super(itemView);
            linJoke = (LinearLayout) itemView.findViewById(R.id.linJoke);
            txtUname = (TextView) itemView.findViewById(R.id.txtUname);
            txtJoke = (TextView) itemView.findViewById(R.id.txtJoke);
            txtLikes = (TextView) itemView.findViewById(R.id.txtLikes);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            userDp = (CircleImageView) itemView.findViewById(R.id.profile_image);
            fabExpand = (ImageButton) itemView.findViewById(R.id.fabExpand);
            imgLike = (LikeButton) itemView.findViewById(R.id.imgLike);
            imgCopy = (ImageView) itemView.findViewById(R.id.imgCopy);
            imgWhatsapp = (ImageView) itemView.findViewById(R.id.imgWhatsapp);
            imgShare = (ImageView) itemView.findViewById(R.id.imgShare);
            linCopy = (LinearLayout) itemView.findViewById(R.id.linCopy);
            linWhatsapp = (LinearLayout) itemView.findViewById(R.id.linWhatsapp);
            linShare = (LinearLayout) itemView.findViewById(R.id.linShare);
            linLike = (RelativeLayout) itemView.findViewById(R.id.linLike);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate the custom layout
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.joke_item, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(itemView);

        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final ViewHolder holder, final Cursor cursor) {
        // A new Joke is built from the row on every bind, and the listeners below close over this
        // instance, so they act on the joke bound at this moment.
        final Joke joke = Joke.fromCursor(cursor);
        // Set item views based on the data model
        holder.txtUname.setText(joke.getUserName().trim());
        // trim needs a non-null user name and joke text in the row.
        holder.txtJoke.setText(joke.getJoke().trim());
        // The like_count string resource is used as a format pattern with the like count as its
        // argument.
        holder.txtLikes.setText(String.format(context.getString(R.string.like_count), joke.getLikes()));
        // A stored "1" or a null shows the button as not liked; any other value, such as the "0"
        // written by the liked callback below, shows it as liked.
        if (joke.getLiked() == null || joke.getLiked().equalsIgnoreCase("1"))
            holder.imgLike.setLiked(false);
        else
            holder.imgLike.setLiked(true);

        imageLoader.displayImage(joke.getUserImg(), holder.userDp, options, null);

        // Collapsed jokes are capped at 10 lines and show the expand-more icon; expanded ones get
        // Integer.MAX_VALUE lines, in effect no cap, and the expand-less icon.
        if (!joke.isExpanded()) {
            holder.txtJoke.setMaxLines(10);
            holder.fabExpand.setImageResource(R.drawable.ic_expand_more_white_24dp);
        } else {
            holder.txtJoke.setMaxLines(Integer.MAX_VALUE);
            holder.fabExpand.setImageResource(R.drawable.ic_expand_less_white_24dp);
        }

        // The position is the cursor row, so only the sixth row gets the ad. Without a network the
        // ad is not attached, and a recycled row that shows another joke gives it up.
        if (cursor.getPosition() == 5 && Util.isNetworkAvailable(context)) {
            try {
                // addView throws if the ad view already has a parent. Removing it from whichever
                // row holds it first lets row 5 be bound to any holder without failing.
                if (nativeExpressAdView.getParent() != null)
                    ((ViewGroup) nativeExpressAdView.getParent()).removeView(nativeExpressAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // addView without an index puts the ad after linJoke's existing children, so it
            // appears below the joke content.
            holder.linJoke.addView(nativeExpressAdView);
        } else {
            // If this holder took the ad when it was bound at row 5, it gives the ad up here. If
            // the ad isn't one of its children, removeView leaves the layout as it is.
            holder.linJoke.removeView(nativeExpressAdView);
        }

        // The toggle changes the views directly and flips the flag on this bind's Joke, so the
        // card expands or collapses at once without a rebind.
        holder.fabExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (joke.isExpanded()) {
                    holder.txtJoke.setMaxLines(10);
                    holder.fabExpand.setImageResource(R.drawable.ic_expand_more_white_24dp);
                    joke.setExpanded(false);
                } else {
                    holder.txtJoke.setMaxLines(Integer.MAX_VALUE);
                    holder.fabExpand.setImageResource(R.drawable.ic_expand_less_white_24dp);
                    joke.setExpanded(true);
                }
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Lollipop and later the detail screen opens with a shared-element transition;
                // on older versions it just starts. In both cases the joke is sent as a Gson JSON
                // string under the "joke" extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(context, ShowJokeActivity.class);
                    intent.putExtra("joke", new Gson().toJson(joke));

                    // Each pair links a view in this card to a transition name; an element
                    // animates across only if ShowJokeActivity's layout uses the same name.
                    Pair<View, String> p1 = Pair.create((View) holder.txtJoke, "txtJoke");
                    Pair<View, String> p3 = Pair.create((View) holder.userDp, "profile_image");
                    Pair<View, String> p4 = Pair.create((View) holder.imgCopy, "imgComment");
                    Pair<View, String> p5 = Pair.create((View) holder.imgLike, "imgLike");
                    Pair<View, String> p6 = Pair.create((View) holder.imgShare, "imgShare");
                    Pair<View, String> p7 = Pair.create((View) holder.imgWhatsapp, "imgWhatsapp");
                    Pair<View, String> p8 = Pair.create((View) holder.fabExpand, "fabExpand");
                    Pair<View, String> p9 = Pair.create((View) holder.cardView, "cardView");

                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation((Activity) context, p1, p3, p4, p5, p6, p7, p8, p9);
                    context.startActivity(intent, options.toBundle());
                } else {
                    Intent intent = new Intent(context, ShowJokeActivity.class);
                    intent.putExtra("joke", new Gson().toJson(joke));
                    context.startActivity(intent);
                }
            }
        });

        holder.imgLike.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Liking stores "0" and unliking stores "1", which matches the bind check above:
                // "1" shows not liked, and anything else shows liked.
                ContentValues cv = new ContentValues();
                cv.put("liked", "0");

                // The row is updated by joke id. The fragment then swaps the cursor so the list is
                // queried again and rebound from the updated table.
                ApplicationDB.get().updateJoke(cv, joke.getJokeId());
                likedJokesFragment.swapCursorAdapter();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                ContentValues cv = new ContentValues();
                cv.put("liked", "1");

                ApplicationDB.get().updateJoke(cv, joke.getJokeId());
                likedJokesFragment.swapCursorAdapter();

            }
        });

        holder.imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy, WhatsApp and share actions all pass the joke text as stored, not
                // trimmed.
                Util.setClipboard(context, joke.getJoke());
            }
        });

        holder.imgWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareTextOnWhatsapp(context, joke.getJoke());

            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareText(context, joke.getJoke());
            }
        });


    }

}
