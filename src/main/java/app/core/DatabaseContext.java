/*
 * Wraps a Context to change how database files are found and opened. getDatabasePath lets a name
 * that contains a directory be used as given. Both openOrCreateDatabase overloads add
 * MODE_NO_LOCALIZED_COLLATORS to the caller's mode flags before delegating to the wrapped context.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.io.File;

/**
 * Context that accepts absolute database paths and opens databases
 * without localized collators.
 */
public final class DatabaseContext extends ContextWrapper {
    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public final File getDatabasePath(String name) {
        File databasePath = super.getDatabasePath(name);
        File file = new File(name);
        // A bare name such as "notes.db" has no parent, so it resolves in the default database
        // directory.
        if (file.getParent() == null) {
            return databasePath;
        }
        // A name with a parent, like "/data/x/notes.db", is returned unchanged. A mismatch with
        // the default resolution is only logged and does not stop the call.
        if (file.compareTo(databasePath) != 0) {
            Logger.logException(new RuntimeException("Android bug detected."));
        }
        // Names with a parent are used as given
        return file;
    }

    @Override
    public final SQLiteDatabase openOrCreateDatabase(String name, int mode,
            SQLiteDatabase.CursorFactory factory) {
        int sdkInt = Build.VERSION.SDK_INT;
        return super.openOrCreateDatabase(name,
                mode | Context.MODE_NO_LOCALIZED_COLLATORS,
                factory);
    }

    @Override
    public final SQLiteDatabase openOrCreateDatabase(String name, int mode,
            SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        int sdkInt = Build.VERSION.SDK_INT;
        return super.openOrCreateDatabase(name,
                mode | Context.MODE_NO_LOCALIZED_COLLATORS,
                factory,
                errorHandler);
    }
}
