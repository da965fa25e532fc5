/*
 * Shows a system time picker dialog preset to a given hour and minute and hands the chosen time to
 * a listener the caller supplies. newInstance puts the preset in the fragment arguments and keeps
 * the listener in a field. onCreateDialog reads the arguments back and falls back to the current
 * time for any key that is missing.
 */
package com.evvaria.android.ui.settings;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {

    private static final String SAVED_HOUR = "saved_hour";
    private static final String SAVED_MINUTE = "saved_minute";
    private TimePickerDialog.OnTimeSetListener onTimeSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        final Bundle arguments = getArguments();
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance or be given arguments with setArguments.
        if (arguments.containsKey(SAVED_HOUR)) {
            hour = arguments.getInt(SAVED_HOUR);
        }
        if (arguments.containsKey(SAVED_MINUTE)) {
            minute = arguments.getInt(SAVED_MINUTE);
        }

        final FragmentActivity activity = getActivity();
        // The dialog shows 12- or 24-hour time according to the device setting.
        return new TimePickerDialog(activity, onTimeSetListener, hour, minute, DateFormat.is24HourFormat(activity));
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }

    public static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener onTimeSetListener, int hour, int minute) {
        final TimePickerFragment fragment = new TimePickerFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(SAVED_HOUR, hour);
        bundle.putInt(SAVED_MINUTE, minute);
        fragment.setArguments(bundle);
        // The listener is kept only in a field; the arguments bundle carries just the hour and
        // minute.
        fragment.setOnTimeSetListener(onTimeSetListener);
        return fragment;
    }

}
