package com.ixnoza.jokes.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.ixnoza.jokes.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows the photo at the "photourl" extra full screen. Its image view carries the transition name
 * "photo", the one the photo lists pair the tapped picture with.
 */
public class FullscreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        ImageView imgFullscreen = (ImageView) findViewById(R.id.imgFullscreen);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.error)
                .showImageOnLoading(R.drawable.loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        imageLoader.displayImage(getIntent().getStringExtra("photourl"), imgFullscreen, options);
    }
}
