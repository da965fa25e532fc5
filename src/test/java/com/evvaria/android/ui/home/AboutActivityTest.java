/*
 * Opens the about screen from the home drawer and checks the version line, the contact address,
 * the hidden blog link, and the support mail that tapping the contact prepares.
 */
package com.evvaria.android.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends AppTestCase {

    @Test
    public void showsVersionAndContactAndWritesTheSupportMail() throws Exception {
        app.getSharedPreferencesStorage().storeBoolean("hasSeenOnBoarding", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clears whatever home started during setup, so the next started activity is the one that
        // the about row opens.
        shadowOf(home).clearNextStartedActivities();
        HomeActivityTest.tap(home, R.string.about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // The app name and the version joined by a space; the same string must also appear in the
        // mail body.
        String version = app.getString(R.string.app_name) + " " + app.getVersion();
        assertEquals(version, ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        TextView contact = (TextView) about.findViewById(R.id.about_contact);
        assertEquals("support@example.com", contact.getText().toString());
        // the configuration names no blog
        assertEquals(View.GONE, about.findViewById(R.id.about_blog).getVisibility());

        contact.performClick();
        // The started intent wraps the mail intent as its EXTRA_INTENT, as a chooser does, so the
        // mail itself is read from there.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(version));
    }
}
