/*
 * Opens the Maps entry of the home drawer with two networks installed, then checks the list of
 * network maps and how a tapped map is opened as a PDF. The package manager's shadow decides the
 * outcome. With activity checking on and no PDF viewer, a toast appears. Once a viewer with a
 * content-scheme PDF filter is registered, the view intent is started and its URI is read through
 * the content resolver.
 */
package com.evvaria.android.ui.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.model.ListItem;
import com.evvaria.android.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MapsFragmentTest extends AppTestCase {

    /** Both networks' maps are listed; without a PDF app a toast says so, with one the map opens through the provider. */
    @Test
    public void opensTheNetworkMapsAsPdf() throws Exception {
        installNetwork("zh");
        installNetwork("ge");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = home.getDrawerList();
        // The drawer is searched by title rather than by a fixed position, so a change in the
        // drawer's order leaves the test working.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((ListItem) drawer.getItemAtPosition(i)).getTitle().equals(home.getString(R.string.maps))) {
                drawer.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView maps = (ListView) home.findViewById(android.R.id.list);
        assertEquals(4, maps.getCount());
        // Row 2 holds a plain string, compared directly, while row 1 is a ListItem; the two
        // networks give four rows in all.
        assertEquals("Réseau Genève", maps.getItemAtPosition(2));
        assertEquals("Netzplan Zürich", ((ListItem) maps.getItemAtPosition(1)).getTitle());

        shadowOf(home).clearNextStartedActivities();
        // With checkActivities on, starting an intent no installed app handles fails as it would
        // on a device, and the app answers with the toast.
        shadowOf(app).checkActivities(true);
        maps.performItemClick(null, 1, 0);
        assertEquals(home.getString(R.string.no_app_available_to_open_pdf), ShadowToast.getTextOfLatestToast());

        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataScheme("content");
        pdf.addDataType("application/pdf");
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        maps.performItemClick(null, 3, 0);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        byte[] head = new byte[5];
        // Reading the first five bytes from the content URI shows that the provider serves a real
        // PDF, whose header starts with %PDF-.
        app.getContentResolver().openInputStream(view.getData()).read(head);
        assertEquals("%PDF-", new String(head, "US-ASCII"));
    }
}
