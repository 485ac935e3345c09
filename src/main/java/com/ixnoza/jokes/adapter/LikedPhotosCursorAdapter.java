/*
 * Binds rows of a liked-photos cursor into RecyclerView cards. Each card shows the author's
 * avatar, an optional title, the photo with a loading spinner and a like toggle. The constructor
 * prepares two sets of image options, one for photos and one for avatars, and starts loading one
 * native ad. onBindViewHolder builds a Photo from the current row, loads both images, moves the ad
 * into the sixth row and wires the listeners. Tapping the photo opens it full screen by URL; like
 * changes go to ApplicationDB before the owning fragment swaps in a fresh cursor.
 */
package com.ixnoza.jokes.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.activity.FullscreenActivity;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.fragment.LikedPhotosFragment;
import com.ixnoza.jokes.model.Photo;
import com.ixnoza.jokes.utils.Util;
import com.ixnoza.jokes.view.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class LikedPhotosCursorAdapter extends
        CursorRecyclerViewAdapter<LikedPhotosCursorAdapter.ViewHolder> {

    private Context context;
    private DisplayImageOptions options;
    /**
     * The displayImage calls below need this shared singleton to be initialised already; this
     * class makes no init call of its own.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Owning fragment; swapCursorAdapter is called on it after each like change.
     */
    private LikedPhotosFragment photosFragment;
    private DisplayImageOptions userDpOptions;
    /**
     * One ad view shared across all rows; binding moves it because it can have only one parent.
     */
    private NativeExpressAdView nativeExpressAdView;

    public LikedPhotosCursorAdapter(Context context, Cursor cursor,
                                    LikedPhotosFragment photosFragment) {
        super(context, cursor);
        this.context = context;
        this.photosFragment = photosFragment;
        // Photos show a loading drawable while fetching and an error drawable on failure or an
        // empty URL; images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.error)
                .showStubImage(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.error).cacheInMemory(true)
                .cacheOnDisc(true).build();
        // userDpOptions is for avatars. The default user image serves as the stub, the failure
        // image and the empty-URL image.
        userDpOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.ic_user_dp)
                .showStubImage(R.mipmap.ic_user_dp)
                .showImageForEmptyUri(R.mipmap.ic_user_dp).cacheInMemory(true)
                .cacheOnDisc(true).build();

        nativeExpressAdView = new NativeExpressAdView(context);
        nativeExpressAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The ad is square, 320 by 320 dp, since AdSize takes width and height in dp.
        nativeExpressAdView.setAdSize(new AdSize(320, 320));

        AdRequest request = new AdRequest.Builder().build();
        // Requested once, at construction; binds only reposition the view.
        nativeExpressAdView.loadAd(request);

    }


    /**
     * Holds the photo_item child views looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtUname;
        public SquareImageView imgPhoto;
        public CardView cardView;
        public CircleImageView userDp;
        public TextView txtTitle;
        public LikeButton imgLike;
        public ImageView imgWhatsapp;
        public ImageView imgShare;
        public ImageView imgDown;
        public TextView txtLikes;
        /**
         * Shown while the photo downloads and hidden by each terminal callback of the loading
         * listener.
         */
        public ProgressBar pbImg;
        public LinearLayout linJoke;


        public ViewHolder(View itemView) {
            super(itemView);
            txtUname = (TextView) itemView.findViewById(R.id.txtUname);
            imgPhoto = (SquareImageView) itemView.findViewById(R.id.imgPhoto);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            userDp = (CircleImageView) itemView.findViewById(R.id.profile_image);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            imgLike = (LikeButton) itemView.findViewById(R.id.imgLike);
            imgWhatsapp = (ImageView) itemView.findViewById(R.id.imgWhatsapp);
            imgShare = (ImageView) itemView.findViewById(R.id.imgShare);
            imgDown = (ImageView) itemView.findViewById(R.id.imgDown);
            txtLikes = (TextView) itemView.findViewById(R.id.txtLikes);
            pbImg = (ProgressBar) itemView.findViewById(R.id.pbImg);
            linJoke = (LinearLayout) itemView.findViewById(R.id.linJoke);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate the custom layout
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_item, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final ViewHolder holder, final Cursor cursor) {
        // A new Photo is built from the row on each bind; the listeners below capture this
        // instance and the holder.
        final Photo photo = Photo.fromCursor(cursor);
        // Set item views based on the data model
        holder.txtUname.setText(photo.getUserName().trim());

        // With no listener, avatar loading has no effect on the spinner.
        imageLoader.displayImage(photo.getUserImg(), holder.userDp, userDpOptions,
                null);
        // The spinner is shown when loading starts. Failure, completion and cancellation each hide
        // it, so it does not stay visible after the load ends in any of those ways.
        imageLoader.displayImage(photo.getPhotoImg(), holder.imgPhoto, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.pbImg.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // Logs the URI and the cause; the error drawable from options is what the
                        // image view shows.
                        Log.e("user dp", imageUri + "\n" + failReason.getCause());
                        holder.pbImg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap bitmap) {
                        holder.pbImg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.pbImg.setVisibility(View.GONE);
                    }

                });
        // A stored "1" or a null shows the button as not liked; any other value, such as "0",
        // shows it as liked.
        if (photo.getLiked() == null || photo.getLiked().equalsIgnoreCase("1"))
            holder.imgLike.setLiked(false);
        else
            holder.imgLike.setLiked(true);
        // A null or empty title hides the view with GONE, so it takes no space. Otherwise the view
        // is made visible again, because a recycled holder may have hidden it for an earlier row.
        if (TextUtils.isEmpty(photo.getTitle())) {
            holder.txtTitle.setVisibility(View.GONE);
        } else {
            holder.txtTitle.setVisibility(View.VISIBLE);
            holder.txtTitle.setText(photo.getTitle());
        }

        // Only the sixth cursor row gets the ad, and only when a network is available; a recycled
        // row that shows another photo gives it up.
        if (cursor.getPosition() == 5 && Util.isNetworkAvailable(context)) {
            try {
                // The ad is removed from whichever row holds it before adding, because addView
                // throws when the view already has a parent.
                if (nativeExpressAdView.getParent() != null)
                    ((ViewGroup) nativeExpressAdView.getParent()).removeView(nativeExpressAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Added after linJoke's existing children, so the ad sits below the photo content.
            holder.linJoke.addView(nativeExpressAdView);
        } else {
            // Takes the ad back from a holder that held it at an earlier bind of row 5; if the ad
            // isn't one of its children, the layout is unchanged.
            holder.linJoke.removeView(nativeExpressAdView);
        }

        holder.imgPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // FullscreenActivity gets only the photo URL under "photourl". On Lollipop and
                // later, the image animates across as the shared element named "photo", which the
                // target layout must use as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Intent intent = new Intent(context,
                            FullscreenActivity.class);
                    intent.putExtra("photourl", photo.getPhotoImg());
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation((Activity) context, holder.imgPhoto, "photo");
                    context.startActivity(intent, options.toBundle());
                } else {
                    Intent intent = new Intent(context,
                            FullscreenActivity.class);
                    intent.putExtra("photourl", photo.getPhotoImg());
                    context.startActivity(intent);
                }
            }
        });

        holder.imgLike.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                ContentValues cv = new ContentValues();
                // Liking stores "0" and unliking stores "1", in line with the bind check that
                // treats "1" as not liked.
                cv.put("liked", "0");

                // The row is updated by photo id. The fragment then swaps the cursor so the list
                // is queried again and rebound from the updated table.
                ApplicationDB.get().updatePhoto(cv, photo.getPhotoId());
                photosFragment.swapCursorAdapter();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                ContentValues cv = new ContentValues();
                cv.put("liked", "1");

                ApplicationDB.get().updatePhoto(cv, photo.getPhotoId());
                photosFragment.swapCursorAdapter();

            }
        });
    }

}
