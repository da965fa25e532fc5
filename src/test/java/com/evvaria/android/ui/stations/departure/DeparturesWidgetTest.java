/*
 * Places a departures widget through ShadowAppWidgetManager, which first shows its no-station
 * view. The select button starts the configure screen, and picking Oerlikon from its search must
 * finish it and fill the widget. The widget then shows the station and three S5 rows. With real
 * time switched on, a refresh must change the first row's time and show the updated label.
 */
package com.evvaria.android.ui.stations.departure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.ui.stations.search.StationsSearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class DeparturesWidgetTest extends AppTestCase {

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void stationChosenForTheWidgetShowsItsNextDeparturesAndRefreshes() throws Exception {
        installNetwork("zh");
        installNetwork("ge");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_real_time_data", false).commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // getViewFor returns the widget's inflated view, and the provider's updates are read back
        // from it.
        int widgetId = widgets.createWidget(DeparturesWidgetProvider.class, R.layout.widget_departures);
        final View widget = widgets.getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widgetNoStationContainer).getVisibility());

        widget.findViewById(R.id.widgetSelectStationButton).performClick();
        DeparturesWidgetConfigureActivity configure = Robolectric.buildActivity(DeparturesWidgetConfigureActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final StationsSearchFragment results = (StationsSearchFragment) configure.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The query "oerl" must narrow the results to a single row before it is clicked.
        find(configure.getWindow().getDecorView(), SearchView.class).setQuery("oerl", false);
        waitFor(() -> results.getListView().getCount() == 1);
        click(results.getListView(), "Oerlikon");
        // Picking a station finishes the configure screen and fills the widget straight away.
        assertTrue(configure.isFinishing());
        assertEquals(View.GONE, widget.findViewById(R.id.widgetNoStationContainer).getVisibility());
        // The widget title puts the name before the city, unlike the station lists.
        assertEquals("Oerlikon, Zürich", text(widget, R.id.widgetStation));
        for (int row : new int[] {R.id.widgetRow1Line, R.id.widgetRow2Line, R.id.widgetRow3Line}) {
            assertEquals("S5", text(widget, row));
        }
        assertEquals("Stadelhofen", text(widget, R.id.widgetRow1Station));
        final String planned = text(widget, R.id.widgetRow1Time);
        // Planned times show as minutes left, such as "7'".
        assertTrue(planned, planned.matches("\\d+'"));

        // With real time on, a refresh brings the server's departures, two minutes late.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_real_time_data", true).commit();
        widget.findViewById(R.id.widgetRefreshButton).performClick();
        // Waits until the first row's time text differs from the planned value.
        waitFor(() -> !planned.equals(text(widget, R.id.widgetRow1Time)));
        assertNotEquals(planned, text(widget, R.id.widgetRow1Time));
        assertTrue(text(widget, R.id.widgetUpdated).startsWith(app.getString(R.string.updated)));
    }
}
