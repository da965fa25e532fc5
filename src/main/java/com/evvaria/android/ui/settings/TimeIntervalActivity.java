/*
 * Lets the user edit the time window of a notification entry passed in as a serializable intent
 * extra: station, from and to times, an all-day flag and a set of weekdays. Every edit changes the
 * TimeIntervalModel of notificationListItem in place and then calls updateView to redraw from that
 * model. Picking a station starts a search activity with the item attached and replaces the item
 * with the one that comes back. OK validates the times and returns the item with its original list
 * position; cancel returns RESULT_CANCELED with no item.
 */
package com.evvaria.android.ui.settings;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.ui.AbstractStandardActivity;
import com.evvaria.android.ui.stations.search.StationsSearchActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TimeIntervalActivity extends AbstractStandardActivity {

    /**
     * Localized long weekday names mapped to Calendar.DAY_OF_WEEK values, where SUNDAY is 1 and
     * SATURDAY is 7, read once in the default locale when the activity is constructed.
     */
    final Map<String, Integer> dayOfWeekNames = Calendar.getInstance().getDisplayNames(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
    /**
     * The item being edited; onActivityResult replaces it completely when the station search
     * returns one.
     */
    private NotificationListItem notificationListItem;

    private TextView fromTextView;
    private Button fromButton;
    private View fromButtonLayout;
    private TextView toTextView;
    private Button toButton;
    private View toButtonLayout;
    private CompoundButton allDayCheckbox;
    private Button weekdaysButton;
    private Button okButton;
    private Button cancelButton;
    private Button stationButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_interval);

        // The item has to arrive under this key; every later method uses it without a null check.
        notificationListItem = (NotificationListItem) getIntent().getSerializableExtra("notification_list_item");

        stationButton = (Button) findViewById(R.id.stationButton);
        stationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStationClick(view);
            }
        });

        fromTextView = (TextView) findViewById(R.id.fromTextView);
        fromButton = (Button) findViewById(R.id.fromButton);
        fromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFromClick(view);
            }
        });
        fromButtonLayout = findViewById(R.id.fromButtonLayout);

        toTextView = (TextView) findViewById(R.id.toTextView);
        toButton = (Button) findViewById(R.id.toButton);
        toButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToClick(view);
            }
        });
        toButtonLayout = findViewById(R.id.toButtonLayout);

        allDayCheckbox = (CompoundButton) findViewById(R.id.allDayCheckbox);
        // Checking all day hides and disables the whole from and to block, including the button
        // layouts, and writes the flag to the model; the stored times stay, so unchecking shows
        // them again.
        allDayCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                fromTextView.setEnabled(!value);
                fromButton.setEnabled(!value);
                toTextView.setEnabled(!value);
                toButton.setEnabled(!value);

                fromTextView.setVisibility(value ? View.GONE : View.VISIBLE);
                fromButton.setVisibility(value ? View.GONE : View.VISIBLE);
                fromButtonLayout.setVisibility(value ? View.GONE : View.VISIBLE);

                toTextView.setVisibility(value ? View.GONE : View.VISIBLE);
                toButton.setVisibility(value ? View.GONE : View.VISIBLE);
                toButtonLayout.setVisibility(value ? View.GONE : View.VISIBLE);

                notificationListItem.getTimeInterval().setAllDay(value);
            }
        });

        weekdaysButton = (Button) findViewById(R.id.weekdaysButton);
        weekdaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeekdaysPopup();
            }
        });

        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResult();
            }
        });

        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discard();
            }
        });

        // Draws the initial state; setChecked on the all-day box there fires the listener above
        // when the item is all-day, which hides the time controls.
        updateView(notificationListItem);

        // A time picker restored with this screen has lost its listener: it opens again with one.
        TimePickerFragment fromPicker = (TimePickerFragment) getSupportFragmentManager().findFragmentByTag("timePickerFrom");
        TimePickerFragment toPicker = (TimePickerFragment) getSupportFragmentManager().findFragmentByTag("timePickerTo");
        if (fromPicker != null) {
            fromPicker.dismiss();
            onFromClick(fromButton);
        }
        if (toPicker != null) {
            toPicker.dismiss();
            onToClick(toButton);
        }
    }

    /**
     * Opens station search with the flags it reads, all schedule database names and the current
     * item; the returned item is picked up in onActivityResult under REQUEST_CODE_SELECT_STATION.
     */
    private void onStationClick(View view) {
        Intent intent = new Intent(this, StationsSearchActivity.class);
        intent.putExtra("select_favorite_watch_activity", true);
        intent.putExtra("evvaria.schedules", App.getInstance().getScheduleManager().getAllSchedulesDbNames());

        intent.putExtra("notification_list_item", notificationListItem);
        intent.putExtra("return_to_time_interval", true);

        startActivityForResult(intent, WatchSettingsActivity.REQUEST_CODE_SELECT_STATION);
    }

    /**
     * Builds a multi-choice dialog of weekday names ordered by Calendar value and preselects those
     * in the model's weekday list. Toggles only edit the local selectedItems list: the model
     * changes only on OK, and cancel leaves it untouched.
     */
    private void showWeekdaysPopup() {

        final TimeIntervalModel timeIntervalModel = notificationListItem.getTimeInterval();

        ValueComparator comparator = new ValueComparator(dayOfWeekNames);
        // The comparator orders names by day number instead of alphabetically, so the name for
        // Calendar.SUNDAY comes first.
        Map<String, Integer> daysOfWeek = new TreeMap<String, Integer>(comparator);
        daysOfWeek.putAll(dayOfWeekNames);
        Set<String> keys = daysOfWeek.keySet();

        // items, checks and the loop below all follow that day-number order, so index which in the
        // click listener points at the same day.
        final String[] items = keys.toArray(new String[0]);
        boolean[] checks = new boolean[items.length];
        final List<Integer> selectedItems = new ArrayList<>();

        int i = 0;
        List<Integer> weekdaysList = timeIntervalModel.getWeekdaysList();

        for (String day : keys) {
            Integer key = dayOfWeekNames.get(day);
            Preconditions.checkNotNull(key);
            // A null weekday list is treated as no days checked.
            boolean value = weekdaysList != null && weekdaysList.contains(key);
            checks[i] = value;
            if (value) {
                selectedItems.add(key);
            }
            i++;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_weekdays);
        builder.setMultiChoiceItems(items, checks, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {

                        String key = items[which];
                        Integer dayIndex = dayOfWeekNames.get(key);
                        Preconditions.checkNotNull(dayIndex);

                        if (isChecked) {
                            selectedItems.add(dayIndex);
                        } else {
                            // Because dayIndex is an Integer, this calls remove(Object) and
                            // removes that day value, not the element at that position. Example:
                            // selectedItems [2, 4] with day 2 unchecked becomes [4].
                            selectedItems.remove(dayIndex);
                        }
                    }
                })

                // Set the action buttons
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Store the selected weekdays; when all days are selected the list stays empty
                        timeIntervalModel.getWeekdaysList().clear();
                        // Each day only toggles between checked and unchecked, so selectedItems
                        // holds no duplicates and a size equal to the day count means every day
                        // was picked. Example: Monday and Friday give [2, 6] after sorting.
                        if (selectedItems.size() < daysOfWeek.size()) {
                            Collections.sort(selectedItems);
                            for (Integer check : selectedItems) {
                                timeIntervalModel.getWeekdaysList().add(check);
                            }
                        }
                        // Redraws so the weekdays button shows the new selection.
                        updateView(notificationListItem);
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Renders entirely from the given item's model; times are zero-padded, so hour 7 and minute 5
     * become 07:05.
     */
    private void updateView(NotificationListItem notificationListItem) {
        TimeIntervalModel timeIntervalModel = notificationListItem.getTimeInterval();

        stationButton.setText(notificationListItem.getStation().getDisplayName());

        int fromHour = timeIntervalModel.getHourFrom();
        int fromMinute = timeIntervalModel.getMinuteFrom();

        String fromString = String.format("%02d:%02d", fromHour, fromMinute);
        fromButton.setText(fromString);

        int toHour = timeIntervalModel.getHourTo();
        int toMinute = timeIntervalModel.getMinuteTo();

        String toString = String.format("%02d:%02d", toHour, toMinute);
        toButton.setText(toString);

        // setChecked fires the all-day listener only on a state change, which keeps the time
        // controls' visibility in step with the model.
        allDayCheckbox.setChecked(timeIntervalModel.isAllDay());
        weekdaysButton.setText(timeIntervalModel.getWeekdaysString());

    }

    /**
     * Opens a time picker seeded with the current from time; choosing a time writes hour and
     * minute to the model and redraws.
     */
    public void onFromClick(View view) {
        TimePickerFragment fragment = TimePickerFragment.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                TimeIntervalModel timeIntervalModel = notificationListItem.getTimeInterval();
                timeIntervalModel.setHourFrom(hourOfDay);
                timeIntervalModel.setMinuteFrom(minute);
                updateView(notificationListItem);
            }
        }, notificationListItem.getTimeInterval().getHourFrom(), notificationListItem.getTimeInterval().getMinuteFrom());

        fragment.show(getSupportFragmentManager(), "timePickerFrom");
    }

    /**
     * Same as onFromClick but for the end time and with its own fragment tag.
     */
    public void onToClick(View view) {
        TimePickerFragment fragment = TimePickerFragment.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                TimeIntervalModel timeIntervalModel = notificationListItem.getTimeInterval();
                timeIntervalModel.setHourTo(hourOfDay);
                timeIntervalModel.setMinuteTo(minute);
                updateView(notificationListItem);
            }
        }, notificationListItem.getTimeInterval().getHourTo(), notificationListItem.getTimeInterval().getMinuteTo());
        fragment.show(getSupportFragmentManager(), "timePickerTo");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the station search is handled; the returned item replaces
        // the local one completely, so the edited state becomes whatever that activity sent back.
        if (resultCode == RESULT_OK && requestCode == WatchSettingsActivity.REQUEST_CODE_SELECT_STATION) {
            notificationListItem = (NotificationListItem) data.getSerializableExtra("notification_list_item");
            updateView(notificationListItem);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Validates, then returns the item with the list position it was opened with, or -1 when none
     * was given.
     */
    private void sendResult() {
        String fromString = fromButton.getText().toString();
        String toString = toButton.getText().toString();

        // Checks the button texts, which updateView fills from the model.
        if (TextUtils.isEmpty(fromString) || TextUtils.isEmpty(toString)) {
            // Alert the user
            String message = getString(R.string.please_select_from_to);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        TimeIntervalModel timeIntervalModel = notificationListItem.getTimeInterval();

        // The order check runs even for all-day items, since the model keeps its from and to
        // times.
        if (!areTimesValid(timeIntervalModel.getHourFrom(), timeIntervalModel.getMinuteFrom(), timeIntervalModel.getHourTo(),
                timeIntervalModel.getMinuteTo())) {
            // Alert the user
            String message = getString(R.string.from_time_must_be_before_to);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent data = new Intent();
        data.putExtra("notification_list_item", notificationListItem);
        data.putExtra("notification_list_item_pos", getIntent().getIntExtra("notification_list_item_pos", -1));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns no item, so the caller keeps its previous state.
     */
    private void discard() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * Accepts only a to time strictly after the from time on the same day. With equal hours the
     * minutes decide: 9:30 to 9:30 fails, 9:30 to 9:45 passes. Otherwise the hours decide, so
     * 22:00 to 01:00 fails because the window cannot cross midnight.
     */
    private boolean areTimesValid(int fromH, int fromM, int toH, int toM) {
        return !(fromH == toH ? toM <= fromM : toH < fromH);
    }

    /**
     * Orders weekday names by their mapped Calendar value instead of by text.
     */
    private static class ValueComparator implements Comparator<String>{

        Map<String, Integer> base;

        public ValueComparator(Map<String, Integer> base) {
            this.base = base;
        }

        public int compare(String a, String b){
            // compare(a, a) returns 1, so get or containsKey on a map sorted this way cannot find
            // a key; the dialog code only iterates the keySet and reads values from
            // dayOfWeekNames. A name missing from base fails on unboxing.
            if(base.get(a)>=base.get(b)){
                return 1;
            }else{
                return -1;
            }// returning 0 would merge keys
        }
    }

}
