/*
 * Adapts a list of hour-to-departures entries into rows that show either a collapsed line of hour
 * plus minutes or an expanded card with that hour's departures in a grid. At most one row is
 * expanded: updateItemAtPosition records the tapped position, and getView reads that state each
 * time it draws a row, expanding the matching row and collapsing the rest. Each expanded grid
 * keeps its own adapter on the recycled row view and passes taps on single departures to the
 * listener set through setOnDepartureClickListener.
 */
package com.evvaria.android.ui.timetable;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaria.android.R;
import com.evvaria.android.ui.timetable.model.DepartureViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DeparturesListAdapter extends ArrayAdapter<Map.Entry<Integer, List<DepartureViewModel>>> {

    private static final String LOG_TAG = "DeparturesListAdapter";

    private LayoutInflater inflater;
    private int resource;

    /**
     * getView reassigns these from the row it is binding, so they refer only to the most recently
     * bound row and cannot be relied on between calls.
     */
    private LinearLayout collapsedLayout;
    private CardView cardlayout;
    private TextView hourTextViewExpanded;
    private TextView hourTextViewCollapsed;
    private TextView minutesTextView;
    private MeasureAwareGridView gridView;

    /**
     * Position of the expanded row, or -1 when none is expanded; when resetSelectedPosition is
     * true, the next getView for that position collapses the row and clears both fields.
     */
    private int selectedPosition = -1;
    private boolean resetSelectedPosition = false;

    private int currentHourPosition = 0;
    private boolean selectCurrentHourPosition = false;


    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Every constructor keeps the layout id itself because getView inflates it directly rather
     * than through ArrayAdapter, and fetches the inflater once.
     */
    public DeparturesListAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
        init();
    }

    public DeparturesListAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.resource = resource;
        init();
    }

    public DeparturesListAdapter(Context context, int resource, List<Map.Entry<Integer, List<DepartureViewModel>>> objects) {
        super(context, resource, objects);
        this.resource = resource;
        init();
    }

    public DeparturesListAdapter(Context context, int resource, int textViewResourceId, List<Map.Entry<Integer, List<DepartureViewModel>>> objects) {
        super(context, resource, textViewResourceId, objects);
        this.resource = resource;
        init();
    }

    public DeparturesListAdapter(Context context, int resource, Map.Entry<Integer, List<DepartureViewModel>>[] objects) {
        super(context, resource, objects);
        this.resource = resource;
        init();
    }

    public DeparturesListAdapter(Context context, int resource, int textViewResourceId, Map.Entry<Integer, List<DepartureViewModel>>[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.resource = resource;
        init();
    }

    private void init() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is, so every widget below is reset for the new position;
        // otherwise it would keep the previous row's text and visibility.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }

        collapsedLayout = convertView.findViewById(R.id.timetableDeparturesCollapsedLayout);
        cardlayout = convertView.findViewById(R.id.timetableDepartureCardLayout);

        hourTextViewExpanded = convertView.findViewById(R.id.departureHourTextViewExpanded);
        hourTextViewCollapsed = convertView.findViewById(R.id.departureHourTextViewCollapsed);
        minutesTextView = convertView.findViewById(R.id.departureMinutesTextView);
        gridView = convertView.findViewById(R.id.departuresGridView);

        // The column count follows the number of hour rows, capped at three: two rows give two
        // columns, and ten rows give three.
        int numberOfColumns = getCount();
        if (numberOfColumns >= 3) {
            numberOfColumns = 3;
        }

        gridView.setNumColumns(numberOfColumns);

        Map.Entry<Integer, List<DepartureViewModel>> item = getItem(position);
        List<DepartureViewModel> departures = item.getValue();

        String hourString = getHourString(item.getKey());
        String minutesArrayString = getMinutesArrayString(departures);

        // Update layout according to current selected position and reset flag
        if (selectedPosition == position) {
            // A second tap on the expanded row sets the reset flag, so this draw collapses the row
            // and puts selectedPosition back to -1. For example, with row 2 expanded, a second tap
            // on row 2 collapses it instead of redrawing it expanded.
            if (resetSelectedPosition) {
                collapseLayout(collapsedLayout, cardlayout, hourTextViewCollapsed, minutesTextView, hourString, minutesArrayString);
                resetSelectedPosition();
            } else {
                expandLayout(collapsedLayout, cardlayout, hourTextViewExpanded, gridView, departures, hourString);
            }
        } else {
            // Unselected rows are collapsed here, which also collapses a recycled view that was
            // last used for the expanded row.
            collapseLayout(collapsedLayout, cardlayout, hourTextViewCollapsed, minutesTextView, hourString, minutesArrayString);
        }

        // Update current hour coloring
        if (selectCurrentHourPosition && currentHourPosition == position) {
            hourTextViewCollapsed.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.brand));
            hourTextViewExpanded.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.brand));
        } else {
            hourTextViewCollapsed.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.accent));
            hourTextViewExpanded.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.accent));
        }

        Log.d(LOG_TAG, "For hour " + item.getKey() + "found " + departures.size() + "departures");

        return convertView;
    }

    private void resetSelectedPosition() {
        resetSelectedPosition = false;
        selectedPosition = -1;
    }

    private void collapseLayout(LinearLayout collapsedLayout, CardView cardLayout, TextView hourTextViewCollapsed, TextView minuteTextViewCollapsed, String hour, String minutes) {
        hourTextViewCollapsed.setText(hour);
        minuteTextViewCollapsed.setText(minutes);
        cardLayout.setVisibility(View.GONE);
        collapsedLayout.setVisibility(View.VISIBLE);
    }

    private void expandLayout(LinearLayout collapsedLayout, CardView cardLayout, TextView expandedHourTextView, MeasureAwareGridView gridView, List<DepartureViewModel> departures, String hourString) {
        expandedHourTextView.setText(hourString);

        // The grid adapter lives on the recycled row view, so it is created once per view and
        // refilled on later expansions.
        ArrayAdapter<DepartureViewModel> gridAdapter = (ArrayAdapter<DepartureViewModel>) gridView.getAdapter();

        if (gridAdapter == null) {
            // Create on first call and add listener
            List<DepartureViewModel> departuresCopy = new ArrayList<>(departures);
            gridAdapter = new ArrayAdapter<>(getContext(), R.layout.departure_grid_item, R.id.departureGridItem,
                    departuresCopy);
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(itemClickListener);
        } else {
            // Indicate change in content
            gridAdapter.clear();
            gridAdapter.addAll(departures);
            gridAdapter.notifyDataSetChanged();
            gridView.invalidate();
        }

        cardLayout.setVisibility(View.VISIBLE);
        collapsedLayout.setVisibility(View.GONE);
    }

    private void transitionOnItemClick(ViewGroup sceneRoot) {
        TransitionManager.beginDelayedTransition(sceneRoot);
    }
    /**
     * Appends each departure's text followed by three spaces. Two departures give "a   b   " with
     * trailing spaces, and an empty list gives an empty string.
     */
    private String getMinutesArrayString(List<DepartureViewModel> departures) {
        StringBuilder minutes = new StringBuilder();
        for (int i = 0; i < departures.size(); i++) {
            minutes.append(departures.get(i).toString());
            minutes.append("   ");
        }

        minutes.trimToSize();
        return minutes.toString();
    }

    /**
     * Only the selection state changes here; nothing is redrawn until getView next runs. With row
     * 2 expanded, passing 2 marks that row for collapse, while passing 4 moves the selection, so
     * on redraw row 4 expands and row 2 collapses.
     */
    public void updateItemAtPosition(int position) {
        if (this.selectedPosition == position) {
            resetSelectedPosition = true;
        } else {
            this.selectedPosition = position;
        }
    }

    /**
     * Pads hours below ten with a leading zero: 7 gives "07" and 14 gives "14".
     */
    private String getHourString(int key) {
        if (key < 10) {
            return "0" + String.valueOf(key);
        }

        return String.valueOf(key);
    }

    /**
     * The listener is attached only when expandLayout first creates a grid adapter, so setting it
     * after a row view has been expanded does not reach that grid.
     */
    public void setOnDepartureClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * All rows are replaced, but the selection index is kept, so it now points at whatever entry
     * sits at that position in the new data.
     */
    public void updateData(Collection<Map.Entry<Integer, List<DepartureViewModel>>> mappings) {
        clear();
        addAll(mappings);
        notifyDataSetChanged();
    }
}
