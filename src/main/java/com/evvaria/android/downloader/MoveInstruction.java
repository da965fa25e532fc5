/*
 * Moves one file within the app's data directory, the parent of getFilesDir(), to which both
 * source and destination are relative. It creates the destination's parent folders, deletes any
 * existing destination file and returns the result of File.renameTo, so a failure shows up as
 * false and not as an exception.
 */
package com.evvaria.android.downloader;

import android.content.Context;
import android.util.Log;

import com.evvaria.android.App;

import java.io.File;

/**
 * Move command
 */
public class MoveInstruction extends AbstractInstruction {

	private static final long serialVersionUID = 3790719073161888513L;
	
	private static final String LOG_TAG = "MoveInstruction";

	/**
	 * Constructor.
	 * @param source
	 * @param destination
	 */
	public MoveInstruction(String source, String destination) {
		super(source, destination);
	}

	/* (non-Javadoc)
	 * @see com.evvaria.android.downloader.AbstractInstruction#execute(android.content.Context)
	 */
	@Override
	public boolean execute(Context context) {
		
        String path = App.getInstance().getFilesDir().getParent();
        
        File sourceFile = new File(path, source);
        
        if (!sourceFile.exists()) {
        	Log.e(LOG_TAG, "Source file '" + sourceFile + "' does not exist");
        	return false;
        }

        File destinationFile = new File(path, destination);
        // destinationFile is always built under path, so it has a parent directory.
        File destinationDir = destinationFile.getParentFile();
        
		if (!destinationDir.exists()) {
			if (!destinationDir.mkdirs()) {
				Log.e(LOG_TAG, "Can not create directories '" + destinationFile + "'");
				return false;
			}
		}

        // A failed delete is only logged; the move still goes ahead, and the result of renameTo
        // decides success.
        if (destinationFile.exists()) {
        	if (!destinationFile.delete()) {
        		Log.e(LOG_TAG, "Destination file exists, but it can not be deleted '" + destinationFile + "'");
        	}
        }
        
        return sourceFile.renameTo(destinationFile);
        
	}
	
}
