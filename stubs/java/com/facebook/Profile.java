// Stand-in for the social sign-in library: the signed-in user's profile.
package com.facebook;

import android.net.Uri;

public class Profile {

    private static Profile currentProfile;

    private final Uri pictureUri;

    public Profile(String id, String name, Uri pictureUri) {
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    /**
     * Uses the passed URI, not a Graph API URL from the id.
     */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri.buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}
