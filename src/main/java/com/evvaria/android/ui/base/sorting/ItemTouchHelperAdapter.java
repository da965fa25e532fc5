package com.evvaria.android.ui.base.sorting;

/*
This interface to be implemented by the RecyclerView.Adapter for the ItemTouchHelper callback.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition, int itemType);

    void onItemDismiss(int position);
}
