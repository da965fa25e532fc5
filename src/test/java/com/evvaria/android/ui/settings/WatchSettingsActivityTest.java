/*
 * Drives WatchSettingsActivity through Robolectric from start to finish. The enable view starts,
 * then stops, WatchNotificationsService. Stops are added via the menu, the station search and the
 * time window screen, with each result passed back by hand. One stop is edited while the screen
 * turns with a picker open, another is deleted, and a fresh storage must then hold the edited
 * stop. The three fields are state shared between addStop and finishAdd.
 */
package com.evvaria.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.ui.stations.search.StationsSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class WatchSettingsActivityTest extends AppTestCase {

    /**
     * Set by addStop and read by finishAdd. A second addStop overwrites them, so each add must be
     * finished before the next one starts.
     */
    private Intent searchIntent;
    private StationsSearchActivity search;
    private Intent timeIntent;

    /** Adds a stop through the menu and the station search; returns the time window screen it opens. */
    private TimeIntervalActivity addStop(WatchSettingsActivity settings, String name) throws Exception {
        // The add menu item starts the search screen, which is rebuilt from its recorded intent as
        // a real activity.
        settings.onOptionsItemSelected(shadowOf(settings).getOptionsMenu().findItem(R.id.menu_main_opt_add));
        searchIntent = shadowOf(settings).getNextStartedActivity();
        search = Robolectric.buildActivity(StationsSearchActivity.class, searchIntent).setup().get();
        ListView stations = (ListView) search.findViewById(android.R.id.list);
        // The station list fills later, so the loop below waits for at least one row.
        waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getCount() > 0);
        for (int i = 0; i < stations.getAdapter().getCount(); i++) {
            if (((StationListItem) stations.getAdapter().getItem(i)).getName().equals(name)) {
                // Every row whose name matches exactly is clicked. If no row matches, no time
                // screen is started.
                stations.performItemClick(null, i, i);
            }
        }
        timeIntent = shadowOf(search).getNextStartedActivity();
        return Robolectric.buildActivity(TimeIntervalActivity.class, timeIntent).setup().get();
    }

    /**
     * Results travel back in nesting order: from the time screen into the search, then from the
     * search into the settings. The search's result is read only after it has received the time
     * screen's result.
     */
    private void finishAdd(WatchSettingsActivity settings, TimeIntervalActivity time) {
        time.findViewById(R.id.okButton).performClick();
        shadowOf(search).receiveResult(timeIntent, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        shadowOf(settings).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /**
     * The click shows a DialogFragment under tag. The main looper is idled so that fragment is
     * committed before the lookup.
     */
    private static void setTime(TimeIntervalActivity time, int button, String tag, int hour, int minute) {
        time.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog dialog = (TimePickerDialog) ((DialogFragment) time.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * getChildAt counts laid-out children. In this test child 1 is the first added stop, Zürich
     * HB, and child 2 is Central.
     */
    private static String interval(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.list_item_interval)).getText().toString();
    }

    @Test
    public void switchOnAddEditDeleteStopsAndKeepThem() throws Exception {
        installNetwork("zh");
        ActivityController<WatchSettingsActivity> controller = Robolectric.buildActivity(WatchSettingsActivity.class).setup();
        WatchSettingsActivity settings = controller.get();
        ListView list = (ListView) settings.findViewById(R.id.navigation_list);

        // The first click starts the service, which must not stop itself while the feature is on.
        // The second click must record a stop of that same service.
        settings.findViewById(R.id.settingsWatchEnableDisableView).performClick();
        ServiceController<WatchNotificationsService> service =
                Robolectric.buildService(WatchNotificationsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        settings.findViewById(R.id.settingsWatchEnableDisableView).performClick();
        assertEquals(WatchNotificationsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();

        TimeIntervalActivity time = addStop(settings, "Zürich HB");
        setTime(time, R.id.fromButton, "timePickerFrom", 7, 30);
        // A to time of 7:00 before the from time of 7:30 makes OK show a toast. The to time is
        // then moved to 8:15, which is accepted.
        setTime(time, R.id.toButton, "timePickerTo", 7, 0);
        time.findViewById(R.id.okButton).performClick();
        assertEquals(settings.getString(R.string.from_time_must_be_before_to), ShadowToast.getTextOfLatestToast());
        setTime(time, R.id.toButton, "timePickerTo", 8, 15);
        finishAdd(settings, time);
        finishAdd(settings, addStop(settings, "Central"));
        // Idles the looper so the list shows both returned stops before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:30 - 08:15", interval(list, 1));

        // Row 1, Zürich HB, opens the time screen for editing.
        list.performItemClick(null, 1, 0);
        Intent editIntent = shadowOf(settings).getNextStartedActivity();
        ActivityController<TimeIntervalActivity> editing = Robolectric.buildActivity(TimeIntervalActivity.class, editIntent).setup();
        // the screen turns while the time picker is open: the time picked still counts
        editing.get().findViewById(R.id.fromButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity while the picker fragment is open. The fragment is found
        // again under its tag, and its time must land on the new activity's from button.
        time = editing.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) time.getSupportFragmentManager().findFragmentByTag("timePickerFrom")).getDialog();
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:45", ((TextView) time.findViewById(R.id.fromButton)).getText().toString());
        time.findViewById(R.id.allDayCheckbox).performClick();
        time.findViewById(R.id.weekdaysButton).performClick();
        AlertDialog weekdays = ShadowAlertDialog.getLatestAlertDialog();
        // Items 1 and 5 come out as Mon and Fri in the final interval text.
        weekdays.getListView().performItemClick(null, 1, 1);
        weekdays.getListView().performItemClick(null, 5, 5);
        weekdays.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        time.findViewById(R.id.okButton).performClick();
        // An edit goes straight back to the settings screen, with no search screen in between.
        shadowOf(settings).receiveResult(editIntent, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());

        Menu menu = shadowOf(settings).getOptionsMenu();
        settings.onOptionsItemSelected(menu.findItem(R.id.menu_main_opt_delete));
        shadowOf(Looper.getMainLooper()).idle();
        // In delete mode, child 2's checkbox marks Central. Accepting removes it and keeps Zürich
        // HB.
        list.getChildAt(2).findViewById(R.id.checkbox).performClick();
        settings.onOptionsItemSelected(menu.findItem(R.id.menu_main_opt_accept));
        controller.pause();

        // Read after the pause through a new storage, so only persisted data counts.
        List<NotificationListItem> kept = new WatchNotificationsStorage().get();
        assertEquals(1, kept.size());
        assertEquals("Zürich HB", kept.get(0).getStation().getName());
        assertEquals("All day, Mon, Fri", kept.get(0).getTimeInterval().toString());
        // a stop added through a new storage joins the stored ones
        WatchNotificationsStorage storage = new WatchNotificationsStorage();
        storage.add(kept.get(0));
        storage.save();
        assertEquals(2, new WatchNotificationsStorage().get().size());
    }
}
