/*
 * Shows one line's departures between two stations for a chosen day, grouped by hour, and lets the
 * user change the day, open a departure's stop-by-stop view and mark the trip as a favorite. init
 * reads the line, stations and date from the intent, and initView builds the header and date
 * picker and starts the first load. Each date change (arrows, picker, retry) goes through
 * updateTimetableDeparturesAdapter, which labels the date and calls loadTimetablesForDate. That
 * method waits for a connection through a fresh delegate, runs the request on the app dispatcher
 * and hands the result to a callback that fills or refreshes the shared adapter. timetableDate
 * changes only after a successful load, so the arrows step from the last day actually shown.
 */
package com.evvaria.android.ui.timetable;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.util.concurrent.FutureCallback;
import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.core.ConnectionUtils;
import com.evvaria.android.core.IsoDateUtils;
import com.evvaria.android.core.TimeUtils;
import com.evvaria.android.core.UrlUtils;
import com.evvaria.android.line.model.Line;
import com.evvaria.android.network.schedule.ScheduleManager;
import com.evvaria.android.station.model.Station;
import com.evvaria.android.timetable.favorites.FavoriteTimetablesManager;
import com.evvaria.android.timetable.model.Departure;
import com.evvaria.android.timetable.model.Timetable;
import com.evvaria.android.timetable.model.TimetableSelection;
import com.evvaria.android.ui.AbstractStandardActivity;
import com.evvaria.android.ui.MessageUtils;
import com.evvaria.android.ui.base.NetworkConnectionAwareDelegate;
import com.evvaria.android.ui.stations.departure.pearlchain.PearlChainActivity;
import com.evvaria.android.ui.timetable.model.DepartureViewModel;
import com.evvaria.android.ui.timetable.utils.TimetableUiUtils;
import com.evvaria.android.ui.utils.LineUiUtils;
import com.evvaria.android.ui.utils.ViewComponentUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the click listener for the date label and both arrows, as the row listener for the hour
 * list, and as the date picker's callback.
 */
public class TimetableDeparturesActivity extends AbstractStandardActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Keys of the intent extras read in init; all four must be set, each as a Serializable: a
     * Line, the start Station, the destination Station and a Date.
     */
    public static final String EXTRA_LINE_KEY = "line";
    public static final String EXTRA_DEPARTURE_STATION_KEY = "start_station";
    public static final String EXTRA_DESTINATION_STATION_KEY = "destination_station";
    public static final String EXTRA_DATE_KEY = "timetable_date";

    private static final Logger logger = LoggerFactory.getLogger("TimetableDeparturesActivity");

    private FavoriteTimetablesManager favoriteTimetablesManager;
    private Line line;
    private Station startStation;
    private Station destinationStation;
    /**
     * Day of the last timetable loaded successfully; it starts as the intent's date and is the
     * base the arrow buttons step from.
     */
    private Date timetableDate;
    /**
     * First timetable of the last successful load.
     */
    private Timetable timetable;
    /**
     * Delegate of the current load; replaced on every load and stopped before a new load and in
     * onDestroy.
     */
    private NetworkConnectionAwareDelegate networkConnectionAwareDelegate;

    //ui controls
    private TextView lineDirectionStationTextView;
    private ViewGroup progressBar;
    private TextView dateTextView;
    private DatePickerDialog datePickerDialog;

    private ListView departuresListView;
    private TextView emptyListTextView;

    /**
     * Known only after onPrepareOptionsMenu; the flag below holds the star state, read from the
     * favorites manager in init and flipped by the menu.
     */
    private MenuItem favoriteTimetableToggle;
    private boolean isFavoriteTimetable;

    //adapter to display departures list
    private DeparturesListAdapter departuresListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because initView looks up views in it.
        setContentView(R.layout.activity_timetable_departures);
        init();
    }

    @Override
    protected void onDestroy() {
        // the delegate keeps checking for a connection until it finds one
        networkConnectionAwareDelegate.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_timetable_by_stops, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Kept so onOptionsItemSelected can change the star icon directly.
        favoriteTimetableToggle = menu.findItem(R.id.favoriteTimetableToggleMenuItem);

        favoriteTimetableToggle.setIcon(isFavoriteTimetable ? R.drawable.abc_btn_rating_star_on_mtrl_alpha
                : R.drawable.abc_btn_rating_star_off_mtrl_alpha);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.favoriteTimetableToggleMenuItem) {
            // The flag is flipped first so the icon and the manager call both reflect the new
            // state.
            isFavoriteTimetable = !isFavoriteTimetable;
            favoriteTimetableToggle.setIcon(isFavoriteTimetable ? R.drawable.abc_btn_rating_star_on_mtrl_alpha
                    : R.drawable.abc_btn_rating_star_off_mtrl_alpha);

            if (isFavoriteTimetable) {
                favoriteTimetablesManager.addTimetableToFavorites(new TimetableSelection(startStation, destinationStation, line));
            } else {
                // Removal uses the same three ids that init uses to read the favorite state, so
                // adding and removing refer to the same entry.
                favoriteTimetablesManager.removeTimetableFromFavorites(startStation.getReferenceId(), destinationStation.getReferenceId(), line.getId());
            }
        }

        // Returns the superclass result even when the star item was handled here.
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        favoriteTimetablesManager = FavoriteTimetablesManager.getInstance();
        Intent intent = getIntent();
        line = (Line) intent.getSerializableExtra(EXTRA_LINE_KEY);
        startStation = (Station) intent.getSerializableExtra(EXTRA_DEPARTURE_STATION_KEY);
        destinationStation = (Station) intent.getSerializableExtra(EXTRA_DESTINATION_STATION_KEY);
        timetableDate = (Date) intent.getSerializableExtra(EXTRA_DATE_KEY);
        // Dereferences both stations and the line, so missing extras fail here before any view is
        // built.
        isFavoriteTimetable = favoriteTimetablesManager.isTimetableFavorite(startStation.getReferenceId(), destinationStation.getReferenceId(), line.getId());
        initView();
    }


    private void initView() {
        ActionBar actionBar = getSupportActionBar();
        String title = line.getLineName();
        String subTitle = startStation.getName();
        int bgColor = line.getBgColor();
        int fgColor = line.getFgColor();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            // The title combines line name and start station, drawn with the line's colors.
            actionBar.setTitle(ViewComponentUtils.getTitleWithLineAndStation(title, subTitle, bgColor, fgColor));
        }

        // The progress overlay is a ViewGroup; its text child gets the loading message below.
        progressBar = (ViewGroup) findViewById(R.id.progress_bar);
        TextView progressBarText = (TextView) progressBar
                .findViewById(R.id.progressBarMessage);

        dateTextView = (TextView) findViewById(R.id.dateTextView);
        departuresListView = (ListView) findViewById(R.id.departuresListView);
        departuresListView.setOnItemClickListener(this);
        emptyListTextView = (TextView) findViewById(R.id.emptyDeparturesListTextView);

        ImageView leftArrowImageView = (ImageView) findViewById(R.id.leftArrowImageView);
        ImageView rightArrowImageView = (ImageView) findViewById(R.id.rightArrowImageView);
        TextView lineName = (TextView) findViewById(R.id.lineNameTextView);
        TextView startStationNameTextView = (TextView) findViewById(R.id.startStationNameTextView);
        TextView destinationStationNameTextView = (TextView) findViewById(R.id.destinationStationNameTextView);

        progressBarText.setText(getString(R.string.loading_please_wait));
        lineName.setBackgroundColor(bgColor);
        lineName.setTextColor(fgColor);
        lineName.setText(title);

        lineDirectionStationTextView = (TextView) findViewById(R.id.lineDirectionStationTextView);
        ImageView lineTypeIconImageView = (ImageView) findViewById(R.id.lineTypeIconImageView);
        // The vehicle-type icon comes from the line's type.
        lineTypeIconImageView.setImageDrawable(LineUiUtils.getVehicleTypeIconDrawable(line.getType(), this));

        startStationNameTextView.setText(TimetableUiUtils.getDepartureStationDescriptionForTimetableItem(this,
                startStation.getDisplayNameWithStationFirst()));

        destinationStationNameTextView.setText(TimetableUiUtils.getDestinationStationDescriptionForTimetableItem(this, destinationStation.getDisplayNameWithStationFirst()));

        // The picker is seeded with the intent's date; Calendar.MONTH is zero-based, which
        // DatePickerDialog expects as well.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timetableDate);
        datePickerDialog = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The first load starts here; its callback uses the views looked up above, so this must
        // come after them.
        updateTimetableDeparturesAdapter(timetableDate);

        dateTextView.setOnClickListener(this);
        leftArrowImageView.setOnClickListener(this);
        rightArrowImageView.setOnClickListener(this);
    }

    private void loadTimetablesForDate(final Date date, final FutureCallback timetableLoadedCallback) {
        // The overlay stays visible until the callback hides it, on success or on failure.
        progressBar.setVisibility(View.VISIBLE);
        // Ids are copied into final locals so the anonymous listener and Callable can capture
        // them.
        final String lineId = line.getId();
        final String startStationId = startStation.getReferenceId();
        final String destinationStationId = destinationStation.getReferenceId();
        NetworkConnectionAwareDelegate.NetworkConnectionListener networkConnectionListener = new NetworkConnectionAwareDelegate.NetworkConnectionListener() {
            @Override
            public void onConnectionEstablished() {
                // The request runs on the app dispatcher, off the UI thread; resultTo passes the
                // list or the thrown exception to the callback.
                App.getInstance().getDispatcher().execute(new Callable<List<Timetable>>() {
                    @Override
                    public List<Timetable> call() throws Exception {
                        return (List<Timetable>) App.getInstance().getTimetableByStopsService().getTimetable(lineId, startStationId, destinationStationId, date).getData();
                    }
                }).resultTo(timetableLoadedCallback);
            }

            @Override
            public void onConnectionFailed() {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the neutral button, labelled retry, restarts the delegate; other
                        // buttons leave the dialog's default behaviour.
                        if (which == DialogInterface.BUTTON_NEUTRAL) {
                            dialog.dismiss();
                            // Reruns the same delegate, which is still bound to this date's
                            // listener and callback.
                            networkConnectionAwareDelegate.run();
                        }
                    }
                };

                MessageUtils.showErrorDialogWithClickListener(TimetableDeparturesActivity.this, ConnectionUtils.getNoConnectionMessage(), onClickListener, R.string.retry);
            }
        };

        // Stopping the earlier delegate keeps a load for a previously requested date from
        // delivering its result after this one.
        if (networkConnectionAwareDelegate != null) {
            // the date shown has changed: the previous date's load must not follow
            networkConnectionAwareDelegate.stop();
        }
        // A new delegate per load ties the listener to this call's date and callback.
        networkConnectionAwareDelegate = new NetworkConnectionAwareDelegate(networkConnectionListener);
        networkConnectionAwareDelegate.run();
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        if (buttonId == R.id.dateTextView) {
            // The picker opens with whatever day it last held.
            datePickerDialog.show();
        } else if (buttonId == R.id.leftArrowImageView) {
            goToPreviousDateTimeTable();
        } else if (buttonId == R.id.rightArrowImageView) {
            goToNextDateTimetable();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on an hour row toggles that row through the adapter, and notifyDataSetChanged
        // redraws it; taps on single departures come through the grid listener set in the load
        // callback.
        if (parent instanceof ListView) {
            DeparturesListAdapter departuresListAdapter = (DeparturesListAdapter) parent.getAdapter();
            departuresListAdapter.updateItemAtPosition(position);
            departuresListAdapter.notifyDataSetChanged();
        }
    }

    private void goToPearlChainActivity(Departure departure) {
        ScheduleManager scheduleManager = App.getInstance().getScheduleManager();
        ArrayList<String> schedules = scheduleManager.getAllSchedulesDbNames();
        // The departure's available time is converted by TimeUtils from its millisecond timestamp
        // to the int passed as the current-station departure time.
        int currentStationDepartureTime = TimeUtils.getSecondsSinceMidnightFromTimestamp(departure.getAvailableDepartureTime().getTime());
        // The real-time trip URL joins the real-time server URL of the first schedule's network
        // with the departure's trip href.
        URL realTimeTripUrl = UrlUtils.constructUrl(scheduleManager.
                getSchedule(schedules.get(0)).getNetwork().getRealTimeServerUrl2(), departure.getTripHref());

        Intent pearlChainIntent = new Intent(this, PearlChainActivity.class);
        // These string keys are read by the receiving activity; absolute times and real-time are
        // set on, start time and start number are zero, line icons and station selection are off.
        pearlChainIntent.putExtra("evvaria.schedules", schedules);
        pearlChainIntent.putExtra("evvaria.stationReferenceId", startStation.getReferenceId());
        pearlChainIntent.putExtra("evvaria.absoluteTimes", true);
        pearlChainIntent.putExtra("evvaria.stationName", startStation.getName());
        pearlChainIntent.putExtra("evvaria.currentStationDepartureTime", currentStationDepartureTime);
        pearlChainIntent.putExtra("evvaria.realTimeTripUrl", realTimeTripUrl);
        pearlChainIntent.putExtra("evvaria.startTime", 0);
        pearlChainIntent.putExtra("evvaria.lineName", line.getLineName());
        pearlChainIntent.putExtra("evvaria.lineBgColor", line.getBgColor());
        pearlChainIntent.putExtra("evvaria.lineFgColor", line.getFgColor());
        pearlChainIntent.putExtra("evvaria.lineRealTime", true);
        pearlChainIntent.putExtra("evvaria.departuresStartNumber", 0);
        pearlChainIntent.putExtra("evvaria_lineIcons", false);
        pearlChainIntent.putExtra("enable.station.selection", false);
        startActivity(pearlChainIntent);
    }

    private void goToPreviousDateTimeTable() {
        // Steps from timetableDate, not from the label, so several quick taps during a pending
        // load all ask for the same day.
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(timetableDate);
        // Calendar.add rolls month and year, so from the 1st of a month this gives the last day of
        // the previous month.
        dateCal.add(Calendar.DAY_OF_MONTH, -1);
        updateTimetableDeparturesAdapter(dateCal.getTime());
    }

    private void goToNextDateTimetable() {
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(timetableDate);
        // Rolls over the same way: from the last day of a year it gives the 1st of the next year.
        dateCal.add(Calendar.DAY_OF_MONTH, 1);
        updateTimetableDeparturesAdapter(dateCal.getTime());
    }

    private void updateTimetableDeparturesAdapter(final Date date) {
        final String dateString = IsoDateUtils.formatDate(date, IsoDateUtils.FORMAT_SBB);
        // The label shows the new date at once, before the load; if the load fails, the label
        // shows this date while the list still holds the earlier one.
        dateTextView.setText(dateString);
        loadTimetablesForDate(date, new FutureCallback<List<Timetable>>() {
            @Override
            public void onSuccess(List<Timetable> timetables) {
                // Only the first timetable of the returned list is used.
                timetable = timetables.get(0);
                String directionStationName = timetable.getDirectionStationName();
                Spannable directionTextDescription = TimetableUiUtils.getDirectionStationDescriptionForTimetableItem(TimetableDeparturesActivity.this, directionStationName);
                lineDirectionStationTextView.setText(directionTextDescription);
                Departure[] departures = timetable.getDepartures();
                if (departures.length > 0) {
                    // Grouping happens before the adapter check, because both the new-adapter path
                    // and the update path need it.
                    Map<Integer, List<DepartureViewModel>> groupedDepartures = groupDeparturesByHour(departures);
                    logger.debug("For date " + dateString + " found " + departures.length + " departures");
                    if (departuresListAdapter == null) {
                        Collection<Map.Entry<Integer, List<DepartureViewModel>>> groupedDeparturesCollection = groupedDepartures.entrySet();
                        // The map's entries are copied into a list, in the map's order, for the
                        // adapter's constructor.
                        List<Map.Entry<Integer, List<DepartureViewModel>>> departuresEntryList = new ArrayList<>(groupedDeparturesCollection.size());
                        departuresEntryList.addAll(groupedDeparturesCollection);
                        departuresListAdapter = new DeparturesListAdapter(TimetableDeparturesActivity.this, R.layout.departures_by_hour_item, departuresEntryList);
                        departuresListAdapter.setOnDepartureClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The grid's item is a DepartureViewModel; its wrapped Departure
                                // opens the stop-by-stop screen.
                                Departure departure = ((DepartureViewModel)((GridView)parent).getAdapter().getItem(position)).getDeparture();
                                goToPearlChainActivity(departure);
                            }
                        });
                    }
                    // The adapter is attached once; later loads replace its data in place.
                    if (departuresListView.getAdapter() == null) {
                        departuresListView.setAdapter(departuresListAdapter);
                    } else {
                        departuresListAdapter.updateData(groupedDepartures.entrySet());
                    }
                    emptyListTextView.setVisibility(View.GONE);
                    departuresListView.setVisibility(View.VISIBLE);
                } else {
                    // With no departures, the list is hidden and the empty message shown; the
                    // adapter keeps its previous data.
                    departuresListView.setVisibility(View.GONE);
                    emptyListTextView.setVisibility(View.VISIBLE);
                }
                // The date is committed only here, after the list is updated, so a failed load
                // leaves the arrows stepping from the old day.
                timetableDate = date;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable throwable) {
                logger.error("Error loading timetable", throwable);
                progressBar.setVisibility(View.GONE);
                // The dialog's listener ignores which button was pressed and reloads this same
                // date through the full update path.
                MessageUtils.showErrorDialogWithClickListener(TimetableDeparturesActivity.this, getString(R.string.error_downloading_data), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateTimetableDeparturesAdapter(date);
                    }
                }, R.string.retry);
            }
        });
    }

    private Map<Integer, List<DepartureViewModel>> groupDeparturesByHour(Departure[] departures) {
        // LinkedHashMap keeps hours in the order they first appear, not numerical order:
        // departures at 23:50, 00:10 and 00:40 give key 23 first, then 0 holding two entries.
        Map<Integer, List<DepartureViewModel>> result = new LinkedHashMap<Integer, List<DepartureViewModel>>();
        // One Calendar in the default time zone is reused for every departure, so hours follow
        // device-local time.
        Calendar calendar = Calendar.getInstance();

        for (Departure departure : departures) {
            try {
                calendar.setTime(departure.getAvailableDepartureTime());
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                if (!result.containsKey(hour)) {
                    result.put(hour, new ArrayList<DepartureViewModel>());
                }
                result.get(hour).add(new DepartureViewModel(departure));
            } catch (RuntimeException runtimeException) {
                logger.error("Error grouping departures by hour", runtimeException);
            }
        }

        return result;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // getInstance starts from the current moment and set changes only year, month and day, so
        // the chosen date carries the current time of day; monthOfYear is zero-based, matching
        // Calendar.
        calendar.set(year, monthOfYear, dayOfMonth);
        updateTimetableDeparturesAdapter(calendar.getTime());
    }
}
