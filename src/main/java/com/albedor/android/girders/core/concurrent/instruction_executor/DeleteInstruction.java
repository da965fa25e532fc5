package com.albedor.android.girders.core.concurrent.instruction_executor;

import android.content.Context;
import android.util.Log;

import com.albedor.android.girders.core.GirdersApp;

import java.io.File;

/**
 * Deletes a file or a directory.
 */
public class DeleteInstruction extends AbstractInstruction {

    private static final String LOG_TAG = "DeleteInstruction";
    private static final long serialVersionUID = 7746616195630321304L;

    private boolean fromFiles = false;

    /**
     * Creates a delete instruction.
     *
     * @param file         The file (or directory to remove).
     * @param fromFiles    Whether to resolve the file directly in the files directory.
     */
    public DeleteInstruction(String file, boolean fromFiles) {
        super(file, null);
        this.fromFiles = fromFiles;
    }

    /**
     * Execute the delete instruction
     */
    @Override
    public boolean execute(Context applicationContext) {
        File filesDir = GirdersApp.getInstance().getFilesDir();
        File file = fromFiles ? new File(filesDir, source) : getSourceFile();
        if (file.exists()) {
            recursiveDelete(file);
        } else {
            Log.w(LOG_TAG, "File '" + file + "' does not exist");
        }
        return true;
    }

    /**
     * Delete file/directory (recursively)
     *
     * @param file The file or directory to delete.
     */
    private void recursiveDelete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                recursiveDelete(f);
            }
        }
        if (!file.delete()) {
            Log.e(LOG_TAG, "Error deleting file '" + file + "'");
        }
    }

}
