/*
 * Base RecyclerView adapter that reads rows from a Cursor. It moves the cursor to each position
 * and hands it to a subclass's bindCursor. A DataSetObserver on the current cursor sets dataValid
 * and refreshes the list when the cursor's data changes or is invalidated. swapCursor moves the
 * observer to a new cursor and returns the old one without closing it. Item ids are read from the
 * _id column.
 */
package com.cyritro.meetingplanner.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

import java.util.LinkedList;
import java.util.List;

/**
 * RecyclerView adapter backed by a Cursor
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private DataSetObserver observer;
    /**
     * Maps adapter position to cursor position. When built, it is the identity list 0 to count-1.
     */
    private List<Integer> positions;
    private Cursor cursor;
    private int idColumn;
    private boolean dataValid;
    private boolean hasStableIds;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
        this.positions = new LinkedList<>();
        if (cursor != null && hasStableIds) buildPositions(cursor.getCount());
        this.dataValid = cursor != null;
        // getColumnIndex gives -1 when there is no _id column, whereas swapCursor throws in that
        // case.
        this.idColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.observer = new CursorObserver();
        if (cursor != null) {
            cursor.registerDataSetObserver(observer);
        }
    }

    private void buildPositions(int count) {
        this.positions.clear();
        for (int i = 0; i < count; i++) {
            positions.add(i);
        }
    }

    @Override
    public int getItemCount() {
        // An invalidated cursor counts as empty, so the list shows nothing until onChanged or a
        // swap restores it.
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor. The returned old Cursor
     * is <em>not</em> closed.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     * If the given new Cursor is the same instance is the previously set
     * Cursor, null is also returned.
     */
    public Cursor swapCursor(Cursor newCursor) {

        // Same instance: there is nothing to re-register or refresh.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null) {
            if (observer != null) {
                // Detached first, so changes to the old cursor stop refreshing this adapter.
                oldCursor.unregisterDataSetObserver(observer);
            }
        }
        cursor = newCursor;
        if (cursor != null) {
            if (observer != null) {
                cursor.registerDataSetObserver(observer);
            }
            // Throws IllegalArgumentException if the new cursor lacks an _id column. By then the
            // observer is already registered on that cursor.
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            if (hasStableIds) {
                buildPositions(cursor.getCount());
            }
        } else {
            idColumn = -1;
            dataValid = false;
        }
        notifyDataSetChanged();
        return oldCursor;
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // dataValid is false after invalidation or after swapping in null. Binding then fails at
        // once instead of reading from that cursor.
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        if (hasStableIds) {
            position = positions.get(position);
        }

        // moveToPosition returns false for any position outside 0 to count-1.
        if (cursor.moveToPosition(position)) {
            bindCursor(viewHolder, cursor);
        } else {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

    }

    public abstract void bindCursor(VH holder, Cursor cursor);

    @Override
    public long getItemId(int position) {
        if (dataValid && cursor != null) {
            if (cursor.moveToPosition(position)) {
                // Reads the long in the _id column of that row. A position the cursor cannot reach
                // gives 0.
                return cursor.getLong(idColumn);
            }
        }
        return 0;
    }

    private class CursorObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            // Marks the data usable again and redraws every row.
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            // The list then empties, through getItemCount.
            dataValid = false;
            notifyDataSetChanged();
        }
    }

}
