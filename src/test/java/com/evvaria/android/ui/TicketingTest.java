/*
 * Checks the tickets menu of a stop's departures screen. It is hidden for one stop and shown for
 * another; while the ticket app is absent it opens that app's store page, and once the app is
 * installed it starts the app's own buy action.
 */
package com.evvaria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.Menu;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TicketingTest extends AppTestCase {

    @Test
    public void ticketsMenuStartsTheNetworksTicketAppOrItsStorePage() throws Exception {
        installNetwork("zh");
        installNetwork("ge");
        // A bare activity serves only as the context for building the departures intents.
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        DeparturesActivity geneva = Robolectric.buildActivity(DeparturesActivity.class,
                DeparturesActivity.getDeparturesActivityIntent(caller, "8592001")).setup().get();
        // The network of this stop offers no tickets item, so the menu must keep it hidden.
        assertFalse(menu(geneva).findItem(R.id.action_tickets).isVisible());

        DeparturesActivity zurich = Robolectric.buildActivity(DeparturesActivity.class,
                DeparturesActivity.getDeparturesActivityIntent(caller, "8591001")).setup().get();
        Menu menu = menu(zurich);
        assertTrue(menu.findItem(R.id.action_tickets).isVisible());
        zurich.onOptionsItemSelected(menu.findItem(R.id.action_tickets));
        // With no ticket app installed, the tap starts a view of the store page for the ticket
        // app's package.
        Intent store = shadowOf(zurich).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.tickets", store.getDataString());
        // Without an app store the store page can't open: the dialog's yes leaves the app running
        shadowOf(app).checkActivities(true);
        zurich.onOptionsItemSelected(menu.findItem(R.id.action_tickets));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(app).checkActivities(false);

        // Registering a package under the ticket app's name makes the same tap start its buy
        // action directly, with the stop's id as an extra.
        PackageInfo ticketApp = new PackageInfo();
        ticketApp.packageName = "com.example.tickets";
        ticketApp.applicationInfo = new ApplicationInfo();
        ticketApp.applicationInfo.packageName = ticketApp.packageName;
        shadowOf(app.getPackageManager()).installPackage(ticketApp);
        zurich.onOptionsItemSelected(menu.findItem(R.id.action_tickets));
        Intent buy = shadowOf(zurich).getNextStartedActivity();
        assertEquals("com.example.tickets.BUY", buy.getAction());
        assertEquals("com.example.tickets", buy.getPackage());
        assertEquals("8591001", buy.getStringExtra("stationId"));
    }
}
