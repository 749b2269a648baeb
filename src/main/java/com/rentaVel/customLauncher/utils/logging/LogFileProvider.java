/*
 * Exposes one cached log file, MobileSimplifier.log, to other apps through an Intune MAM-aware
 * content provider that supports only opening that file for reading. onCreate registers the single
 * matching path under AUTHORITY with code 1. openFileMAM checks a request against both the literal
 * file name and that matcher before it opens the file from the app cache directory. Query, type,
 * insert, delete and update return null or 0.
 */
package com.rentaVel.customLauncher.utils.logging;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.microsoft.intune.mam.client.content.MAMContentProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import timber.log.Timber;

public class LogFileProvider extends MAMContentProvider {
    public static String AUTHORITY = "io.simplifier.client." + LogFileProvider.class.getSimpleName();
    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, File.separator + "MobileSimplifier.log", 1);
        return true;
    }

    /**
     * Unsupported
     */
    @Override
    public Cursor queryMAM(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    /**
     * Unsupported
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Unsupported
     */
    @Override
    public Uri insertMAM(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Unsupported
     */
    @Override
    public int deleteMAM(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Unsupported
     */
    @Override
    public int updateMAM(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFileMAM(Uri uri, String mode) {
        Timber.v("Called with uri: '%s'. %s", uri, uri.getLastPathSegment());

        try {
            // The name check throws IllegalArgumentException, which the IOException catch below
            // does not handle, so it reaches the caller. A URI with the right name but another
            // authority or a deeper path fails the matcher instead.
            if (!uri.getLastPathSegment().equals("MobileSimplifier.log")) {
                Timber.e("Illegal uri requested: %s", uri);
                throw new IllegalArgumentException();
            }
            if (uriMatcher.match(uri) == 1) {
                Timber.v(getContext().getCacheDir() + File.separator + uri.getLastPathSegment());
                File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());

                // The file is opened read-only whatever mode was requested. A missing file raises
                // FileNotFoundException, which is logged and yields null.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                throw new FileNotFoundException("Unsupported uri: " + uri);
            }
        } catch (IOException e) {
            Timber.e(e, "Error reading file");
        }
        return null;
    }
}
