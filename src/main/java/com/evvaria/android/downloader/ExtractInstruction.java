/*
 * Unpacks a zip archive stored in the files directory into a directory beside it, under the app
 * data directory. A first pass over the entries sums their uncompressed sizes, so progress from
 * each per-entry copy is measured against the whole archive. A second pass then extracts the
 * entries in order. The archive is closed in a finally block even when extraction throws.
 */
package com.evvaria.android.downloader;

import android.content.Context;
import android.util.Log;

import com.evvaria.android.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExtractInstruction extends AbstractProgressInstruction {

    private static final long serialVersionUID = -6791735543383842499L;

    private static final int BUFFER = 4096;

    private transient int totalSize;

    public ExtractInstruction(String source, String destination) {
        super(source, destination);
    }

    @Override
    public boolean execute(Context context) throws Exception {
        long startTime;
        startTime = System.currentTimeMillis();

        File storageDir = App.getInstance().getFilesDir();
        File sourceArchiveFile = new File(storageDir, source);
        ZipFile zipFile = new ZipFile(sourceArchiveFile);

        try {
            String targetDir = storageDir.getParent() + "/" + destination;

            // Reset before summing so a second run on this instance does not add to the previous
            // total.
            totalSize = 0;
            Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
            while (zipFileEntries.hasMoreElements()) {
                ZipEntry entry = zipFileEntries.nextElement();
                totalSize += entry.getSize();
            }


            zipFileEntries = zipFile.entries();
            while (zipFileEntries.hasMoreElements()) {
                unzipEntry(context, zipFile, zipFileEntries.nextElement(), targetDir);
            }
        } finally {
            zipFile.close();
        }

        long endTime = System.currentTimeMillis() - startTime;
        Log.v("TIME", "Extracting '" + source + "' took " + endTime + " ms");

        return true;
    }

    private void unzipEntry(Context context, ZipFile zipFile, ZipEntry zipEntry, String targetDir) throws IOException {
        File defaultDir = new File(targetDir);
        if (zipEntry.isDirectory()) {
            createDir(new File(defaultDir, zipEntry.getName()));
            return;
        } else {
            String entry = zipEntry.getName();
            File f = new File(defaultDir, entry);
            ensureZipPathSafety(f, targetDir);

            // Files whose name starts with this prefix pass the path check but are not written.
            if(f.getName().startsWith("icon_line_")){
                return;
            }

            // Parent folders for nested entries are created even when the archive lists no
            // directory entry for them.
            if (!f.getParentFile().exists()) {
                createDir(f.getParentFile());
            }

            copyWithProgress(context, zipFile.getInputStream(zipEntry), new FileOutputStream(f), BUFFER, totalSize);
        }
    }

    private void createDir(File dir) {
        if (dir.exists()) {
            return;
        }

        // Failure to create a directory aborts the whole extraction with an unchecked exception.
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Guards against a Zip Path Traversal Vulnerability.
     */
    private void ensureZipPathSafety(final File outputFile, final String destDirectory) throws SecurityException, IOException {
        File destinationDirectory = new File(destDirectory);
        String destDirCanonicalPath = destinationDirectory.getCanonicalPath();
        String outputFilepath = outputFile.getCanonicalPath();

        // Comparing canonical paths resolves '..' and symbolic links. For target /data/x, an entry
        // '../y' resolves to /data/y and is rejected; appending the separator also rejects a
        // sibling such as /data/xy.
        if (!outputFilepath.startsWith(destDirCanonicalPath + File.separator)) {
            throw new SecurityException(String.format(
                    "Found Zip Path Traversal Vulnerability with %s",
                    outputFilepath)
            );
        }
    }
}
