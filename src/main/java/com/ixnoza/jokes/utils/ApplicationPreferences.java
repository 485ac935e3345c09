package com.ixnoza.jokes.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.ixnoza.jokes.model.UserData;

/**
 * Holds the signed-in user. Call init once, from the Application, before get.
 */
public class ApplicationPreferences {
    private static final String USER_DETAILS = "user_details";
    private static ApplicationPreferences ourInstance = null;
    private Context mContext;

    public static void init(Context mContext) {
        ourInstance = new ApplicationPreferences(mContext);
    }

    private ApplicationPreferences(Context mContext) {
        this.mContext = mContext;
    }

    public static ApplicationPreferences get() {
        if (ourInstance == null)
            throw new IllegalStateException("Call init to initialize the preferences before using them.");
        return ourInstance;
    }

    /**
     * Returns null when no one is signed in.
     */
    public UserData getUserDetails() {
        String json = AndroidHelper.getSharedPreferenceString(mContext, USER_DETAILS);
        return json.equals("") ? null : new Gson().fromJson(json, UserData.class);
    }

    public void setUserDetails(UserData userData) {
        AndroidHelper.addSharedPreference(mContext, USER_DETAILS, new Gson().toJson(userData));
    }
}
