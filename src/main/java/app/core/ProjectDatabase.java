/*
 * Creates and opens the SQLite file that holds recorded projects and their frame ranges. The
 * constructor makes the file's parent folder before the helper ever opens the file, onCreate
 * builds both tables on first open, and onUpgrade leaves an existing schema as it is.
 */
package app.core;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The project database: a "projects" table with one row per recorded video and a "fragments"
 * table with the recorded frame ranges of each project. _id is the first column of both tables,
 * which ProjectStore.importProjects relies on.
 */
public final class ProjectDatabase extends SQLiteOpenHelper {

    /**
     * name is treated as a file path: for a bare name, getParentFile() returns null and no folder
     * is made.
     */
    public ProjectDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                           DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        // The database lives in the app folder on external storage, which may not exist yet.
        File parent = new File(name).getParentFile();
        if (parent != null) {
            // mkdirs returns false when the folder already exists; the result is not used.
            parent.mkdirs();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE projects (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, PROJECT_PATH TEXT, "
                + "AUDIO_FILE_PATH TEXT, AUDIO_DURATION INTEGER, AUDIO_SAMPLES_PER_FRAME INTEGER, "
                + "AUDIO_SAMPLE_RATE INTEGER, SETTINGS TEXT, DATE TEXT)");
        // PROJECT_ID links each frame range to a projects row by its _id, but no foreign key is
        // declared, so SQLite itself does not tie the two tables together.
        db.execSQL("CREATE TABLE fragments (_id INTEGER PRIMARY KEY AUTOINCREMENT, PROJECT_ID INTEGER, "
                + "START_FRAME INTEGER, END_FRAME INTEGER)");
    }

    /**
     * Versions 6 and 7 hold the same tables and columns (importProjects reads both the same way),
     * so there is nothing to change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
