/*
 * RecyclerView adapter backed by a Cursor: item count, ids and binding read from the cursor only
 * while dataValid is true, and report zero items otherwise. The inner DataSetObserver sets
 * dataValid and calls notifyDataSetChanged when the cursor changes or is invalidated. Subclasses
 * bind rows through the abstract onBindViewHolder(VH, Cursor), which receives the cursor already
 * moved to the row.
 */
package sk.melvadex.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Context context;
    public DataSetObserver observer;

    public Cursor cursor;
    public int idColumn;
    public boolean dataValid;

    private final class CursorObserver extends DataSetObserver {
        private CursorObserver() {
        }

        @Override
        public final void onChanged() {
            super.onChanged();
            // dataValid is updated before notifyDataSetChanged() is called, so counts taken afterwards see the new
            // state.
            CursorRecyclerAdapter.this.dataValid = true;
            CursorRecyclerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public final void onInvalidated() {
            super.onInvalidated();
            // Marking data invalid first makes the refresh triggered next report zero items.
            CursorRecyclerAdapter.this.dataValid = false;
            CursorRecyclerAdapter.this.notifyDataSetChanged();
        }
    }

    public CursorRecyclerAdapter(Context context) {
        this.context = context;
        this.cursor = null;
        this.dataValid = false;
        this.idColumn = this.dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.observer = new CursorObserver();
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(this.observer);
        }
    }

    @Override
    public final int getItemCount() {
        if (this.dataValid && this.cursor != null) {
            return this.cursor.getCount();
        }
        return 0;
    }

    @Override
    public final long getItemId(int position) {
        // Reads the id in idColumn of the row at position; 0 comes back when data is invalid, no
        // cursor is set or the cursor cannot move there.
        if (this.dataValid && this.cursor != null && this.cursor.moveToPosition(position)) {
            return this.cursor.getLong(this.idColumn);
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (this.dataValid) {
            // Binding with invalid data or an unreachable position throws IllegalStateException
            // instead of binding a wrong row.
            if (this.cursor.moveToPosition(position)) {
                onBindViewHolder(holder, this.cursor);
                return;
            }
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        throw new IllegalStateException("this should only be called when the cursor is valid");
    }

    public abstract void onBindViewHolder(VH vh, Cursor cursor);
}
