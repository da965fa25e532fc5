/*
 * Holds a notification time window (start and end hour and minute, an all-day flag and a list of
 * weekday numbers) and turns it into display text. The no-argument constructor opens the window at
 * the current hour and closes it one hour later with both minutes at zero, while the other
 * constructor sets every field directly. getWeekdaysString renders the weekday list, or a
 * localized every-day text when there is none, and toString joins the time range or all-day text
 * with that list.
 */
package com.evvaria.android.ui.settings;

import android.text.format.DateUtils;

import com.evvaria.android.App;
import com.evvaria.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeIntervalModel implements Serializable {
    private int hourFrom;
    private int hourTo;
    private int minuteFrom;
    private int minuteTo;
    private boolean allDay;
    /**
     * Values are Calendar day-of-week numbers, the form DateUtils.getDayOfWeekString takes and the
     * service compares with Calendar.DAY_OF_WEEK; a null or empty list means every day.
     */
    private List<Integer> weekdaysList = new ArrayList<>();


    public TimeIntervalModel() {
        final Calendar calendar = Calendar.getInstance();
        hourFrom = calendar.get(Calendar.HOUR_OF_DAY);
        // Minutes keep their default of zero, so a model created at 14:40 covers 14:00 - 15:00.
        hourTo = hourFrom + 1;
    }

    public TimeIntervalModel(int hourFrom, int hourTo, int minuteFrom, int minuteTo, boolean allDay, List<Integer> weekdaysList) {
        this.minuteFrom = minuteFrom;
        this.minuteTo = minuteTo;
        this.hourFrom = hourFrom;
        this.hourTo = hourTo;
        this.allDay = allDay;
        // The list is stored as given, not copied, so later changes the caller makes to it show up
        // here.
        this.weekdaysList = weekdaysList;
    }

    public List<Integer> getWeekdaysList() {
        return weekdaysList;
    }

    public void setWeekdaysList(List<Integer> weekdaysList) {
        this.weekdaysList = weekdaysList;
    }

    public int getHourFrom() {
        return hourFrom;
    }

    public void setHourFrom(int hourFrom) {
        this.hourFrom = hourFrom;
    }

    public int getHourTo() {
        return hourTo;
    }

    public void setHourTo(int hourTo) {
        this.hourTo = hourTo;
    }

    public int getMinuteFrom() {
        return minuteFrom;
    }

    public void setMinuteFrom(int minuteFrom) {
        this.minuteFrom = minuteFrom;
    }

    public int getMinuteTo() {
        return minuteTo;
    }

    public void setMinuteTo(int minuteTo) {
        this.minuteTo = minuteTo;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public String getWeekdaysString() {
        StringBuilder sb = new StringBuilder();
        if (weekdaysList != null && !weekdaysList.isEmpty()) {
            // Short day names are joined with ", ", so [2, 4] gives the short names of Monday and
            // Wednesday.
            for (int i = 0, size = weekdaysList.size(); i < size; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(DateUtils.getDayOfWeekString(weekdaysList.get(i), DateUtils.LENGTH_SHORT));
            }
        } else {
            sb.append(App.getInstance().getString(R.string.everyday));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (allDay) {
            sb.append(App.getInstance().getString(R.string.all_day));
        } else {
            sb.append(prependZero(hourFrom)).append(":").append(prependZero(minuteFrom));
            sb.append(" - ");
            sb.append(prependZero(hourTo)).append(":").append(prependZero(minuteTo));
        }
        // Weekdays are appended only when a list is set, so an every-day window prints just its
        // time range, such as "08:05 - 17:30".
        if (weekdaysList != null && !weekdaysList.isEmpty()) {
            sb.append(", ").append(getWeekdaysString());
        }
        return sb.toString();
    }

    private String prependZero(int number) {
        // Pads one-digit values to two characters: 5 gives "05", while 12 stays "12".
        return number < 10 ? "0" + number : String.valueOf(number);
    }


}
