package com.ixnoza.jokes;

import android.app.Application;

import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.utils.ApplicationPreferences;

/**
 * Opens the database and the preferences before any screen or service uses them.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationDB.init(this, getString(R.string.app_name));
        ApplicationPreferences.init(this);
    }
}
