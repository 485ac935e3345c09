/*
 * Shows the signed-in user's Facebook picture, with the stored name and email, above two tabs:
 * liked jokes and liked photos. Both tab labels carry counts of rows marked liked in the local
 * "jokes" and "photos" tables, read through the helper built in onCreate. When a tab fragment
 * reports an interaction, the counts are read again and the labels rewritten. "joke_changed" and
 * "photo_changed" are then broadcast so that listeners reload.
 */
package com.ixnoza.jokes.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.Profile;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.adapter.ViewPagerAdapter;
import com.ixnoza.jokes.db.ApplicationDBHelper;
import com.ixnoza.jokes.fragment.LikedJokesFragment;
import com.ixnoza.jokes.fragment.LikedPhotosFragment;
import com.ixnoza.jokes.fragment.UserLikedFragment;
import com.ixnoza.jokes.fragment.UserSharedFragment;
import com.ixnoza.jokes.model.UserData;
import com.ixnoza.jokes.utils.ApplicationPreferences;
import com.ixnoza.jokes.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener,
        UserLikedFragment.OnFragmentInteractionListener, UserSharedFragment.OnFragmentInteractionListener,
        LikedJokesFragment.OnFragmentInteractionListener, LikedPhotosFragment.OnFragmentInteractionListener {

    private static final String TAG = UserProfileActivity.class.getSimpleName();
    private Context context = this;
    private Util util;
    private Toolbar toolbar;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView txtName, txtEmail;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SQLiteOpenHelper dbHelper;
    private CircleImageView profile_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util = new Util(context);
        setContentView(R.layout.activity_user_profile);
        // Both count queries below open their database through this helper, so it must be created
        // before them.
        dbHelper = new ApplicationDBHelper(context, "");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtName = (TextView) findViewById(R.id.txtName);
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.ic_user_dp)
                .showStubImage(R.mipmap.ic_user_dp)
                .showImageForEmptyUri(R.mipmap.ic_user_dp)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // The loader is configured here, before setuser() displays the profile picture.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        int likedjokes = 0, likedphotos = 0;

        // The try-with-resources closes each cursor once it is counted; a null cursor, meaning no
        // liked rows, is allowed and leaves the count at 0.
        try (Cursor jokes = getSortedCursorJokes()) {
            if (jokes != null) likedjokes = jokes.getCount();
        }

        try (Cursor photos = getSortedCursorPhotos()) {
            if (photos != null) likedphotos = photos.getCount();
        }

        tabLayout.setupWithViewPager(viewPager);
        // Tab titles come from the adapter; the second tab uses the "shared" string but shows the
        // liked-photo count. For example, 3 liked jokes and 0 liked photos give labels formatted
        // with 3 and 0.
        setupViewPager(viewPager, String.format(getString(R.string.liked), likedjokes), String.format(getString(R.string.shared), likedphotos));
        setuser();
    }


    private void setupViewPager(ViewPager viewPager, String liked, String shared) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The order of the fragments fixes the tab positions, jokes at index 0 and photos at index
        // 1, which onFragmentInteraction relies on when renaming tabs.
        adapter.addFragment(new LikedJokesFragment(), liked);
        adapter.addFragment(new LikedPhotosFragment(), shared);

        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // The counts are taken the same way as in onCreate, so the labels match the current table
        // contents.
        int likedjokes = 0, likedphotos = 0;
        try (Cursor jokes = getSortedCursorJokes()) {
            if (jokes != null) likedjokes = jokes.getCount();
        }

        try (Cursor photos = getSortedCursorPhotos()) {
            if (photos != null) likedphotos = photos.getCount();
        }

        // Any exception here, such as a tab that is not yet present, is printed and also skips
        // both broadcasts.
        try {
            tabLayout.getTabAt(0).setText(String.format(getString(R.string.liked), likedjokes));
            tabLayout.getTabAt(1).setText(String.format(getString(R.string.shared), likedphotos));


            sendBroadcast(new Intent("joke_changed"));
            sendBroadcast(new Intent("photo_changed"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setuser(){
        UserData userData = ApplicationPreferences.get().getUserDetails();
        // Without stored user data, only the default avatar is set; with stored data but no
        // current Facebook profile, nothing on the screen changes.
        if(userData != null) {
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                Log.e("photourl", profile.getProfilePictureUri(200, 200).toString());
                // Asks for a 200 by 200 picture URI; a failed load or an empty URI falls back to
                // the default avatar set in options.
                imageLoader.displayImage(profile.getProfilePictureUri(200, 200).toString(), profile_image, options, null);
                txtName.setText(userData.getName());
                txtEmail.setText(userData.getEmail());
            }
        }else{
            profile_image.setImageResource(R.mipmap.ic_user_dp);
        }
    }

    // liked rows are stored with "0" in the liked column
    private Cursor getSortedCursorJokes() {
        Cursor jokeCursor;
        // Each call opens the database and keeps the rows whose liked value matches "0", ignoring
        // case.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        jokeCursor = db.query("jokes", null, "liked COLLATE NOCASE =? ",
                new String[]{"0"}, null, null, null, null);
        // An empty result is closed and returned as null, so callers read null as a count of zero;
        // a non-null cursor comes back on its first row, and the caller must close it.
        if (jokeCursor == null || jokeCursor.getCount() <= 0 || !jokeCursor.moveToFirst()) {
            if (jokeCursor != null) jokeCursor.close();
            return null;
        }
        else return jokeCursor;
    }

    private Cursor getSortedCursorPhotos() {
        Cursor photoCursor;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Uses the same query and the same null-for-empty rule as for jokes, but on the photos
        // table.
        photoCursor = db.query("photos", null, "liked COLLATE NOCASE =? ",
                new String[]{"0"}, null, null, null, null);
        if (photoCursor == null || photoCursor.getCount() <= 0 || !photoCursor.moveToFirst()) {
            if (photoCursor != null) photoCursor.close();
            return null;
        }
        else return photoCursor;
    }
}
