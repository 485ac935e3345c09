package com.ixnoza.jokes.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a Cursor: one item per row, with the row's _id as the item id.
 * Subclasses bind from the cursor already moved to the item's row.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
    }

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        cursor.moveToPosition(position);
        onBindViewHolder(viewHolder, cursor);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    /**
     * Shows the new cursor's rows and closes the old cursor.
     */
    public void swapCursor(Cursor newCursor) {
        if (newCursor == cursor) return;
        Cursor oldCursor = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        if (oldCursor != null) oldCursor.close();
    }
}
