/*
 * Presents a MatrixCursor with up to two extra columns appended after its own. The constructor
 * decides which are needed, every column-lookup method answers from the extended name list, and
 * value reads for the added columns are computed from the row's display name.
 */
package app.core;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.Locale;

/**
 * Wraps the file provider's cursor (display name and size) and adds the "_data" and "mime_type"
 * columns that some receiving apps ask for. "_data" is always null, as there is no path to hand
 * out; "mime_type" comes from the display name's extension.
 */
public final class FileInfoCursor extends CursorWrapper {
    private final int dataColumn;
    private final int mimeTypeColumn;
    private final String[] columnNames;

    public FileInfoCursor(MatrixCursor cursor) {
        super(cursor);
        String[] names = cursor.getColumnNames();
        int count = names.length;
        // A column is added only if the wrapped cursor lacks it: with [_display_name, _size],
        // dataColumn becomes 2, mimeTypeColumn becomes 3, and four names result; an existing
        // column gets -1 and passes through.
        dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0 ? -1 : count++;
        mimeTypeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE) >= 0 ? -1 : count++;
        columnNames = Arrays.copyOf(names, count);
        if (dataColumn >= 0) {
            columnNames[dataColumn] = MediaStore.MediaColumns.DATA;
        }
        if (mimeTypeColumn >= 0) {
            columnNames[mimeTypeColumn] = MediaStore.MediaColumns.MIME_TYPE;
        }
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String[] getColumnNames() {
        // A copy is returned so callers cannot change the cursor's own name list.
        return columnNames.clone();
    }

    @Override
    public int getColumnIndex(String columnName) {
        for (int i = 0; i < columnNames.length; i++) {
            // Matching ignores case, so "MIME_TYPE" finds "mime_type".
            if (columnNames[i].equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        int index = getColumnIndex(columnName);
        if (index < 0) {
            throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        }
        return index;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public String getString(int columnIndex) {
        if (columnIndex == dataColumn) {
            return null;
        }
        if (columnIndex == mimeTypeColumn) {
            return getMimeType();
        }
        return super.getString(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        if (columnIndex == dataColumn) {
            return Cursor.FIELD_TYPE_NULL;
        }
        if (columnIndex == mimeTypeColumn) {
            return getMimeType() == null ? Cursor.FIELD_TYPE_NULL : Cursor.FIELD_TYPE_STRING;
        }
        return super.getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        // For the added columns, nullness follows the computed value.
        if (columnIndex == dataColumn || columnIndex == mimeTypeColumn) {
            return getString(columnIndex) == null;
        }
        return super.isNull(columnIndex);
    }

    private String getMimeType() {
        // super is used so the name is read from the wrapped cursor's current row.
        int nameColumn = super.getColumnIndex("_display_name");
        String name = nameColumn < 0 ? null : super.getString(nameColumn);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // The extension after the last dot is lowercased, so "Clip.MP4" looks up "mp4"; no dot, or
        // an extension MimeTypeMap does not know, gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
    }
}
