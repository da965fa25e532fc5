/*
 * Deletes a file or a whole directory tree, resolved against the app's files directory or, when
 * fromFiles is false, against that directory's parent. It returns true whenever it completes; a
 * missing target or a failed deletion is only logged.
 */
package com.evvaria.android.downloader;

import android.content.Context;
import android.util.Log;

import com.evvaria.android.App;

import java.io.File;

public class DeleteInstruction extends AbstractInstruction {

    private static final long serialVersionUID = 7746616195630321304L;

    private static final String LOG_TAG = "DeleteInstruction";

    private boolean fromFiles = false;

    public DeleteInstruction(String source, boolean fromFiles) {
        super(source, null);
        this.fromFiles = fromFiles;
    }

    @Override
    public boolean execute(Context context) {
        File storageDir = App.getInstance().getFilesDir();
        File targetFile;

        if (fromFiles)
            targetFile = new File(storageDir, source);
        else
            targetFile = new File(storageDir.getParent(), source);

        if (targetFile.exists()) {
            recursiveDelete(targetFile);
        } else {
            Log.w(LOG_TAG, "File '" + targetFile + "' does not exist");
        }

        return true;
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory; a failure is logged and the walk continues.
     */
    private void recursiveDelete(File file) {
        if (file.isDirectory()) {
            File children[] = file.listFiles();

            for (File child : children)
                recursiveDelete(child);
        }

        if (!file.delete()) {
            Log.e(LOG_TAG, "Error deleting file '" + file + "'");
        }
    }
}
