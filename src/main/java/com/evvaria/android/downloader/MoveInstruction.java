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
        
        File file1 = new File(path, source);
        
        if (!file1.exists()) {
        	Log.e(LOG_TAG, "Source file '" + file1 + "' does not exist");
        	return false;
        }

        File file2 = new File(path, destination);
        File dir2 = file2.getParentFile();
        
		if (!dir2.exists()) {
			if (!dir2.mkdirs()) {
				Log.e(LOG_TAG, "Can not create directories '" + file2 + "'");
				return false;
			}
		}

        if (file2.exists()) {
        	if (!file2.delete()) {
        		Log.e(LOG_TAG, "Destination file exists, but it can not be deleted '" + file2 + "'");
        	}
        }
        
        return file1.renameTo(file2);
        
	}
	
}
