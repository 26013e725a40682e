/*
 * Answers file queries like the androidx FileProvider but wraps each result in a FileInfoCursor.
 */
package com.alvomex.providers;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.core.FileInfoCursor;

public class FileProvider extends androidx.core.content.FileProvider {
    @Override
    public final Cursor query(Uri uri, String[] projection,
                              String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        // The cast relies on the base query returning a MatrixCursor; any other Cursor type throws
        // ClassCastException here.
        MatrixCursor matrixCursor = (MatrixCursor) cursor;
        return new FileInfoCursor(matrixCursor);
    }
}
