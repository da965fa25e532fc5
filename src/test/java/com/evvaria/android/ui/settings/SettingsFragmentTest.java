/*
 * Opens the settings screen through the home activity's start-settings extra. It then changes the
 * real-time download and start-screen settings through their views and dialogs. The test checks
 * that the values land in the default shared preferences and are picked up by a freshly built home
 * activity. The controller is paused before those checks, and resumed afterwards so the
 * watch-settings entry can be tapped.
 */
package com.evvaria.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.home.HomeActivityTest;
import com.evvaria.android.ui.recent.FavoritesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsFragmentTest extends AppTestCase {

    @Test
    public void storesRealTimeAndStartScreenWhereTheAppReadsThem() throws Exception {
        // Marks onboarding as seen, so home opens settings instead of starting the tour.
        app.getSharedPreferencesStorage().storeBoolean("hasSeenOnBoarding", true);
        // reached as the locate-me screen's settings link reaches it
        Intent showSettings = new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_START_SETTINGS, true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, showSettings).setup();
        HomeActivity home = controller.get();
        assertTrue(HomeActivityTest.shown(home) instanceof SettingsFragment);
        TextView startScreen = (TextView) home.findViewById(R.id.settingsStartupScreenTextView);
        assertEquals(home.getString(R.string.locate_me), startScreen.getText().toString());

        // One click on the real-time row switches downloading off, as the stored false read below,
        // against a default of true, shows.
        home.findViewById(R.id.settingsRealTimeView).performClick();
        home.findViewById(R.id.settingsStartupScreenView).performClick();
        // Confirming the dialog without picking an entry keeps Locate me as the start screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(home.getString(R.string.locate_me), startScreen.getText().toString());
        home.findViewById(R.id.settingsStartupScreenView).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Picking entry 2 of the choice list makes Favorites the start screen.
        choice.getListView().performItemClick(null, 2, 2);
        assertEquals(home.getString(R.string.favorites), startScreen.getText().toString());
        // The stored values are read only after this pause.
        controller.pause();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(preferences.getBoolean("download_real_time_data", true));
        // A new home activity built now starts on the favorites fragment, so the choice is read
        // back from storage.
        assertTrue(HomeActivityTest.shown(Robolectric.buildActivity(HomeActivity.class).setup().get()) instanceof FavoritesFragment);

        controller.resume();
        home.findViewById(R.id.settingsWatchView).performClick();
        // The watch entry can be tapped only after the controller has been resumed.
        assertEquals(WatchSettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
