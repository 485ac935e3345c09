/*
 * Binds each row of a photo cursor into a card showing the uploader's name and picture, a title, a
 * like count and the photo, and wires the card's buttons to full-screen viewing, liking, sharing
 * and downloading. A like is written to the local database first, and the owning fragment is asked
 * to swap in a fresh cursor. When the device is online the like is then posted to the server,
 * whose returned count is stored before a second swap. One native ad view, loaded in the
 * constructor, is moved into whichever holder is bound at cursor position 5. A download-complete
 * receiver registered in the constructor checks each finished download against the id from the
 * latest download click.
 */
package com.ixnoza.jokes.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.ixnoza.jokes.App;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.api.AppUrls;
import com.ixnoza.jokes.activity.FullscreenActivity;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.fragment.PhotosFragment;
import com.ixnoza.jokes.model.Photo;
import com.ixnoza.jokes.utils.AndroidHelper;
import com.ixnoza.jokes.utils.JsonObjectRequestWithHeader;
import com.ixnoza.jokes.utils.Util;
import com.ixnoza.jokes.view.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows come from a cursor: each bind receives the cursor at the row to show, and its position also
 * decides where the ad goes.
 */
public class PhotosCursorAdapter extends CursorRecyclerViewAdapter<PhotosCursorAdapter.ViewHolder> {
    /**
     * Used for strings, toasts, starting activities and the receiver registration; on Lollipop and
     * later the photo click casts it to Activity, so it must be one there.
     */
    private Context context;
    /**
     * The shared ImageLoader singleton, so its memory and disc caches are common to every row.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options, userDpOptions;
    /**
     * A single ad view for the whole adapter; because a view can have only one parent, at most one
     * row shows it at a time.
     */
    private NativeExpressAdView nativeExpressAdView;

    /**
     * Registered in the constructor and unregistered in onDetachedFromRecyclerView, so the two
     * must stay paired.
     */
    private BroadcastReceiver downloadReceiver;
    /**
     * Gives access to swapCursorAdapter, which is called after every database write so rows rebind
     * with the new values.
     */
    private PhotosFragment photosFragment;
    /**
     * Only the id from the latest download click is kept. If two downloads are started, only the
     * second one's completion matches and shows the toast. The field starts at 0 before any click.
     */
    private long Image_DownloadId;


    /**
     * Builds the image options, starts loading the ad and registers the download receiver, so
     * every instance holds a registration until it is detached.
     */
    public PhotosCursorAdapter(Context context, Cursor cursor, PhotosFragment photosFragment) {
        super(context, cursor);
        this.context = context;
        this.photosFragment = photosFragment;

        // options is for the photo itself; userDpOptions shows the default user picture while
        // loading, on failure and for an empty URI.
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.error).showStubImage(R.drawable.loading).showImageForEmptyUri(R.drawable.error).cacheInMemory(true).cacheOnDisc(true).build();
        userDpOptions = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.ic_user_dp).showStubImage(R.mipmap.ic_user_dp).showImageForEmptyUri(R.mipmap.ic_user_dp).cacheInMemory(true).cacheOnDisc(true).build();

        this.nativeExpressAdView = new NativeExpressAdView(context);
        this.nativeExpressAdView.setAdUnitId("YOUR_AD_UNIT_ID");
        // AdSize takes density-independent pixels, so the ad is 320 by 320 dp.
        nativeExpressAdView.setAdSize(new AdSize(320, 320));
        AdRequest request = new AdRequest.Builder().build();
        this.nativeExpressAdView.loadAd(request);

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //check if the broadcast message is for our enqueued download
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // A broadcast without the extra yields -1, which matches no real download.
                if (referenceId == Image_DownloadId) {
                    Toast toast = Toast.makeText(context, "Success! Image downloded into Downloads folder!", Toast.LENGTH_LONG);
                    // Places the toast near the top, shifted 25 px right and 400 px down.
                    toast.setGravity(Gravity.TOP, 25, 400);
                    toast.show();
                }
            }
        };


        // Registered on the context passed in, so it stays alive as long as that context does
        // unless onDetachedFromRecyclerView runs.
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }


    @Override
    public PhotosCursorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final PhotosCursorAdapter.ViewHolder holder, Cursor cursor) {
        // Reads the row the cursor currently points at; all listeners below capture this photo, so
        // they act on the row as it was at bind time.
        final Photo photo = Photo.fromCursor(cursor);

        //set data in views
        holder.txtUname.setText(photo.getUserName().trim());
        // The like_count resource is a format string that takes the photo's like count.
        holder.txtLikes.setText(String.format(context.getString(R.string.like_count), photo.getLikes()));

        // No listener is passed, so the user picture shows no progress bar.
        imageLoader.displayImage(photo.getUserImg(), holder.userDp, userDpOptions, null);

        // The progress bar is shown when loading starts and hidden on each of the three ways
        // loading ends: failure, completion or cancellation.
        imageLoader.displayImage(photo.getPhotoImg(), holder.imgPhoto, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                holder.pbImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // Logs the image URI and the failure cause before hiding the progress bar.
                Log.e("user dp", s + "\n" + failReason.getCause());
                holder.pbImg.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                holder.pbImg.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                holder.pbImg.setVisibility(View.GONE);
            }
        });


        // The stored flag reads inverted: "0" or any other non-null value other than "1" shows the
        // button as liked, while "1" or null shows it unliked. Both branches set the state, since
        // a recycled holder may carry the previous row's state.
        if (photo.getLiked() != null && !photo.getLiked().equalsIgnoreCase("1")) {
            holder.imgLike.setLiked(true);
        } else {
            holder.imgLike.setLiked(false);
        }

        //set title
        if (TextUtils.isEmpty(photo.getTitle())) {
            // Hidden rather than left empty, so rows without a title take no space; the other
            // branch must restore visibility for recycled holders.
            holder.txtTitle.setVisibility(View.GONE);
        } else {
            holder.txtTitle.setVisibility(View.VISIBLE);
            holder.txtTitle.setText(photo.getTitle());
        }

        //show ad if there is an internet connection
        if ((cursor.getPosition() == 5) && Util.isNetworkAvailable(context)) {

            // The removal may throw inside the parent, so failures are caught and printed and the
            // add below still runs.
            try {
                // Removing it from whichever row holds it first means row 5 can be bound to any
                // holder without adding a view that still has a parent.
                if (nativeExpressAdView.getParent() != null)
                    ((ViewGroup) nativeExpressAdView.getParent()).removeView(nativeExpressAdView);
            } catch (Exception e) {

                e.printStackTrace();

            }

            // Appended at the end of the row's layout, below the photo card content.
            holder.linJoke.addView(nativeExpressAdView);

        } else {
            // A recycled row that shows another photo gives the ad up.
            holder.linJoke.removeView(nativeExpressAdView);
        }


        // Listeners are set anew on every bind, so a recycled holder acts on the photo now bound
        // to it.
        holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Lollipop and later the photo view is shared with the full-screen activity
                // under the transition name "photo"; older versions just start the activity with
                // the same URL extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent fullscreenIntent = new Intent(context, FullscreenActivity.class);
                    fullscreenIntent.putExtra("photourl", photo.getPhotoImg());

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, holder.imgPhoto, "photo");
                    context.startActivity(fullscreenIntent, options.toBundle());
                } else {
                    Intent fullscreenIntent = new Intent(context, FullscreenActivity.class);
                    fullscreenIntent.putExtra("photourl", photo.getPhotoImg());

                    context.startActivity(fullscreenIntent);
                }

            }
        });

        //like listener
        holder.imgLike.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {

                // Stores "0", which the bind check reads as liked.
                ContentValues contentValues = new ContentValues();
                contentValues.put("liked", "0");
                ApplicationDB.get().updatePhoto(contentValues, photo.getPhotoId());

                // Swapping the cursor makes the list rebind, so the like button and count reflect
                // the database.
                photosFragment.swapCursorAdapter();

                // Offline likes stay local only, and there is no matching server call for unlikes.
                if (Util.isNetworkAvailable(context)) {
                    createJsonobjectForLike(photo.getPhotoId());
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {

                // Stores "1", which the bind check reads as not liked.
                ContentValues contentValues = new ContentValues();
                contentValues.put("liked", "1");

                ApplicationDB.get().updatePhoto(contentValues, photo.getPhotoId());
                photosFragment.swapCursorAdapter();

            }
        });

        //share photo listener
        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the bitmap currently shown in the view rather than downloading it again,
                // so it is whatever the loader last displayed.
                BitmapDrawable drawable = (BitmapDrawable) holder.imgPhoto.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                sharePhoto(bitmap);
            }
        });

        //share photo on Whatsapp
        holder.imgWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapDrawable drawable = (BitmapDrawable) holder.imgPhoto.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                sharePhotoOnWhatsapp(bitmap);
            }
        });

        //download photo
        holder.imgDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Util.downloadData starts the download and returns its id, which replaces any
                // earlier one for the receiver's check.
                Image_DownloadId = Util.downloadData(photo.getPhotoImg(), context);

            }
        });

    }

    /**
     * Writes the bitmap as a JPEG to a fixed temp.jpeg in the app's external files directory, so
     * each share overwrites the previous file, then offers it through a chooser using a
     * FileProvider content URI. A null bitmap does nothing.
     */
    private void sharePhoto(Bitmap bmap) {
        if (bmap != null) {
            try {


                // getExternalFilesDir(null) gives the app-specific external directory; it is
                // created if missing.
                File dir = new File(context.getExternalFilesDir(null).toString());
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File svfile = new File(dir, "temp.jpeg");
                FileOutputStream out = new FileOutputStream(svfile);

                // Quality 100 keeps the JPEG at the highest quality setting.
                bmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                out.flush();
                // The stream is closed before the URI is built, so the receiving app reads a
                // complete file.
                out.close();

                // The authority string must equal the one the FileProvider is declared with, or
                // getUriForFile throws IllegalArgumentException.
                Uri bmpUri = FileProvider.getUriForFile(context,
                        "com.ixnoza.jokes.fileprovider", svfile);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, "Shared from Smile Plz App https://app.example/share");
                share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                // A chooser lets the user pick the target app; any failure to start it shows the
                // same error toast as a failed file write.
                try { context.startActivity(Intent.createChooser(share, "Share photo")); }catch (Exception e){
                    e.printStackTrace();
                    AndroidHelper.openToast(context,"Error while sharing photo!");
                }

            } catch (FileNotFoundException e) {
                AndroidHelper.openToast(context,"Error while sharing photo!");
                e.printStackTrace();
            } catch (IOException e1) {
                AndroidHelper.openToast(context,"Error while sharing photo!");
                e1.printStackTrace();
            }
        }
    }

    /**
     * Same file write and intent as sharePhoto, but addressed straight to the WhatsApp package
     * with no chooser, so a missing app surfaces as ActivityNotFoundException.
     */
    private void sharePhotoOnWhatsapp(Bitmap bmap) {
        if (bmap != null) {
            try {


                File dir = new File(context.getExternalFilesDir(null).toString());
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File svfile = new File(dir, "temp.jpeg");
                FileOutputStream out = new FileOutputStream(svfile);

                bmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                out.flush();
                out.close();

                Uri bmpUri = FileProvider.getUriForFile(context,
                        "com.ixnoza.jokes.fileprovider", svfile);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, "Shared from Smile Plz App https://app.example/share");
                share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                // Restricting the intent to this package is what skips the chooser.
                share.setPackage("com.whatsapp");
                try {
                    context.startActivity(share);
                } catch(ActivityNotFoundException ex) {
                    // Only the not-installed case is caught here; file errors fall to the outer
                    // catches.
                    AndroidHelper.openToast(context,"Whatsapp have not been installed.");
                }

            } catch (FileNotFoundException e) {
                AndroidHelper.openToast(context,"Error while sharing photo!");
                e.printStackTrace();
            } catch (IOException e1) {
                AndroidHelper.openToast(context,"Error while sharing photo!");
                e1.printStackTrace();
            }
        }
    }

    /**
     * Undoes the constructor's registration; unregistering the same receiver a second time throws
     * IllegalArgumentException, so this should run once per adapter instance.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {

        context.unregisterReceiver(downloadReceiver);
        super.onDetachedFromRecyclerView(recyclerView);

    }

    /**
     * Looks up every child view once per inflated row, so binds only read fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtUname;
        public SquareImageView imgPhoto;
        public LikeButton imgLike;
        public ImageView imgWhatsapp;
        public ImageView imgShare;
        public ImageView imgDown;
        public TextView txtLikes;
        public CardView cardView;
        public CircleImageView userDp;
        public TextView txtTitle;
        public ProgressBar pbImg;
        public LinearLayout linJoke;

        public ViewHolder(View view) {
            super(view);
            txtUname = (TextView) view.findViewById(R.id.txtUname);
            imgPhoto = (SquareImageView) view.findViewById(R.id.imgPhoto);
            cardView = (CardView) view.findViewById(R.id.cardView);
            userDp = (CircleImageView) view.findViewById(R.id.profile_image);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            imgLike = (LikeButton) view.findViewById(R.id.imgLike);
            imgWhatsapp = (ImageView) view.findViewById(R.id.imgWhatsapp);
            imgShare = (ImageView) view.findViewById(R.id.imgShare);
            imgDown = (ImageView) view.findViewById(R.id.imgDown);
            txtLikes = (TextView) view.findViewById(R.id.txtLikes);
            pbImg = (ProgressBar) view.findViewById(R.id.pbImg);
            // The container that receives the ad view at position 5.
            linJoke = (LinearLayout) view.findViewById(R.id.linJoke);
        }
    }

    /**
     * Sends a body of the form {"photoId": id}; if building it throws, the error is printed and no
     * request is made.
     */
    public void createJsonobjectForLike(String photoid) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("photoId", photoid);

            likeApiCall(jsonObject, photoid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the like to AppUrls.LIKEPHOTO() through the shared Volley queue. Only a response with
     * result true changes local data. Network errors are just printed, leaving the local liked
     * flag as set.
     */
    public void likeApiCall(JSONObject jsonObject, final String photoid) {

        // The app's one request queue carries every like.
        RequestQueue queue = App.getRequestQueue(context);

        JsonObjectRequestWithHeader jsonObjReq = new JsonObjectRequestWithHeader(Request.Method.POST,
                AppUrls.LIKEPHOTO(), jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Logged at error level so the raw reply shows in the log whatever its content.
                Log.e("Response", response.toString());

                try {
                    // A missing result or likes key throws JSONException, which is caught below,
                    // leaving the database unchanged.
                    if (response.getBoolean("result")) {

                        // The server's total replaces the local like count rather than adding to
                        // it.
                        int like = response.getInt("likes");

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("likes", like);
                        ApplicationDB.get().updatePhoto(contentValues, photoid);


                        // A second swap after the one in the like listener, so the row shows the
                        // server's count.
                        photosFragment.swapCursorAdapter();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // With Volley's default policy values there is at most one retry, and the timeout grows
        // by itself times 1. That means 10 s for the first attempt and 20 s for the retry.
        int socketTimeout = 10000;//10 seconds
        // Only the initial timeout differs from Volley's defaults; the retry count and multiplier
        // are the library's own values.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        queue.add(jsonObjReq);

    }


}
