/*
 * Moves a file by renaming it, creating missing parent directories and first deleting an existing
 * target file; execute returns false when the source is missing, the directories cannot be created
 * or the rename fails.
 */
package com.albedor.android.girders.core.concurrent.instruction_executor;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Instruction to move a file
 */
public class MoveInstruction extends AbstractInstruction{
	private static final String LOG_TAG = "MoveInstruction";
	private static final long serialVersionUID = 3790719073161888513L;
	
	public MoveInstruction(String sourceFile, String targetFile) {
		super(sourceFile, targetFile);
	}

	@Override
	public boolean execute(Context context) {
		File source = getSourceFile();
		if(!source.exists()){
			Log.e(LOG_TAG, "Source file '" + source + "' does not exist");
			return false;
		}
		File target = getDestinationFile();
		File parentFile = target.getParentFile();
		if(!parentFile.exists()){
			if(!parentFile.mkdirs()){
				Log.e(LOG_TAG, "Can not create directories '" + target + "'");
				return false;
			}
		}
		// A failed delete is only logged; the rename still runs and its result decides success.
		if(target.isFile() && target.exists()){
			if(!target.delete()){
				Log.e(LOG_TAG, "Destination file exists, but it can not be deleted '" + target + "'");
			}
		}
		return source.renameTo(target);
	}

}
