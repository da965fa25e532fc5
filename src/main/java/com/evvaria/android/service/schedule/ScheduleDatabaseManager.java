/*
 * Maps a schedule to a database held by the shared DatabaseManager, using the schedule's URL as
 * the database filename, and forwards open and close requests to it; a null schedule yields a null
 * database and makes closing do nothing.
 */
package com.evvaria.android.service.schedule;

import android.database.sqlite.SQLiteDatabase;

import com.evvaria.android.model.BasicSchedule;
import com.evvaria.android.service.db.DatabaseManager;

public class ScheduleDatabaseManager {

	private final DatabaseManager databaseManager;

	public ScheduleDatabaseManager(DatabaseManager databaseManager) {
		this.databaseManager = databaseManager;
	}

	public SQLiteDatabase getDatabase(BasicSchedule schedule) {
		if (schedule == null) {
			return null;
		}
		String databaseFilename = getDatabaseFilename(schedule);
		return databaseManager.getDatabase(databaseFilename);
	}

	public void closeDatabase(BasicSchedule schedule) {
		if (schedule == null) {
			return;
		}
		closeDatabase(getDatabaseFilename(schedule));
	}

	public void closeDatabase(String filename) {
		databaseManager.closeDatabase(filename);
	}

	public void closeAllOpenDatabase() {
		databaseManager.closeAllOpenDatabase();
	}

	/**
	 * The URL string itself is the filename key, so two schedules with the same URL get the same
	 * database.
	 */
	private String getDatabaseFilename(BasicSchedule schedule) {
		return schedule.getUrl();
	}

}
