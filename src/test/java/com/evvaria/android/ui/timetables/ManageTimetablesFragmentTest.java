/*
 * Covers the network screens reached from the home drawer: installing an available network,
 * updating an installed one, showing a network's info, deleting it, and stopping an install
 * partway. manageTimetables opens home with that screen, tap finds a card by title and builds the
 * activity it starts, and installed reads the stored manifest as id-version strings. Install work
 * runs inside runStartedServices, and receivers registered on the application observe the
 * executor's broadcasts during that call. The home field is set by manageTimetables and must be
 * set before tap, which pauses home for each screen it opens.
 */
package com.evvaria.android.ui.timetables;

import static com.albedor.android.girders.AppTestCase.openFiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.downloader.InstructionsExecutor;
import com.evvaria.android.network.NetworksUpdateChecker;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.storage.InternalStorage;
import com.evvaria.android.ui.home.AboutActivity;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.home.HomeActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ManageTimetablesFragmentTest extends AppTestCase {

    private ActivityController<HomeActivity> home;

    /** Home with the manage timetables screen, as the drawer's item opens it. */
    private View manageTimetables() throws Exception {
        NetworksUpdateChecker.checkForUpdates(); // as the app's start did: the screen's own check then waits its turn
        // The location permission and the onboarding flag are set before the activity is built, so
        // home's setup already finds them in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferencesStorage().storeBoolean("hasSeenOnBoarding", true);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivityTest.tap(home.get(), R.string.info);
        shadowOf(Looper.getMainLooper()).idle();
        // Returning the root view lets a single view serve for looking up both grids and the
        // no_available_timetables text.
        return home.get().findViewById(R.id.installed_network_list_container).getRootView();
    }

    /** Taps the network card with the given title and opens the screen it starts. */
    private <T extends AbstractNetworkInfoActivity> ActivityController<T> tap(View screen, int grid, String title, Class<T> type) {
        GridView cards = (GridView) screen.findViewById(grid);
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            // Each card is a fresh view from the adapter, not the one on screen; clicking it runs
            // whatever listener the adapter attached.
            View card = cards.getAdapter().getView(i, null, cards);
            if (((TextView) card.findViewById(R.id.list_item_title)).getText().toString().equals(title)) {
                card.performClick();
                home.pause();
                Intent started = shadowOf(home.get()).getNextStartedActivity();
                // A card that starts a different screen fails here, since the started component's
                // class name must equal type.
                assertEquals(type.getName(), started.getComponent().getClassName());
                return Robolectric.buildActivity(type, started).setup();
            }
        }
        // If no card in the grid has that title, the test fails with the title as the message.
        throw new AssertionError(title);
    }

    private List<String> installed() {
        List<String> ids = new ArrayList<>();
        for (Network network : app.getNetworksManager().getInstalledNetworksManifest().getNetworks()) {
            // Only the first schedule's version is read, giving strings such as zh-1; a network
            // with no schedules would throw at get(0).
            ids.add(network.getId() + "-" + network.getSchedules().get(0).getVersion());
        }
        return ids;
    }

    @Test
    public void installsAnAvailableNetworkShowingItsProgress() throws Exception {
        installNetwork("zh");
        View screen = manageTimetables();
        // Only zh is installed, so the installed grid holds a single card.
        assertEquals(1, ((GridView) screen.findViewById(R.id.installed_network_list_container)).getAdapter().getCount());
        NetworkInstallActivity install = tap(screen, R.id.available_network_list_container, "Réseau Genève", NetworkInstallActivity.class).get();
        assertEquals("Réseau Genève", ((TextView) install.findViewById(R.id.network_info_title)).getText().toString());

        final ProgressBar progress = (ProgressBar) install.findViewById(R.id.network_info_progress_bar);
        final int[] progressWhenDone = {0};
        IntentFilter queueFinished = new IntentFilter(InstructionsExecutor.ACTION_QUEUE_FINISHED);
        // Priority 3 ranks this receiver above lower-priority receivers when the broadcast is
        // ordered, so the progress is read before they react to the finished queue.
        queueFinished.setPriority(3);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A one-element array lets the anonymous receiver store a value, since a captured
                // local must be effectively final.
                progressWhenDone[0] = progress.getProgress();
            }
        }, queueFinished);
        install.findViewById(R.id.network_info_install_button).performClick();
        runStartedServices();
        // A progress above zero at the queue's end shows that the bar advanced during the install.
        assertTrue(progressWhenDone[0] > 0);
        Button installed = (Button) install.findViewById(R.id.network_info_install_button);
        assertEquals(install.getString(R.string.installed), installed.getText().toString());
        assertFalse(installed.isEnabled());
        // the extracted bundles are closed
        assertFalse(openFiles().stream().anyMatch(path -> path.startsWith(app.getFilesDir().getPath())));

        home.resume();
        // After the resume the installed grid holds zh and ge, and with no network left to offer
        // the no_available_timetables text shows.
        assertEquals(2, ((GridView) screen.findViewById(R.id.installed_network_list_container)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_available_timetables).getVisibility());
    }

    @Test
    public void updatesAnOlderScheduleAndDeletesANetwork() throws Exception {
        installNetwork("zh");
        ageInstalledSchedules();
        // zh as stored without its coordinates: installing ge still stores both
        String stored = InternalStorage.readString(InternalStorage.INSTALLED_NETWORKS).replaceFirst("\"longitude\":[^,]*,", "");
        // replaceFirst drops only the first longitude key, its value and the comma after it, and
        // that edited manifest is stored before ge is installed.
        app.getNetworksManager().storeInstalledNetworksManifest(new NetworksManifest(stored));
        installNetwork("ge");
        // Both networks must be in the stored manifest after ge is installed on top of the edited
        // one.
        assertEquals(2, new NetworksManifest(InternalStorage.readString(InternalStorage.INSTALLED_NETWORKS)).getNetworks().size());
        View screen = manageTimetables();
        NetworkInstallActivity update = tap(screen, R.id.installed_network_list_container, "Netz Zürich", NetworkInstallActivity.class).get();
        Button button = (Button) update.findViewById(R.id.network_info_install_button);
        // The aged zh schedule makes the button offer an update rather than an install.
        assertEquals(update.getString(R.string.update), button.getText().toString());
        button.performClick();
        runStartedServices();
        // After the update zh is at version 1 again, next to ge-1, in manifest order.
        assertEquals("[zh-1, ge-1]", installed().toString());

        home.resume();
        NetworkInfoActivity info = tap(screen, R.id.installed_network_list_container, "Réseau Genève", NetworkInfoActivity.class).get();
        // The info text names the installed schedule 2025-1, the same one in the ge-2025-1
        // database that is checked after deletion.
        assertTrue(((TextView) info.findViewById(R.id.network_info_info)).getText().toString().contains("2025-1"));
        assertNotNull(((ImageView) info.findViewById(R.id.network_info_logo)).getDrawable());
        // the network names no support address: questions go to the app's contact
        TextView questions = (TextView) info.findViewById(R.id.network_info_questions_email);
        assertEquals("support@example.com", questions.getText().toString());
        questions.performClick();
        // The click starts a wrapping intent whose EXTRA_INTENT holds the mail, and the mail body
        // must match the app's support mail body.
        Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AboutActivity.getSupportMailBody(), mail.getStringExtra(Intent.EXTRA_TEXT));

        info.findViewById(R.id.network_info_delete_button).performClick();
        // Deletion goes through the confirmation dialog's positive button; idling the looper runs
        // what follows the click before the services run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        assertEquals("[zh-1]", installed().toString());
        // Deleting the network also removes its database file, named after its id and schedule.
        assertFalse(app.getDatabasePath("ge-2025-1").exists());
    }

    @Test
    public void stopsARunningInstall() throws Exception {
        // Nothing is installed beforehand, so Netz Zürich is taken from the available grid.
        View screen = manageTimetables();
        final NetworkInstallActivity install = tap(screen, R.id.available_network_list_container, "Netz Zürich", NetworkInstallActivity.class).get();
        IntentFilter progressing = new IntentFilter(InstructionsExecutor.ACTION_INSTRUCTION_PROGRESS);
        // The same priority as in the install test puts this receiver ahead of lower-priority ones
        // for each progress broadcast.
        progressing.setPriority(3);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Clicking stop on the first progress broadcast cancels the install while
                // runStartedServices is still running it.
                install.findViewById(R.id.network_info_stop_button).performClick();
            }
        }, progressing);
        install.findViewById(R.id.network_info_install_button).performClick();
        runStartedServices();
        assertEquals(install.getString(R.string.retry), ((Button) install.findViewById(R.id.network_info_install_button)).getText().toString());
        assertEquals(install.getString(R.string.error_downloading_data), ((TextView) install.findViewById(R.id.network_info_progress_status)).getText().toString());
        // No network was installed before, so the stopped install leaves no manifest at all,
        // rather than an empty one.
        assertNull(app.getNetworksManager().getInstalledNetworksManifest());
    }
}
