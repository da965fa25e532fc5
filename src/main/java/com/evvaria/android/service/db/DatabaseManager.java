package com.evvaria.android.service.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the installed schedule databases by name from the app's databases folder and keeps them open.
 */
public class DatabaseManager {

	private static final String LOG_TAG = "DatabaseManager";

	private final Context context;
	private final Map<String, SQLiteDatabase> openDatabases = new HashMap<String, SQLiteDatabase>();

	public DatabaseManager(Context context) {
		this.context = context;
	}

	/**
	 * @return the open database, or null if it is not installed or can't be opened
	 */
	public synchronized SQLiteDatabase getDatabase(String filename) {
		SQLiteDatabase database = openDatabases.get(filename);
		if (database == null || !database.isOpen()) {
			try {
				database = SQLiteDatabase.openDatabase(context.getDatabasePath(filename).getPath(), null,
						SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "Cannot open database " + filename, e);
				return null;
			}
			openDatabases.put(filename, database);
		}
		return database;
	}

	public synchronized void closeDatabase(String filename) {
		SQLiteDatabase database = openDatabases.remove(filename);
		if (database != null) {
			database.close();
		}
	}

	public synchronized void closeAllOpenDatabase() {
		for (SQLiteDatabase database : openDatabases.values()) {
			database.close();
		}
		openDatabases.clear();
	}
}
