package com.ixnoza.jokes.fragment;

import android.database.Cursor;
import android.net.Uri;

import com.ixnoza.jokes.R;
import com.ixnoza.jokes.adapter.CursorRecyclerViewAdapter;
import com.ixnoza.jokes.adapter.LikedPhotosCursorAdapter;

/**
 * The profile's liked photos tab.
 */
public class LikedPhotosFragment extends LikedFragment {

    public LikedPhotosFragment() {
        super("photos", R.string.no_liked_photos);
    }

    @Override
    protected CursorRecyclerViewAdapter<?> newAdapter(Cursor cursor) {
        return new LikedPhotosCursorAdapter(getActivity(), cursor, this);
    }

    @Override
    protected void notifyHost() {
        if (getActivity() instanceof OnFragmentInteractionListener) {
            ((OnFragmentInteractionListener) getActivity()).onFragmentInteraction(null);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
