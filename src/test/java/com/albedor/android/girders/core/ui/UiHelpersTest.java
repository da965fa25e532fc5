/*
 * Under the hdpi qualifier, checks image loading from assets and from the app files folder, badge
 * layering, recursive enabling of nested views, font setting, and density detection, using
 * GirdersApp resources.
 */
package com.albedor.android.girders.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albedor.android.girders.AppTestCase;
import com.albedor.android.girders.core.GirdersApp;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class UiHelpersTest extends AppTestCase {

    @Test
    @Config(qualifiers = "hdpi")
    public void loadsImagesAndSetsUpViews() throws Exception {
        GirdersApp app = GirdersApp.getInstance();
        // The asset is decoded with medium source density, and pixel (1,1) of stop.png must be
        // red.
        Bitmap stop = ((BitmapDrawable) ImageUtils.loadImageFromAssets("girders/stop.png",
                DisplayMetrics.DENSITY_MEDIUM)).getBitmap();
        assertEquals(Color.RED, stop.getPixel(1, 1));
        // Copies the same asset into the files folder, so the file-system loader reads a known
        // picture.
        try (InputStream in = app.getAssets().open("girders/stop.png");
             FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "stop.png"))) {
            out.write(in.readAllBytes());
        }
        assertEquals(4, ((BitmapDrawable) ImageUtils.loadImageFromFilesystem("stop.png",
                DisplayMetrics.DENSITY_MEDIUM, true)).getBitmap().getWidth());
        // The result is a LayerDrawable with two layers: the base drawable and the badge.
        assertEquals(2, ((LayerDrawable) ImageUtils.getDrawableWithBadge(
                drawable(app, "linecurrent"), drawable(app, "lineend"))).getNumberOfLayers());

        LinearLayout form = new LinearLayout(app);
        FrameLayout row = new FrameLayout(app);
        Button search = new Button(app);
        row.addView(search);
        form.addView(row);
        // The button sits two levels below form, so disabling must recurse through the nested
        // groups to reach it.
        UiUtils.enableDisableViewGroup(form, false);
        assertFalse(search.isEnabled());
        TextView title = new TextView(app);
        UiUtils.setFont(Typeface.SERIF, false, title, null);
        assertEquals(Typeface.SERIF, title.getTypeface());

        // The calculator reads the app's display metrics, which the hdpi qualifier sets.
        assertEquals(AndroidDensity.HDPI, new DensityCalculator(app).getDeviceDisplayDensity());
    }

    /**
     * Looks up a drawable id by name in the app package; getIdentifier returns 0 when no such
     * drawable exists.
     */
    private static int drawable(GirdersApp app, String name) {
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }
}
