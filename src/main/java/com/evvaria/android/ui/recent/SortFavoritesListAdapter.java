/*
 * RecyclerView adapter for reordering and removing favorites by dragging. It keeps three lists in
 * step: the rows in mItems, the stations and the timetables. mItems holds the station rows first
 * and then the timetable rows, so a timetable's index in timetables is its row position minus the
 * number of stations. Each move or dismissal updates the backing list first, then mItems, then
 * notifies the view. Dragging starts when a row's handle is pressed, through the
 * OnStartDragListener.
 */
package com.evvaria.android.ui.recent;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.android.R;
import com.evvaria.android.model.FavoriteTimetableListItem;
import com.evvaria.android.model.ListItemDeletable;
import com.evvaria.android.model.RecentStation;
import com.evvaria.android.model.RecentStationListItem;
import com.evvaria.android.timetable.model.TimetableSelection;
import com.evvaria.android.ui.base.sorting.ItemTouchHelperAdapter;
import com.evvaria.android.ui.base.sorting.ItemTouchHelperViewHolder;
import com.evvaria.android.ui.base.sorting.OnStartDragListener;
import com.evvaria.android.ui.timetable.utils.TimetableUiUtils;

import java.util.Collections;
import java.util.List;

public class SortFavoritesListAdapter extends RecyclerView.Adapter<SortFavoritesListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    /**
     * View type constants returned by getItemViewType; they pick the layout and the holder class.
     */
    public static final int STATION_ITEM = 0;
    public static final int TIMETABLE_ITEM = 1;
    private final OnStartDragListener mDragStartListener;
    private final List<ListItemDeletable> mItems;
    private final List<RecentStation> stations;
    private final List<TimetableSelection> timetables;
    private Context context;

    public SortFavoritesListAdapter(Context context, List<ListItemDeletable> items, List<RecentStation> stations, List<TimetableSelection> timetables, OnStartDragListener dragStartListener) {
        this.context = context;
        this.timetables = timetables;
        mDragStartListener = dragStartListener;
        mItems = items;
        this.stations = stations;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Station rows use the sortable station layout; every other type uses the timetable
        // layout.
        int layout = viewType == STATION_ITEM ? R.layout.list_item_sortable_image_right : R.layout.favorite_timetable_list_item_sortable;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return viewType == STATION_ITEM ? new StationItemHolder(view) : new TimetableItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // Binding is skipped when there are no rows, so position is never used to index an empty
        // list.
        if (mItems.isEmpty())
            return;

        if (holder instanceof StationItemHolder) {
            StationItemHolder stationItem = (StationItemHolder)holder;
            stationItem.titleView.setText(mItems.get(position).getTitle());
            stationItem.subtitleView.setText(mItems.get(position).getSubtitle());
            stationItem.imageView.setImageDrawable(mItems.get(position).getImageDrawable());
        } else {
            TimetableItemHolder timetableItemHolder = (TimetableItemHolder)holder;
            FavoriteTimetableListItem favoriteTimetableListItem = (FavoriteTimetableListItem) mItems.get(position);
            timetableItemHolder.getDepartureStationTextView().setText(
                    TimetableUiUtils.getDepartureStationDescriptionForTimetableItem(context, favoriteTimetableListItem.getTitle()));
            timetableItemHolder.getDestinationStationTextView().setText(
                    TimetableUiUtils.getDestinationStationDescriptionForTimetableItem(context, favoriteTimetableListItem.getSubtitle()));
            timetableItemHolder.getLineNameTextView().setText(favoriteTimetableListItem.getLineName());
        }


        // A new listener is set on every bind, replacing the one left on a recycled holder. It
        // returns false so the touch is not consumed.
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public void onItemDismiss(int position) {
        ListItemDeletable listItemDeletable = mItems.get(position);
        if (listItemDeletable instanceof RecentStationListItem) {
            // A station row's position is also its index in stations, because stations come first.
            stations.remove(position);
        } else {
            // Timetables follow the stations in mItems
            timetables.remove(position - stations.size());
        }

        // The row was read before this removal so its type could be checked at the original
        // position.
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition, int itemViewType) {
        if (itemViewType == STATION_ITEM) {
            // Both positions are assumed to be of the type the caller gives. With 3 stations,
            // moving a timetable from 4 to 3 swaps timetables 1 and 0.
            Collections.swap(stations, fromPosition, toPosition);
        } else {
            Collections.swap(timetables, fromPosition - stations.size(), toPosition - stations.size());
        }
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Returning true tells the touch helper the move was accepted.
        return true;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        ListItemDeletable listItem = mItems.get(position);
        // Any row that is not a station row is treated as a timetable row.
        return listItem instanceof RecentStationListItem ? STATION_ITEM : TIMETABLE_ITEM;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        /**
         * Drag handle inside the row; the adapter attaches its touch listener here.
         */
        public final View handleView;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            handleView = itemView.findViewById(R.id.list_item_handle_layout);
        }

        @Override
        public void onItemSelected() {
            // Light grey highlight while the row is being dragged.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Zero is a fully transparent colour, clearing the highlight.
            itemView.setBackgroundColor(0);
        }
    }

    public static class StationItemHolder extends ItemViewHolder {
        public final TextView titleView;
        public final TextView subtitleView;
        public final ImageView imageView;

        public StationItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.list_item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.list_item_subtitle);
            imageView = (ImageView) itemView.findViewById(R.id.list_item_image);
        }
    }

    /**
     * Holds the line name and the two station labels of a timetable row.
     */
    public static class TimetableItemHolder extends ItemViewHolder {
        private final TextView lineNameTextView;
        private final TextView departureStationTextView;
        private final TextView destinationStationTextView;

        public TimetableItemHolder(View itemView) {
            super(itemView);
            lineNameTextView = (TextView) itemView.findViewById(R.id.lineNameTextView);
            departureStationTextView = (TextView) itemView.findViewById(R.id.startStationNameTextView);
            destinationStationTextView = (TextView) itemView.findViewById(R.id.destinationStationNameTextView);
        }

        public TextView getLineNameTextView() {
            return lineNameTextView;
        }

        public TextView getDepartureStationTextView() {
            return departureStationTextView;
        }

        public TextView getDestinationStationTextView() {
            return destinationStationTextView;
        }
    }
}
