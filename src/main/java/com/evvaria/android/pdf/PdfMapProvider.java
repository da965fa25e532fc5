/*
 * Read-only content provider that opens files under the app's data directory by URI path and
 * reports every URI as PDF. Only openFile does real work: it resolves the URI path against the
 * parent of the files directory, rejects any path whose canonical form leaves that directory, and
 * returns a read-only descriptor. Delete, insert, query and update change nothing.
 */
package com.evvaria.android.pdf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.evvaria.android.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PDF provider, serving PDF files from the app's data directory.
 */
public class PdfMapProvider extends ContentProvider {

    /**
     * Used only in the text of the rejection message below.
     */
    private static final String DIR = "../";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "application/pdf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {

        try {
            File base = App.getInstance().getFilesDir().getParentFile();
            String path = uri.getPath();
            File f = new File(base, path);
            // The resolved file must stay inside the base directory
            String basePath = base.getCanonicalPath() + File.separator;
            // The trailing separator on the base makes a path that resolves to the base itself, or
            // to a sibling whose name starts with the base name, fail. For example, "/files/a.pdf"
            // passes, while "/../x" canonicalises outside the base and throws.
            if (!f.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("The URL to PDF should not have " + DIR);
            }

            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (RuntimeException e) {
            Log.e("PdfMapProvider", "Error reading file", e);
        } catch (FileNotFoundException e) {
            Log.e("PdfMapProvider", "Error reading file", e);
        } catch (IOException e) {
            Log.e("PdfMapProvider", "Error reading file", e);
        }

        return null;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sort) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
