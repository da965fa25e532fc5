package com.evvaria.android.service.schedule;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.evvaria.android.model.BasicSchedule;

/**
 *         Draws a line icon from an icon description.
 */
public interface LineIconDrawer {

    public Drawable drawLineIcon(Resources res, final BasicSchedule schedule,
                                 final LineManager lineManager, String iconDesc);

}
