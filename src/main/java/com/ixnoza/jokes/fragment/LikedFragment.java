package com.ixnoza.jokes.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnoza.jokes.R;
import com.ixnoza.jokes.adapter.CursorRecyclerViewAdapter;
import com.ixnoza.jokes.db.ApplicationDBHelper;

/**
 * A profile tab listing the liked rows (liked "0") of one table, or a text when there are none.
 */
public abstract class LikedFragment extends Fragment {
    private final String table;
    private final int emptyText;
    private ApplicationDBHelper dbHelper;
    private RecyclerView rvLiked;
    private TextView txtEmpty;
    private CursorRecyclerViewAdapter<?> adapter;

    LikedFragment(String table, int emptyText) {
        this.table = table;
        this.emptyText = emptyText;
    }

    protected abstract CursorRecyclerViewAdapter<?> newAdapter(Cursor cursor);

    /**
     * Tells the host that the liked rows changed, so it retitles its tabs.
     */
    protected abstract void notifyHost();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_liked, container, false);
        dbHelper = new ApplicationDBHelper(getActivity(), "");
        rvLiked = (RecyclerView) view.findViewById(R.id.rv_liked);
        txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);
        txtEmpty.setText(emptyText);
        showLiked();
        return view;
    }

    /**
     * Re-reads the liked rows, then lets the host retitle its tabs.
     */
    public void swapCursorAdapter() {
        showLiked();
        notifyHost();
    }

    private void showLiked() {
        Cursor cursor = dbHelper.getWritableDatabase().query(table, null, "liked COLLATE NOCASE =? ",
                new String[]{"0"}, null, null, "_id DESC", null);
        if (adapter == null) {
            adapter = newAdapter(cursor);
            adapter.setHasStableIds(true);
            rvLiked.setAdapter(adapter);
        } else {
            adapter.swapCursor(cursor);
        }
        txtEmpty.setVisibility(cursor.getCount() > 0 ? View.GONE : View.VISIBLE);
    }
}
