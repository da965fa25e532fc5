/*
 * Looks up a vehicle type's icon: the type's index in one string array picks the drawable at the
 * same index in a parallel typed array, with the first icon as the fallback.
 */
package com.evvaria.android.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.evvaria.android.R;

public final class LineUiUtils {
    public static Drawable getVehicleTypeIconDrawable(String type, Context context) {
        Resources res = context.getResources();
        Drawable icon = null;
        TypedArray iconArray = null;

        try {
            iconArray = res.obtainTypedArray(R.array.vehicle_type_icons);
            if (type != null) {
                String lowerCaseType = type.toLowerCase();
                String[] vehicleTypes = res.getStringArray(R.array.vehicle_type);
                for (int i = 0; i < vehicleTypes.length; i++) {
                    // The match is exact against the lowercased input, so array entries must be
                    // lowercase; the loop has no break, so with duplicate entries the last match
                    // wins.
                    if (vehicleTypes[i].equals(lowerCaseType))
                        icon = iconArray.getDrawable(i);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Fall back to the first icon when no vehicle type matched
        if (icon == null && iconArray != null) {
            icon = iconArray.getDrawable(0);
        }
        if (iconArray != null) {
            // Recycled only after all reads are done; a null type or a caught exception still
            // returns the fallback icon.
            iconArray.recycle();
        }
        return icon;

    }

}
