package com.ixnoza.jokes.fragment;

import android.database.Cursor;
import android.net.Uri;

import com.ixnoza.jokes.R;
import com.ixnoza.jokes.adapter.CursorRecyclerViewAdapter;
import com.ixnoza.jokes.adapter.LikedJokesCursorAdapter;

/**
 * The profile's liked jokes tab.
 */
public class LikedJokesFragment extends LikedFragment {

    public LikedJokesFragment() {
        super("jokes", R.string.no_liked_jokes);
    }

    @Override
    protected CursorRecyclerViewAdapter<?> newAdapter(Cursor cursor) {
        return new LikedJokesCursorAdapter(getActivity(), cursor, this);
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
