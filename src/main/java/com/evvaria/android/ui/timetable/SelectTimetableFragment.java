/*
 * Collects the inputs for a timetable query in a fixed order (start station, then line, then
 * destination station, then date) and finally opens the departures screen with them. Each station
 * or line field opens a picker activity for a result. onActivityResult routes the returned object
 * by request code to an update method, which also clears and disables the fields that depend on
 * it. Picking a start station or a line starts a background fetch through the app dispatcher, and
 * its result is discarded here. The continue button is recomputed in onResume, which runs after
 * onActivityResult when a picker closes.
 */
package com.evvaria.android.ui.timetable;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.common.base.Verify;
import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.core.IsoDateUtils;
import com.evvaria.android.line.LineServiceWithNetworking;
import com.evvaria.android.line.model.Line;
import com.evvaria.android.station.StationServiceWithNetworking;
import com.evvaria.android.station.model.Station;
import com.evvaria.android.ui.lines.LinesListActivity;
import com.evvaria.android.ui.stations.search.StationsSearchActivity;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectTimetableFragment extends Fragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    private final Logger logger = LoggerFactory.getLogger("SelectTimetableFragment");

    /**
     * Each selection stays null until picked. A new start station sets both line and destination
     * back to null, and a new line sets the destination back to null.
     */
    private Station selectedStartStation;
    private Station selectedDestinationStation;
    private Line selectedLine;

    /**
     * Set to the current date when the view is built and replaced by each picked date, so it is
     * never null after onCreateView.
     */
    private Calendar timetableCalendar;
    private DatePickerDialog timetableDatePicker;

    private Button continueButton;
    private TextView startStationTextView;
    private TextView destinationStationTextView;
    private TextView lineTextView;
    private TextView timetableDateTextView;
    private TextView startStationTextViewLabel;
    private TextView destinationStationTextViewLabel;
    private TextView lineTextViewLabel;
    private TextView dateLabelTextView;

    /**
     * Distinct request codes let onActivityResult tell which picker answered, because both station
     * pickers use the same activity and the same result key.
     */
    public static final int REQUEST_START_STATION = 1005;
    public static final int REQUEST_LINE = 1006;
    public static final int REQUEST_DESTINATION_STATION = 1007;

    private StationServiceWithNetworking stationServiceWithNetworking;
    private LineServiceWithNetworking lineServiceWithNetworking;


    public SelectTimetableFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The services are fetched here so that preloadStations can start the full station fetch
        // before the view exists.
        stationServiceWithNetworking = App.getInstance().getStationServiceWithNetworking();
        lineServiceWithNetworking = App.getInstance().getLineServiceWithNetworking();
        preloadStations();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When a picker closes, onActivityResult is delivered before onResume, so the button state
        // set here already reflects the new selection.
        updateContinueButton();
    }

    public static SelectTimetableFragment newInstance() {
        return new SelectTimetableFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_select_timetable, container, false);

        initRootView(rootView);

        return rootView;
    }

    private void initRootView(View rootView) {
        lineTextViewLabel = rootView.findViewById(R.id.lineLabelTextView);
        startStationTextViewLabel = rootView.findViewById(R.id.startStationLabelTextView);
        destinationStationTextViewLabel = rootView.findViewById(R.id.destinationStationLabelTextView);

        lineTextView = rootView.findViewById(R.id.lineTextView);
        startStationTextView = rootView.findViewById(R.id.startStationTextView);
        destinationStationTextView = rootView.findViewById(R.id.destinationStationTextView);
        lineTextView.setOnClickListener(this);
        startStationTextView.setOnClickListener(this);
        destinationStationTextView.setOnClickListener(this);

        continueButton = rootView.findViewById(R.id.continueToTimetableButton);
        // Stays disabled until updateContinueButton finds every selection present.
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(this);

        dateLabelTextView = rootView.findViewById(R.id.dateLabelTextView);
        timetableDateTextView = rootView.findViewById(R.id.timetableDateEditText);
        timetableDateTextView.setOnClickListener(this);

        initDatePicker();
        // Fills the date field with today, and this Calendar also becomes timetableCalendar.
        updateDateTextView(Calendar.getInstance());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void initDatePicker() {
        timetableCalendar = Calendar.getInstance();

        // The dialog is built once and reused; this fragment is its date listener, so the chosen
        // values arrive in onDateSet.
        timetableDatePicker = new DatePickerDialog(getContext(), this, timetableCalendar.get(Calendar.YEAR),
                timetableCalendar.get(Calendar.MONTH), timetableCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, as in Calendar, so they pass through unchanged:
        // picking 5 March gives month 2. The time of day stays the current time from getInstance.
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.set(year, month, dayOfMonth);

        updateDateTextView(selectedCalendar);
    }

    private void updateDateTextView(Calendar selectedCalendar) {
        timetableDateTextView.setText(IsoDateUtils.formatDate(selectedCalendar.getTime(), IsoDateUtils.FORMAT_SBB));
        timetableCalendar = selectedCalendar;
    }

    private void updateContinueButton() {
        continueButton.setEnabled(selectedLine != null && selectedStartStation != null && selectedDestinationStation != null && timetableCalendar != null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.startStationTextView) {
            goToAllStationsSearch();
        } else if (id == R.id.lineTextView) {
            goToLineListingScreen();
        } else if (id == R.id.destinationStationTextView) {
            goToSearchStationsByLine();
        } else if (id == R.id.timetableDateEditText) {
            showDatePicker();
        } else if (id == R.id.continueToTimetableButton) {
            goToTimetableActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is never read; only the presence of extras decides, and a reply with no
        // extras is logged and dropped.
        if (data == null || data.getExtras() == null || data.getExtras().isEmpty()) {
            logger.debug("No data passed for request: " + requestCode);
            return;
        }

        switch (requestCode) {
            case REQUEST_START_STATION:
                if (data.hasExtra("resultData")) {
                    Station selectedStartStation = (Station) data.getSerializableExtra("resultData");
                    updateStartStation(selectedStartStation);
                }
                break;
            case REQUEST_LINE:
                if (data.hasExtra("lineSelected")) {
                    Line selectedLine = (Line) data.getSerializableExtra("lineSelected");
                    updateSelectedLine(selectedLine);
                }
                break;
            case REQUEST_DESTINATION_STATION:
                if (data.hasExtra("resultData")) {
                    Station selectedDestinationStation = (Station) data.getSerializableExtra("resultData");
                    updateDestinationStation(selectedDestinationStation);
                }
                break;
        }

        logger.debug("Returned result for request: " + requestCode);
    }

    private void goToAllStationsSearch() {
        Intent intent = new Intent(getActivity(), StationsSearchActivity.class);
        intent.putExtra("stationsFromApi", true);

        startActivityForResult(intent, REQUEST_START_STATION);
    }

    private void goToLineListingScreen() {
        // Taps are ignored until a start station exists, because the line screen is given that
        // station's reference id.
        if (selectedStartStation != null) {
            Intent intent = new Intent(getActivity(), LinesListActivity.class);
            intent.putExtra("station", selectedStartStation.getReferenceId());

            startActivityForResult(intent, REQUEST_LINE);
        }
    }

    private void goToSearchStationsByLine() {
        // Needs both earlier picks. The destination search gets the chosen line's id together with
        // the same stationsFromApi flag as the start search.
        if (selectedStartStation != null && selectedLine != null) {
            Intent intent = new Intent(getActivity(), StationsSearchActivity.class);
            intent.putExtra("stationsFromApi", true);
            intent.putExtra("lineId", selectedLine.getId());
            startActivityForResult(intent, REQUEST_DESTINATION_STATION);
        }
    }

    private void goToTimetableActivity() {
        // Guava's verifyNotNull throws VerifyException on a missing selection; the button is
        // enabled only when all four are set.
        Verify.verifyNotNull(selectedLine);
        Verify.verifyNotNull(selectedStartStation);
        Verify.verifyNotNull(timetableCalendar);
        Verify.verifyNotNull(selectedDestinationStation);

        FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity, TimetableDeparturesActivity.class);
        intent.putExtra("line", selectedLine);
        intent.putExtra("start_station", selectedStartStation);
        intent.putExtra("destination_station", selectedDestinationStation);
        intent.putExtra("timetable_date", timetableCalendar.getTime());

        activity.startActivity(intent);
    }

    private void showDatePicker() {
        timetableDatePicker.show();
    }

    /**
     * Picking the same start station again (equal reference ids) changes nothing. A different
     * station clears the line and destination, enables the line field, disables the destination
     * and date fields, and starts fetching that station's lines.
     */
    private void updateStartStation(Station selectedStartStation) {
        if (this.selectedStartStation == null || !this.selectedStartStation.getReferenceId().equals(selectedStartStation.getReferenceId())) {
            logger.info("Update start station: {}", selectedStartStation.getName());
            this.selectedStartStation = selectedStartStation;

            preloadLinesForStation(selectedStartStation);

            startStationTextView.setText(this.selectedStartStation.getDisplayNameWithStationFirst());

            enableLines(true);
            enableDestinationStation(false);

            // The isEnabled check only skips a redundant disable, since enableDate(false) would
            // leave the same state.
            if (timetableDateTextView.isEnabled()) {
                enableDate(false);
            }
        }
    }

    /**
     * A different line, compared by id, clears any destination so it must be picked again, and the
     * date stays disabled until then; picking the same line again does nothing.
     */
    private void updateSelectedLine(Line selectedLine) {
        if (this.selectedLine == null || !this.selectedLine.getId().equals(selectedLine.getId())) {
            logger.info("Update line: {}", selectedLine.getLineName());
            this.selectedLine = selectedLine;

            preloadStationsForLine(selectedLine);

            lineTextView.setText(this.selectedLine.getLineName());
            enableDestinationStation(true);
            if (timetableDateTextView.isEnabled()) {
                enableDate(false);
            }
        }
    }

    /**
     * Only a different destination enables the date field; the stored date itself is kept from
     * before.
     */
    private void updateDestinationStation(Station selectedDestinationStation) {
        if (this.selectedDestinationStation == null || !this.selectedDestinationStation.getReferenceId().equals(selectedDestinationStation.getReferenceId())) {
            logger.info("Update destination station: {}", selectedDestinationStation.getName());
            this.selectedDestinationStation = selectedDestinationStation;

            destinationStationTextView.setText(selectedDestinationStation.getDisplayNameWithStationFirst());
            enableDate(true);
        }
    }

    /**
     * The line selection and its text are cleared whatever the flag, so enableLines(true) after a
     * new start station also forces a new line pick.
     */
    private void enableLines(boolean enabled) {
        resetAndEnableTextView(lineTextView, enabled);
        lineTextViewLabel.setEnabled(enabled);

        selectedLine = null;
    }

    private void enableDestinationStation(boolean enabled) {
        resetAndEnableTextView(destinationStationTextView, enabled);
        destinationStationTextViewLabel.setEnabled(enabled);

        selectedDestinationStation = null;
    }

    /**
     * Only toggles the field and its label; the stored date is kept.
     */
    private void enableDate(boolean enabled) {
        timetableDateTextView.setEnabled(enabled);
        dateLabelTextView.setEnabled(enabled);
    }

    private void resetAndEnableTextView(TextView textView, boolean shouldEnable) {
        resetTextView(textView);
        textView.setEnabled(shouldEnable);
    }

    private void resetTextView(TextView textView) {
        textView.setText("");
        textView.clearFocus();
    }

    /**
     * Each preload submits a Callable to the app dispatcher and discards what the service returns;
     * any exception thrown in call is left to the dispatcher.
     */
    private void preloadStations() {
        App.getInstance().getDispatcher().execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                stationServiceWithNetworking.getStations();
                return null;
            }
        });
    }

    /**
     * selectedLine is final so the anonymous Callable can capture it; the fetch uses the id of the
     * line that was picked when the task was submitted.
     */
    private void preloadStationsForLine(final Line selectedLine) {
        App.getInstance().getDispatcher().execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                stationServiceWithNetworking.getStationsByLine(selectedLine.getId());
                return null;
            }
        });
    }

    private void preloadLinesForStation(final Station selectedStation) {
        App.getInstance().getDispatcher().execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                lineServiceWithNetworking.getLinesByStation(selectedStation.getReferenceId());
                return null;
            }
        });
    }
}
