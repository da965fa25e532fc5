package com.evvaria.android.service.schedule;

import com.evvaria.android.model.BasicSchedule;
import com.evvaria.android.model.LineInfo;

/**
 *
 *         Provides line information of a schedule, looked up by line id or
 *         by line name.
 */
public interface LineManager {

    public LineInfo getLineInfoByLineId(final BasicSchedule schedule,
                                        String lineId);

    public LineInfo getLineInfoByLineName(final BasicSchedule schedule,
                                          String lineName);
}
