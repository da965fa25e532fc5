package com.evvaria.android.ui.base.sorting;

/*
This interface to be implemented by the RecyclerView.ViewHolder that will be drawn,
 and has a callback to notify it when its selected state changes.
 */
public interface ItemTouchHelperViewHolder {


    /**
     * Called when the {@link ItemTouchHelper} first registers an item as being moved or swiped.
     * Implementations should update the item view to indicate it's active state.
     */
    void onItemSelected();


    /**
     * Called as the drag/swipe interaction is ending. Implementations should reset any changes
     * made in {@link #onItemSelected()}.
     */
    void onItemClear();
}
