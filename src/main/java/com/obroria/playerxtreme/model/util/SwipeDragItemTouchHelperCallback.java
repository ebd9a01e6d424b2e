package com.obroria.playerxtreme.model.util;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.presentation.vlc.SwipeDragHelperAdapter;

/**
 * Forwards RecyclerView drag and swipe gestures to the adapter. It does not change any list data
 * itself.
 */
public class SwipeDragItemTouchHelperCallback extends ItemTouchHelper.Callback {


    /**
     * Adapter instance whom this callback reports.
     */
    private final SwipeDragHelperAdapter mAdapter;

    /**
     * Instantiates a new instance.
     * @param adapter The adapter to report.
     */
    public SwipeDragItemTouchHelperCallback(final SwipeDragHelperAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Returns the movement flags used to track "swipe" and "drag" directions.
     * Dragging is set up for UP/DOWN movement and swiping for START/END.
     */
    @Override
    public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder
            viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Drag works vertically only, and swipe works in both horizontal directions.
        return makeMovementFlags(dragFlags, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    /**
     * What to do when an item from position <code>fromPosition</code> has been dragged to
     * <code>toPosition</code>.
     */
    @Override
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder
            source,
                          final RecyclerView.ViewHolder target) {
        // Always returns true, so every move is reported to ItemTouchHelper as accepted.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * What to do when an item is swiped.
     */
    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        // The swipe direction is ignored, so both directions dismiss the item the same way.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

}
