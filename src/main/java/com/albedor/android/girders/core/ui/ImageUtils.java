package com.albedor.android.girders.core.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.Gravity;

import com.albedor.android.girders.core.GirdersApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Utility classes for images.
 */
public final class ImageUtils {

    private static final String LOG_TAG = "ImageUtils";

    private static float[] negativeMatrix = new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0,
            0, 1, 0 };

    private static float[] highlightedMatrix = new float[] { -1, 10, 50, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0,
            0, 0, 1, 0 };

    private ImageUtils() {
        // NOOP
    }

    /**
     * Loads an image from the assets folder.
     * 
     * @param fileName Name of the file to load from the assets folder.
     * @param density the density of the image
     * @return Loaded image as a `BitmapDrawable`, or `null` if loading failed.
     */
    public static Drawable loadImageFromAssets(final String fileName, final int density) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Simulating the density of the screen.
        options.inDensity = density;

        Drawable result = null;
        final Context context = GirdersApp.getInstance();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName, AssetManager.ACCESS_BUFFER);
            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            if (bitmap != null) {
                result = new BitmapDrawable(context.getResources(), bitmap);
            } else {
                Log.e(LOG_TAG, "Image '" + fileName + "' cannot be decoded");
            }
        } catch (final FileNotFoundException exception) {
            Log.e(LOG_TAG, "Image '" + fileName + "' does not exists in assets");
        } catch (final Exception exception) {
            Log.e(LOG_TAG, "Error reading image '" + fileName + "' from assets", exception);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        return result;
    }

    /**
     * Loads an image from the device filesystem.
     * 
     * @param fileName Name of the file to load from the application's file system.
     * @param density the density of the image
     * @param fromAppDir flag whether to read from filesDir or parentDir
     * @return Loaded image as a `BitmapDrawable`, or `null` if loading failed.
     */
    public static Drawable loadImageFromFilesystem(final String fileName, final int density, final boolean fromAppDir) {
        final Context context = GirdersApp.getInstance();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Simulating the density of the screen.
        options.inDensity = density;

        Drawable result = null;
        File file = context.getFilesDir();
        if (!fromAppDir) {
            file = file.getParentFile();
        }
        try {
            final File imgFile = new File(file, fileName);
            final Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

            if (bitmap != null) {
                result = new BitmapDrawable(context.getResources(), bitmap);
            } else {
                Log.e(LOG_TAG, "Image '" + fileName + "' cannot be decoded");
            }
        } catch (final Exception exception) {
            Log.e(LOG_TAG, "Error reading image '" + fileName + "' from file system");
        }

        return result;
    }

    /**
     * Creates the negative of a bitmap.
     * 
     * @param inputBitmap Source bitmap
     * @return Negative of the input bitmap
     */
    public static Bitmap getNegativeBitmap(final Bitmap inputBitmap) {
        return getBitmapFromMatrix(inputBitmap, negativeMatrix);
    }

    /**
     * Creates a highlighted version of a bitmap.
     * 
     * @param inputBitmap Source bitmap
     * @return Highlighted bitmap
     */
    public static Bitmap getHighlightedBitmap(final Bitmap inputBitmap) {
        return getBitmapFromMatrix(inputBitmap, highlightedMatrix);
    }

    private static Bitmap getBitmapFromMatrix(final Bitmap inputBitmap, final float[] matrix) {
        final ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(matrix);
        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

        final Bitmap localBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
        localBitmap.eraseColor(Color.TRANSPARENT);
        final Paint paint = new Paint();
        paint.setColorFilter(filter);
        final Canvas canvas = new Canvas(localBitmap);
        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        return localBitmap;
    }

    /**
     * Returns a drawable with badge.
     * 
     * @param drawableResId
     *            image to add a badge
     * @param badgeResId
     *            the badge resource
     * @return drawable with applied badge
     */
    public static Drawable getDrawableWithBadge(final int drawableResId, final int badgeResId) {
        return getDrawableWithBadge(drawableResId, badgeResId, false);
    }

    /**
     * Returns a drawable with badge.
     * 
     * @param drawableResId
     *            image to add a badge
     * @param badgeResId
     *            the badge resource
     * @param insetBadge
     *            whether the badge should be inset
     * @return drawable with applied badge
     */
    public static Drawable getDrawableWithBadge(final int drawableResId, final int badgeResId, final boolean insetBadge) {
        Resources resources = GirdersApp.getInstance().getResources();

        BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(drawableResId);
        BitmapDrawable badge = (BitmapDrawable) resources.getDrawable(badgeResId);
        return getDrawableWithBadge(drawable, badge, insetBadge);
    }

    /**
     * Returns a drawable with badge.
     * 
     * @param drawable
     *            image to add a badge
     * @param badge
     *            the badge resource, or null for the drawable alone
     * @param insetBadge
     *            whether the badge should be inset
     * @return drawable with applied badge
     */
    public static Drawable getDrawableWithBadge(final Drawable drawable, final BitmapDrawable badge,
            final boolean insetBadge) {
        if (badge == null) {
            return drawable;
        }
        Drawable[] layers = new Drawable[2];
        layers[0] = drawable;
        layers[1] = badge;
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setGravity(Gravity.CENTER);
        }
        badge.setGravity(Gravity.RIGHT | Gravity.TOP);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        if (insetBadge) {
            layerDrawable.setLayerInset(0, 7, 3, 7, 3);
        }
        return layerDrawable;
    }

}
