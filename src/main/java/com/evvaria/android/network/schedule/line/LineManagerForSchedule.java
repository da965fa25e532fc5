/*
 * Loads every row of the schedule database's line table once, during construction, into two maps:
 * one keyed by line id and one by line name. All lookups are answered from these maps. If the
 * database is unavailable or both queries fail, the maps stay empty and every lookup returns null.
 */
package com.evvaria.android.network.schedule.line;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import com.evvaria.android.model.BasicSchedule;
import com.evvaria.android.model.LineInfo;
import com.evvaria.android.service.schedule.LineManager;
import com.evvaria.android.service.schedule.ScheduleDatabaseManager;

import java.util.HashMap;
import java.util.Map;

public class LineManagerForSchedule implements LineManager {
	
	private Map<String, LineInfo> cacheById = new HashMap<String, LineInfo>();
	private Map<String, LineInfo> cacheByName = new HashMap<String, LineInfo>();
	
	public LineManagerForSchedule(final ScheduleDatabaseManager dbManager, final BasicSchedule schedule) {
		SQLiteDatabase db = dbManager.getDatabase(schedule);
		if (db != null) {
			Cursor cursor = null;
			boolean hasAgency = true;
			try {
				// If the query with the agency column throws, it is retried without that column,
				// and agency then stays null for every line.
				cursor = db.rawQuery("SELECT id,name,bg_color_r,bg_color_g,bg_color_b,fg_color_r,fg_color_g,fg_color_b,agency FROM line", null);
			} catch (RuntimeException ex1) {
				hasAgency = false;
				try {
					cursor = db.rawQuery("SELECT id,name,bg_color_r,bg_color_g,bg_color_b,fg_color_r,fg_color_g,fg_color_b FROM line", null);
				} catch (RuntimeException ex2) {
					Log.e("LineManagerImpl", "Error executing query");
				}
			}
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String lineId = cursor.getString(0);

						String lineName = cursor.getString(1);
						
						// Colour components are stored as fractions and scaled to 0..255 by
						// truncation, so 0.5 becomes 127. Color.rgb makes the resulting colour
						// fully opaque.
						int bgRed = (int) (cursor.getFloat(2) * 255);
						int bgGreen = (int) (cursor.getFloat(3) * 255);
						int bgBlue = (int) (cursor.getFloat(4) * 255);
						
						int fgRed = (int) (cursor.getFloat(5) * 255);
						int fgGreen = (int) (cursor.getFloat(6) * 255);
						int fgBlue = (int) (cursor.getFloat(7) * 255);
						
						int bgColor = Color.rgb(bgRed, bgGreen, bgBlue);
						int fgColor = Color.rgb(fgRed, fgGreen, fgBlue);
						
						String agency = null;
						if (hasAgency) {
							agency = cursor.getString(8);
						}
						
						LineInfo lineInfo = new LineInfo(lineName, bgColor, fgColor, agency);

						// A duplicate id or name replaces the earlier entry in its map.
						cacheById.put(lineId, lineInfo);
						cacheByName.put(lineName, lineInfo);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
	}

	/**
	 * The schedule argument is ignored, because this instance already holds one schedule's lines.
	 */
	@Override
	public LineInfo getLineInfoByLineId(BasicSchedule schedule, String lineId) {
		return cacheById.get(lineId);
	}

	@Override
	public LineInfo getLineInfoByLineName(BasicSchedule schedule, String lineName) {
		return cacheByName.get(lineName);
	}
}
