/*
 * Sends line lookups to a per-schedule LineManagerForSchedule, which is created on first use and
 * kept in a map for later calls.
 */
package com.evvaria.android.network.schedule.line;

import com.evvaria.android.model.BasicSchedule;
import com.evvaria.android.model.LineInfo;
import com.evvaria.android.service.schedule.LineManager;
import com.evvaria.android.service.schedule.ScheduleDatabaseManager;

import java.util.HashMap;
import java.util.Map;

public final class LineManagerImpl implements LineManager {

	private ScheduleDatabaseManager databaseManager;
	private Map<BasicSchedule, LineManagerForSchedule> cache = new HashMap<BasicSchedule, LineManagerForSchedule>();
	
	public LineManagerImpl(final ScheduleDatabaseManager databaseManager) {
		this.databaseManager = databaseManager;
	}

	@Override
	public LineInfo getLineInfoByLineId(BasicSchedule schedule, String lineId) {
		return getLineManagerForSchedule(schedule).getLineInfoByLineId(schedule, lineId);
	}

	@Override
	public LineInfo getLineInfoByLineName(BasicSchedule schedule, String lineName) {
		return getLineManagerForSchedule(schedule).getLineInfoByLineName(schedule, lineName);
	}
	
	private LineManager getLineManagerForSchedule(final BasicSchedule schedule) {
		// The map is keyed by the schedule's equals and hashCode. A manager built while the
		// database was unavailable stays cached with empty maps.
		LineManagerForSchedule lm = cache.get(schedule);
		if (lm == null) {
			lm = new LineManagerForSchedule(databaseManager, schedule);
			cache.put(schedule, lm);
		}
		return lm;
	}
	
}
