package com.ixnoza.jokes;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.utils.ApplicationPreferences;

/**
 * Opens the database and the preferences before any screen or service uses them.
 */
public class App extends Application {
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationDB.init(this, getString(R.string.app_name));
        ApplicationPreferences.init(this);
    }

    /**
     * The one request queue of the app, started on first use, so that a call starts no dispatcher
     * threads of its own.
     */
    public static RequestQueue getRequestQueue(Context context) {
        App app = (App) context.getApplicationContext();
        if (app.requestQueue == null) app.requestQueue = Volley.newRequestQueue(app);
        return app.requestQueue;
    }
}
