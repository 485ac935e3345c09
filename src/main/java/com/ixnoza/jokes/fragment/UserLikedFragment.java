package com.ixnoza.jokes.fragment;

import android.net.Uri;

/**
 * Only its host interface is in use.
 */
public class UserLikedFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
