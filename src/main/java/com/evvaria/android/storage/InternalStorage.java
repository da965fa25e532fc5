package com.evvaria.android.storage;

import android.content.Context;
import android.util.Log;

import com.evvaria.android.App;
import com.albedor.android.girders.core.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class InternalStorage {

	private static final String LOG_TAG = "InternalStorage";

	public static final String FAVORITE_STATIONS = "favorites.csv";
	public static final String RECENT_STATIONS = "recent.csv";
    public static final String INSTALLED_NETWORKS = "manifest.json";
    public static final String LAST_DOWNLOADED_NETWORK_MANIFEST = "manifest.xml";

	private InternalStorage() {

	}

	public static String makeFilenameWithoutPathSeparator(String name){
	    return name.replaceAll("/","-");
    }

	/**
	 * Note that the application always has read and write permission to the files it saves on the
	 * internal storage. However, the user might not know how the files are used or where they are
	 * stored. For this reason, any files that an application saves should not be considered private
	 * to the user.
	 */
	public static boolean exists(String filename) {
		File file = App.getInstance().getFileStreamPath(filename);
		return file.exists();
	}

	/**
	 * Note that the application always has read and write permission to the files it saves on the
	 * internal storage. However, the user might not know how the files are used or where they are
	 * stored. For this reason, any files that an application saves should not be considered private
	 * to the user.
	 */
	public static boolean write(String filename, byte[] data) {
		boolean result = false;
		OutputStream outputStream = null;
		try {
			outputStream = App.getInstance().openFileOutput(filename, Context.MODE_PRIVATE);
			outputStream.write(data);
			result = true;
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error saving file '" + filename + "' on internal storage");
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error saving file '" + filename + "' on internal storage");
		} finally {
			IOUtils.close(outputStream);
		}
		return result;
	}

	/**
	 * If an error occurs, it might return null (for example, when {@link RuntimeException
	 * RuntimeException} is thrown while reading the data).
	 */
	public static byte[] read(String filename) {
		byte[] result = null;
		FileInputStream inputStream = null;
		try {
			inputStream = App.getInstance().openFileInput(filename);
			result = IOUtils.readByteArray(inputStream);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error reading file '" + filename + "' from internal storage");
		} catch (FileNotFoundException e) {
			// a missing file is not logged, null is returned
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error reading file '" + filename + "' from internal storage");
		} finally {
			IOUtils.close(inputStream);
		}
		return result;
	}

	public static String readString(String filename) {
		String result = null;
		try {
			byte[] fileBytes = read(filename);
			if (fileBytes != null) {
				result = new String(fileBytes, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "Unsuported encoding", e);
		}
		return result;
	}

	public static boolean writeString(String filename, String data) {
		return write(filename, data.getBytes());
	}

	public static boolean delete(String filename) {
		boolean result = false;
		try {
			result = App.getInstance().deleteFile(filename);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error deleting file '" + filename + "' from internal storage");
		}
		return result;
	}

}
