/*
 * Checks the first-start network picker. With location allowed, it suggests the network whose area
 * contains the fix and lists the rest. A network that needs a newer app brings up an update
 * dialog, and tapping a network installs it and moves on to home. The screen shows a message box
 * for a lost connection only while it is resumed.
 */
package com.evvaria.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.ui.timetables.NetworkListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class WelcomeScreenActivityTest extends AppTestCase {

    /**
     * Builds the card at the position afresh from the adapter and reads its title, so it reflects
     * the adapter's current contents.
     */
    private static String title(GridView grid, int position) {
        View card = grid.getAdapter().getView(position, null, grid);
        return ((TextView) card.findViewById(R.id.list_item_title)).getText().toString();
    }

    @Test
    public void suggestsTheNetworkAroundYouAndInstallsTheTappedOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Bern lies in neither network's area: nothing is suggested, both are listed
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(46.948, 7.447));

        ActivityController<WelcomeScreenActivity> controller = Robolectric.buildActivity(WelcomeScreenActivity.class).setup();
        final WelcomeScreenActivity welcome = controller.get();
        final GridView suggested = (GridView) welcome.findViewById(R.id.suggested_network_container);
        final GridView others = (GridView) welcome.findViewById(R.id.networks_list_container);
        // The network list fills later than setup, so the wait ends once the grid has an adapter.
        waitFor(() -> others.getAdapter() != null);
        assertEquals(View.GONE, welcome.findViewById(R.id.suggested_network_layout).getVisibility());
        assertEquals("Netz Zürich", title(others, 0));
        assertEquals("Réseau Genève", title(others, 1));

        // A fix in Geneva moves that network into the suggested grid and out of the others, which
        // keep only Zürich.
        shadowOf(locationManager).simulateLocation(at(46.21, 6.15));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Réseau Genève", title(suggested, 0));
        assertEquals("Netz Zürich", title(others, 0));
        assertEquals(1, others.getAdapter().getCount());

        // A network that needs a newer app asks for the update in a dialog on this screen
        View zurich = others.getAdapter().getView(0, null, others);
        ((NetworkListItem) zurich.getTag()).getNetwork().setAppUpdateRequired(true);
        zurich.performClick();
        // The dialog's context wraps the welcome activity itself, so the dialog belongs to this
        // screen and not to the application.
        assertSame(welcome, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());

        suggested.getAdapter().getView(0, null, suggested).performClick();
        // Runs the install that the tap started; afterwards the screen has started home, and the
        // first schedule of the installed network has a database.
        runStartedServices();
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        Network installed = app.getNetworksManager().getInstalledNetworksManifest().getNetworks().get(0);
        assertEquals("ge", installed.getId());
        assertNotNull(app.getDatabaseManager().getDatabase(installed.getSchedules().get(0)));

        // Paused, the screen stops watching the connection; resumed, it sees that the connection is gone
        controller.pause();
        // The active connection is marked disconnected in place, and three seconds of looper time
        // give a watching screen the chance to react, which the paused one must not.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, welcome.findViewById(R.id.messageBox).getVisibility());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.messageBox).getVisibility());
    }
}
