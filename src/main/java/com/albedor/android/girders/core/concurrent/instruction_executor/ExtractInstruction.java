package com.albedor.android.girders.core.concurrent.instruction_executor;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Supports asynchronous extraction of zip-files.
 */
public class ExtractInstruction extends AbstractProgressInstruction {

    private static final int BUFFER = 4096;
    private static final long serialVersionUID = -6791735543383842499L;
    // total size of the zipped directory
    private transient int totalSize;

    public ExtractInstruction(String zip, String dir) {
        super(zip, dir);
    }

    /**
     * Extracts the source zip file into the destination directory.
     */
    @Override
    public boolean execute(Context applicationContext) throws IOException {
        // unzip the zipped directory into another directory
        long time = System.currentTimeMillis();
        File zip = getSourceFile();
        ZipFile zipFile = new ZipFile(zip);
        try {
            File target = getDestinationFile();
            totalSize = 0;
            // first, due to the data structure we have to walk through the zip to find out
            // the total size of all the files in the zipped directory.
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                totalSize += entry.getSize();
            }
            // iterate through zip file and extract each file
            entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                unzipEntry(applicationContext, zipFile, entries.nextElement(), target);
            }
        } finally {
            zipFile.close();
        }
        long interval = System.currentTimeMillis() - time;
        Log.v("TIME", "Extracting '" + source + "' took " + interval + " ms");

        return true;
    }

    /**
     * Unzips one zip entry into the target directory.
     *
     * @param zipfile   The zip file containing the entry.
     * @param entry     The entry to extract.
     * @param targetDir The directory to extract into.
     * @throws IOException
     */
    private void unzipEntry(Context applicationContext, ZipFile zipfile, ZipEntry entry, File targetDir)
            throws IOException {
        File outputFile = new File(targetDir, entry.getName());
        // reject entries that would end up outside the target directory
        String targetPath = targetDir.getCanonicalPath();
        String outputPath = outputFile.getCanonicalPath();
        if (!outputPath.equals(targetPath) && !outputPath.startsWith(targetPath + File.separator)) {
            throw new IOException("Zip entry outside of target dir: " + entry.getName());
        }

        if (entry.isDirectory()) {
            createDir(outputFile);
            return;
        }

        // ensure directory structure
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }
        InputStream is = zipfile.getInputStream(entry);
        OutputStream os = new FileOutputStream(outputFile);
        copyWithProgress(applicationContext, is, os, BUFFER, totalSize);
    }

    /**
     * Create directory if not already existing.
     *
     * @param dir The directory to create.
     */
    private void createDir(File dir) {
        if (dir.exists()) {
            return;
        }
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }
}
