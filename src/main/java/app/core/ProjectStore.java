/*
 * One class plays many roles. A constructor stores a `kind` code and a `value`, and most instance
 * methods cast `value` to the type their role needs, so a method works only on an instance built
 * for that role. The largest role, kind 0, is a singleton over a SQLite helper with a `projects`
 * table and a `fragments` table keyed by `PROJECT_ID`. Its lookup, insert, delete, cleanup and
 * import methods go through `queryProjects`, `queryFragments` and `readProject`, which turns a
 * project row and its fragment rows into a `MediaClip`. Other roles build settings-request
 * parameters and headers, shift recycler view-holder positions after adapter changes, route menu,
 * action-mode, inset and preference callbacks, bridge a `Task` to a coroutine continuation, wire a
 * provider graph and restart a billing connection.
 */
package app.core;

import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DefaultDatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Lifecycle;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.arch.core.util.Function;
import androidx.core.util.Pair;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.Preference;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.ui.main.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.ResultKt;
import kotlinx.coroutines.CancellableContinuation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements many callback interfaces so that one instance can be handed to whichever framework
 * hook its `kind` serves. A callback invoked on an instance built for another role fails with a
 * `ClassCastException` when it casts `value`.
 */
public final class ProjectStore implements MenuBuilder.Callback,
                                           ActionMode.Callback,
                                           ActivityResultCallback,
                                           SuccessContinuation,
                                           MenuPresenter.Callback,
                                           Function,
                                           Preference.OnPreferenceChangeListener,
                                           SignalReceiver,
                                           OnCompleteListener,
                                           FilterCallback,
                                           OnApplyWindowInsetsListener,
                                           BillingClientStateListener
{
  /**
   * Role code fixed at construction. `onMenuItemSelected`, `onMenuModeChange` and
   * `onApplyWindowInsets` branch on it directly, while the other methods rely on the caller having
   * picked the matching constructor.
   */
  public final int kind;
  /**
   * Holds the role's target object: a database helper, a URL string, a view host, a fragment, a
   * continuation and so on. It is not final because some constructors assign it inside a branch,
   * and kind 10 leaves it null.
   */
  public Object value;

  /**
   * Volatile so the double-checked locking in `getInstance` publishes a fully built store to other
   * threads.
   */
  public static volatile ProjectStore instance;

  /**
   * General constructor for roles whose target is built elsewhere. `obtainItemInfo`, for example,
   * passes kind 1 with an accessibility item info.
   */
  public ProjectStore(int kind, Object value) {
    this.kind = kind;
    this.value = value;
  }

  /**
   * Opens the project database as `alvomex.db` in the storage manager's default directory at
   * schema version 7. `importProjects` accepts source files at versions 6 or 7 only.
   */
  public ProjectStore(Context context) {
    this.kind = 0;
    final StorageManager2 storageManager = StorageManager2.getInstance(context);
    File dbFile = new File(storageManager.defaultDir, "alvomex.db");
    DatabaseContext dbc = new DatabaseContext(context.getApplicationContext());
    value = new ProjectDatabase(dbc, dbFile.getAbsolutePath(), null, 7, new DefaultDatabaseErrorHandler());
  }

  /**
   * Kind 25 keeps the open helper for `openFile`. The null check fails fast, so a missing helper
   * is caught here rather than at the first file open.
   */
  public ProjectStore(SupportSQLiteOpenHelper openHelper) {
    this.kind = 25;
    Objects.requireNonNull(openHelper, "openHelper");
    this.value = openHelper;
  }

  /**
   * Kind 8 gets a crash reporter and kind 10 keeps a null `value`. Every other code, for example
   * 5, gets a counter that starts at zero.
   */
  public ProjectStore(int kind) {
    this.kind = kind;
    switch (kind) {
      case 8:
        value = new CrashReporter(28);
        return;
      case 10:
        return;
      default:
        value = new AtomicInteger(0);
        return;
    }
  }

  /**
   * Kind 11 keeps the URL so `handleResponse` can name it in its failure log. A null URL is
   * rejected at construction.
   */
  public ProjectStore(String url, OptionHolder requestFactory) {
    this.kind = 11;
    if (url == null) {
      throw new IllegalArgumentException("url must not be null.");
    }
    this.value = url;
  }

  public ProjectStore(EditText text) {
    this.kind = 12;
    // Kind 12 wraps the text field in a binding created with role code 23.
    value = new EditTextBinding(text, 23);
  }

  public ProjectStore(Uri uri, ClipDescription description, Uri linkUri) {
    this.kind = 15;
    // From API level 25 the platform `InputContentInfo` is used, and on older releases the compat
    // wrapper takes its place. Callers must therefore check the runtime type of `value`.
    if (Build.VERSION.SDK_INT >= 25) {
      value = new InputContentInfo(uri, description, linkUri);
    } else {
      value = new InputContentInfoCompat(uri, description, linkUri);
    }
  }

  public ProjectStore(SettingsFetcher fetcher, String name) {
    // Kind 9 keeps the settings fetcher, which `then` reads to reach its controller.
    this.kind = 9;
    this.value = fetcher;
  }

  /**
   * The first call with any context creates the store. Later calls ignore their context and return
   * the same instance.
   */
  public static ProjectStore getInstance(Context context) {
    if (instance == null) {
      synchronized (ProjectStore.class) {
        if (instance == null) {
          instance = new ProjectStore(context);
        }
      }
    }
    return instance;
  }

  /**
   * Builds the settings query map. `source` is stored as decimal text, and `instance` is added
   * only when the id is neither null nor empty. For example, source 4 with no instance id gives a
   * three-entry map with `"source" -> "4"`.
   */
  public static HashMap buildQueryParams(SettingsQuery request) {
    HashMap map = new HashMap<>();
    map.put("build_version", request.buildVersion);
    map.put("display_version", request.displayVersion);
    map.put("source", Integer.toString(request.source));
    String instanceId = request.instanceId;
    if (!TextUtils.isEmpty(instanceId)) {
      map.put("instance", instanceId);
    }
    return map;
  }

  /**
   * Adds the client-type, client-version and `Accept` headers on every call. The app id, device
   * model, OS versions and installation id are added only when non-null, and the installation id
   * is fetched from the id provider on each call.
   */
  public static void applyHeaders(HttpGetRequest httpRequest, SettingsQuery request) {
    String appId = request.appId;
    if (appId != null) {
      httpRequest.header("X-CRASHLYTICS-GOOGLE-APP-ID", appId);
    }
    httpRequest.header("X-CRASHLYTICS-API-CLIENT-TYPE", "android");
    httpRequest.header("X-CRASHLYTICS-API-CLIENT-VERSION", "20.0.3");
    httpRequest.header("Accept", "application/json");
    String deviceModel = request.deviceModel;
    if (deviceModel != null) {
      httpRequest.header("X-CRASHLYTICS-DEVICE-MODEL", deviceModel);
    }
    String osBuildVersion = request.osBuildVersion;
    if (osBuildVersion != null) {
      httpRequest.header("X-CRASHLYTICS-OS-BUILD-VERSION", osBuildVersion);
    }
    String osDisplayVersion = request.osDisplayVersion;
    if (osDisplayVersion != null) {
      httpRequest.header("X-CRASHLYTICS-OS-DISPLAY-VERSION", osDisplayVersion);
    }
    String installId = request.idProvider.fetchIds().installId;
    if (installId != null) {
      httpRequest.header("X-CRASHLYTICS-INSTALLATION-ID", installId);
    }
  }

  /**
   * Accepts only status codes 200 through 203. Any other code, such as 204 or 404, is logged with
   * the URL held in `value` and yields null.
   */
  public JSONObject handleResponse(StatusResult response) {
    int status = response.code;
    if (status != 200 && status != 201 && status != 202 && status != 203) {
      Log.e("FirebaseCrashlytics", "Settings request failed; (status: " + status + ") from " + (String) value, null);
      return null;
    }
    String body = response.message;
    // A body that is not valid JSON also yields null, so callers cannot tell a parse failure from
    // a rejected status.
    try {
      return new JSONObject(body);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Wraps a collection item info marked as not a heading in a kind 1 store. The argument order
   * passed to `obtain` differs from this method's own parameter order.
   */
  public static ProjectStore obtainItemInfo(boolean selected, int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
    return new ProjectStore(1, AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
  }

  /**
   * Runs when the billing service disconnects. It records connection state 3 when no client exists
   * and otherwise the client's own state. It then pushes a response-code -1 result to observers,
   * resets the manager and schedules the retry task 3000 ms later on the main handler.
   */
  public void restartCapture() {
    final BillingManager connection = (BillingManager) value;
    final BillingClient service = connection.billingClient;
    connection.connectionState = service == null ? 3 : service.getConnectionState();
    final MutableLiveData listener = connection.purchaseStateFlow;
    BillingResult.Builder result = BillingResult.newBuilder();
    result.setResponseCode(-1);
    result.setDebugMessage(BillingResponseCodes.getMessage(-1));
    listener.setValue(result.build());
    connection.onBillingReset(null);
    connection.mainHandler.postDelayed(connection.retryTask, 3000L);
  }

  /** Kind 7, BillingManager's connection listener: the setup result goes to the manager. */
  @Override
  public void onBillingSetupFinished(BillingResult result) {
    ((BillingManager) value).handleSetupResult(result);
  }

  /** Kind 7: the billing service went away; the manager reconnects later. */
  @Override
  public void onBillingServiceDisconnected() {
    restartCapture();
  }

  /**
   * The match is on the file name as PROJECT_PATH or its last segment, so the same name under a
   * different directory counts as found. The first matching row wins, and -1 means there is no match.
   */
  public int findProjectId(File file) {
    final String[] projection = {
      BaseColumns._ID,
      "PROJECT_PATH"
    };
    String selection = "PROJECT_PATH = ? OR PROJECT_PATH LIKE ?";
    // The second argument turns the bare file name into a suffix pattern. For `clip.mp4` on a
    // system with `/` as separator it is `%/clip.mp4`, which matches `/storage/a/clip.mp4` as well
    // as a row that stores exactly `clip.mp4`.
    String[] selectionArgs = { file.getName(), "%" + File.separator + file.getName() };
    Cursor c = null;
    try {
      c = queryProjects(projection, selection, selectionArgs, false);
      // The cursor is closed in the `finally` block whether a row was found or the column lookup
      // threw.
      return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID)) : -1;
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }

  /**
   * Uses the same name-or-suffix match as `findProjectId` and builds the clip from the first
   * matching row only. It returns null when nothing matches.
   */
  public MediaClip findProjectByFile(File projectFile) {
    String selection = "PROJECT_PATH = ? OR PROJECT_PATH LIKE ?";
    String[] selectionArgs = { projectFile.getName(), "%" + File.separator + projectFile.getName() };
    Cursor projectCursor = null, fragmentCursor = null;
    try {
      projectCursor = queryProjects(null, selection, selectionArgs, false);
      if (projectCursor.moveToFirst()) {
        fragmentCursor = queryFragments(projectCursor.getInt(projectCursor.getColumnIndexOrThrow(BaseColumns._ID)));
        return readProject(projectCursor, fragmentCursor);
      }
    } finally {
      if (fragmentCursor != null) {
        fragmentCursor.close();
      }
      if (projectCursor != null) {
        projectCursor.close();
      }
    }
    return null;
  }

  /**
   * Runs on the readable database with no ordering, grouping or limit, so row order is whatever
   * SQLite returns. The caller owns the returned cursor and must close it.
   */
  public Cursor queryProjects(String[] columns,
                              String selection,
                              String[] selectionArgs,
                              boolean distinct) {
    final ProjectDatabase dbHelper = (ProjectDatabase) value;
    SQLiteDatabase db = dbHelper.getReadableDatabase();

    return db.query(distinct,
                    "projects",
                    columns,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null,
                    null);
  }

  /**
   * Selects every fragment row whose `PROJECT_ID` equals the given id, in SQLite's own order. The
   * caller must close the cursor.
   */
  public Cursor queryFragments(long projectId) {
    final ProjectDatabase dbHelper = (ProjectDatabase) value;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    return db.query("fragments",
                    null,
                    "PROJECT_ID=" + projectId,
                    null,
                    null,
                    null,
                    null);
  }

  /**
   * Reads the project row under `cursor`, moving to the first row only when the cursor is not on a
   * row. This lets `importProjects` pass a cursor already placed on the row it wants. The fragment
   * cursor is consumed and closed here, while the project cursor stays open for its owner.
   */
  private static MediaClip readProject(Cursor cursor, Cursor fragmentCursor) {
    if (cursor.isBeforeFirst() || cursor.isAfterLast()) {
      cursor.moveToFirst();
    }

    int index = cursor.getColumnIndexOrThrow(BaseColumns._ID);
    int projectId = cursor.getInt(index);
    index = cursor.getColumnIndexOrThrow("NAME");
    String projectName = cursor.getString(index);
    index = cursor.getColumnIndexOrThrow("PROJECT_PATH");
    String projectPath = cursor.getString(index);
    index = cursor.getColumnIndexOrThrow("AUDIO_FILE_PATH");
    String audioFile = cursor.getString(index);
    index = cursor.getColumnIndexOrThrow("AUDIO_DURATION");
    long duration = cursor.getLong(index);
    index = cursor.getColumnIndexOrThrow("AUDIO_SAMPLES_PER_FRAME");
    int samplesPerFrame = cursor.getInt(index);
    index = cursor.getColumnIndexOrThrow("AUDIO_SAMPLE_RATE");
    int audioSampleRate = cursor.getInt(index);
    index = cursor.getColumnIndexOrThrow("SETTINGS");
    String settings = cursor.getString(index);
    index = cursor.getColumnIndexOrThrow("DATE");
    String date = cursor.getString(index);
    MediaClip item = new MediaClip(projectId, projectName, projectPath,
                                   audioFile, duration, samplesPerFrame,
                                   audioSampleRate, settings, date);

    try {
      // Fragments are appended in cursor order, each keeping its database row id so that later
      // updates and deletes can target it.
      if (fragmentCursor != null && fragmentCursor.moveToFirst()) {
        do {
          int id = fragmentCursor.getInt(fragmentCursor.getColumnIndexOrThrow(BaseColumns._ID));
          long start = fragmentCursor.getLong(fragmentCursor.getColumnIndexOrThrow("START_FRAME"));
          long end = fragmentCursor.getLong(fragmentCursor.getColumnIndexOrThrow("END_FRAME"));
          item.fragments.add(new Fragment(start, end, id));
        } while (fragmentCursor.moveToNext());
      }
    } finally {
      if (fragmentCursor != null) {
        fragmentCursor.close();
      }
    }
    return item;
  }

  /**
   * A negative id returns null without querying. For id 12, the selection is `_id = 12` and the
   * fragments come from `PROJECT_ID=12`.
   */
  public MediaClip getProject(long projectId) {
    if (projectId < 0) {
      return null;
    }

    String selection = BaseColumns._ID + " = " + projectId;
    Cursor projectCursor = null, fragmentCursor = null;
    MediaClip item = null;
    try {
      projectCursor = queryProjects(null, selection, null, false);
      if (projectCursor.moveToFirst()) {
        fragmentCursor = queryFragments(projectId);
        item = readProject(projectCursor, fragmentCursor);
      }
    } finally {
      if (fragmentCursor != null) {
        fragmentCursor.close();
      }
      if (projectCursor != null) {
        projectCursor.close();
      }
    }
    return item;
  }

  /**
   * Inserts the project together with its fragments.
   * @param project - the project to be inserted
   * @return - the row ID of the newly inserted row, or -1 if an error occurred
   */
  public long insertProject(MediaClip project) {
    // Create a new map of values, where column names are the keys
    ContentValues values = new ContentValues();
    values.put("NAME", project.label);
    values.put("PROJECT_PATH", project.fileName);
    values.put("AUDIO_FILE_PATH", project.getFilePath());
    values.put("AUDIO_DURATION", project.timestamp);
    values.put("AUDIO_SAMPLES_PER_FRAME", project.fps);
    values.put("AUDIO_SAMPLE_RATE", project.timescale);
    values.put("SETTINGS", project.projectJson);
    values.put("DATE", project.sizeKey);

    final ProjectDatabase dbHelper = (ProjectDatabase) value;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      // Insert the new row, returning the primary key value of the new row
      long newRowId = db.insert("projects", null, values);
      // The new row id is written back to the clip before the check, so a failed insert leaves
      // `project.id` at -1.
      project.id = (int) newRowId;
      if (newRowId != -1) {
        final ArrayList<Fragment> fragments = project.fragments;
        // Each fragment is inserted through `insertFragment`, which also stores the new fragment
        // row id on the fragment object.
        if (project.id >= 0) {
          SQLiteDatabase fragmentDb = dbHelper.getWritableDatabase();
          fragmentDb.beginTransaction();
          try {
            for (Fragment fragment : fragments) {
              insertFragment(project.id, fragment);
            }
            fragmentDb.setTransactionSuccessful();
          } finally {
            fragmentDb.endTransaction();
          }
        }
        // The transaction is marked successful only when the project row was inserted. After a -1
        // insert, `endTransaction` commits nothing.
        db.setTransactionSuccessful();
      }
      return newRowId;
    } finally {
      db.endTransaction();
    }
  }

  public boolean deleteProject(long projectId) {
    // Fragment rows are deleted before the project row. The result reports only whether a
    // `projects` row was removed, so an id with no project returns false even if orphan fragments
    // were deleted.
    if (projectId != -1) {
      final ProjectDatabase dbHelper = (ProjectDatabase) value;
      String fragmentSelection = "PROJECT_ID=" + projectId;
      dbHelper.getWritableDatabase().delete("fragments", fragmentSelection, null);
      String projectSelection = BaseColumns._ID + "=" + projectId;
      return dbHelper.getWritableDatabase().delete("projects", projectSelection, null) != 0;
    }
    return false;
  }

  /**
   * A project is kept if a file with its name exists in any video directory or in the external
   * AlvoMex folder. Rows with a null path are deleted as well.
   */
  public void removeMissingProjects() {
    // The search directories are the storage manager's video directories plus an `AlvoMex` folder
    // at the external storage root, added only if it is not already listed.
    final ArrayList<File> projectStorage = StorageManager2.getInstance(GarudaApplication.getAppContext()).getVideoDirs();
    File externalAlvoMex = new File(Environment.getExternalStorageDirectory(), "AlvoMex");
    if (!projectStorage.contains(externalAlvoMex)) {
      projectStorage.add(externalAlvoMex);
    }
    String[] projection = {
      BaseColumns._ID,
      "PROJECT_PATH"
    };
    Cursor cursor = null;
    try {
      cursor = queryProjects(projection, null, null, false);
      final int pathIndex = cursor.getColumnIndex("PROJECT_PATH");
      final int idIndex = cursor.getColumnIndex(BaseColumns._ID);
      if (cursor.moveToFirst()) {
        do {
          try {
            final int projectId = cursor.getInt(idIndex);
            final String projectPath = cursor.getString(pathIndex);
            // A row with a null path skips the file check and falls through to `deleteProject`.
            if (projectPath != null) {
              final File file = new File(projectPath);
              file.getParentFile();
              final String fileName = file.getName();
              boolean fileExists = false;
              // Only the file name is compared, so a project stays if a file with that name exists
              // in any search directory, whatever directory its stored path names.
              for (File dir : projectStorage) {
                final File projectFile = new File(dir, fileName);
                if (projectFile.exists()) {
                  fileExists = true;
                  break;
                }
              }
              if (fileExists) {
                // `continue` in a do-while jumps to the `moveToNext` condition, so a found file
                // skips the deletion and the loop moves to the next row.
                continue;
              }
            }
            deleteProject(projectId);
          } catch (Exception e) {
            Logger.logError(e);
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      Logger.logError(e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Deletes orphaned files in application's feature directory "ImportedMedia".
   */
  public void deleteOrphanedMedia() {
    StorageManager2 storageManager = StorageManager2.getInstance(GarudaApplication.getAppContext());
    final File safeDir = storageManager.getStorageDir();
    String dirName = "ImportedMedia";
    final File featureDir = new File(safeDir, dirName);
    // Builds a pattern from the last two path segments. For a storage dir `/data/app/files`,
    // `parentDir` is `files/ImportedMedia/` and the LIKE argument becomes
    // `%files/ImportedMedia/%`.
    String parentDir;
    if (featureDir.getParentFile() == null) {
      parentDir = featureDir.getName() + File.separator;
    } else {
      parentDir = featureDir.getParentFile().getName() + File.separator + featureDir.getName() + File.separator;
    }
    String selection = "AUDIO_FILE_PATH LIKE ?";
    String[] selectionArgs = { TextUtils.concat("%", parentDir, "%").toString() };
    String[] columns = { "AUDIO_FILE_PATH" };
    final HashSet<String> projectFiles = new HashSet<>(50);
    Cursor cursor = null;
    try {
      // A DISTINCT query on the audio path column gives each referenced path once. Only the file
      // names go into the set compared against the directory listing below.
      cursor = queryProjects(columns, selection, selectionArgs, true);
      final int audioPathIndex = cursor.getColumnIndex("AUDIO_FILE_PATH");
      if (cursor.moveToFirst()) {
        do {
          String audioPath = cursor.getString(audioPathIndex);
          projectFiles.add(new File(audioPath).getName());
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      Logger.logError(e);
      // If the query fails, the method returns before touching the directory, so no file is
      // deleted on the strength of an incomplete reference set.
      return;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    if (featureDir.exists() && featureDir.isDirectory()) {
      File[] files = featureDir.listFiles();
      if (files != null) {
        // Any entry in `ImportedMedia` whose name is not in the set is passed to `delete`, whether
        // or not it belongs to a project.
        for (File file : files) {
          if (!projectFiles.contains(file.getName())) {
            file.delete();
          }
        }
      }
    }
  }

  /**
   * Imports projects from the database specified by the file.
   * @param dbFile - the database to import from
   * @return - number of imported items or -1 if the database can't be imported
   */
  public long importProjects(File dbFile) {
    long numImports = 0;
    SQLiteDatabase oldDb = null;
    try {
      final ProjectDatabase dbHelper = (ProjectDatabase) value;
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      final File activeDbFile = new File(db.getPath());
      // Returns -1 when the source is the active database file itself, when the source cannot be
      // read or when the active file cannot be written.
      if (activeDbFile.equals(dbFile) ||
          !dbFile.canRead() || !activeDbFile.canWrite()) {
        return -1;
      }

      // All imports run inside one transaction on the active database. `insertProject` opens
      // nested transactions on the same connection for each project.
      db.beginTransaction();
      try {
        oldDb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        int oldDbVersion = oldDb.getVersion();
        // A source outside versions 6 and 7 returns 0 with nothing imported.
        if (oldDbVersion < 6 || oldDbVersion > 7) {
          return 0;
        }
        Cursor cursor = oldDb.query("projects",
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null);
        try {
          int columnIndex = cursor.getColumnIndexOrThrow("PROJECT_PATH");
          cursor.getCount();
          if (cursor.moveToFirst()) {
            // Collects the absolute paths of every storage volume that has a backing file, so that
            // `relinkPath` can point imported paths at volumes present on this device.
            final StorageVolumeLister storageManager = new StorageVolumeLister(GarudaApplication.getAppContext());
            final ArrayList<String> paths = new ArrayList<>();
            for (Object storageVolume : storageManager.listVolumes()) {
              File volume = ((StorageVolumeWrapper) storageVolume).getFile();
              if (volume != null) {
                paths.add(volume.getAbsolutePath());
              }
            }
            do {
              String projectPath = cursor.getString(columnIndex);
              File projectFile = new File(projectPath);
              // A project is imported only when no active row already matches its file name, using
              // the same suffix rule as `findProjectId`.
              if (findProjectId(projectFile) == -1) {
                // Column 0 of the source `projects` row is read as the project id for the fragment
                // lookup.
                String projection = "PROJECT_ID=" + cursor.getInt(0);
                Cursor fragCursor = oldDb.query("fragments",
                    null, projection, null, null, null, null);
                try {
                  // A source project with no fragment rows is skipped. `continue` still runs the
                  // `finally` block, so the fragment cursor is closed.
                  if (fragCursor.getCount() < 1) {
                    continue;
                  }
                  MediaClip item = readProject(cursor, fragCursor);
                  try {
                    JSONObject json = new JSONObject(item.projectJson);
                    Context context = GarudaApplication.getAppContext();
                    String versionCodeKey = context.getString(R.string.key_project_ver);
                    String compatCodeKey = context.getString(R.string.key_project_min_comp_ver);
                    int verCode = json.optInt("key_ver_code");
                    // Without the version key, a project is accepted only when `key_ver_code` is
                    // at least 2305205 and below 2400337. With it, both codes must be non-zero and
                    // either compat ≤ 2400337 < app, or app equals 2400337. For example, app
                    // 2400400 with compat 2400000 is kept, while compat 2400500 is skipped.
                    if (json.isNull(versionCodeKey)) {
                      if (verCode < 2305205 ||
                          verCode >= 2400337) {
                        continue;
                      }
                    } else {
                      int compatCode = json.optInt(compatCodeKey);
                      int appVerCode = json.optInt(versionCodeKey);
                      if (appVerCode == 0 || compatCode == 0 ||
                          !(2400337 >= compatCode && 2400337 < appVerCode ||
                            appVerCode == 2400337)) {
                        continue;
                      }
                    }
                  } catch (JSONException e) {
                    // A settings string that is not valid JSON skips only that project, and the
                    // import continues with the next row.
                    e.printStackTrace();
                    continue;
                  }
                  item.relinkPath(paths);

                  // Only inserts that return a row id are counted, so the result is the number of
                  // projects actually written.
                  long result = insertProject(item);
                  if (result != -1) {
                    ++numImports;
                  }
                } finally {
                  fragCursor.close();
                }
              }
            } while (cursor.moveToNext());
          }
        } finally {
          cursor.close();
        }
        // This is reached only when no exception left the block. An `SQLException` is logged, and
        // the count reached so far is returned instead of being thrown.
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } catch (SQLException e) {
      Logger.logError(e);
    } finally {
      if (oldDb != null) {
        oldDb.close();
      }
    }
    return numImports;
  }

  /**
   * Writes the fragment's start and end frames to the row with its id and returns the number of
   * rows changed, which is 0 when no row has that id.
   */
  public int updateFragment(Fragment fragment) {
    final ProjectDatabase dbHelper = (ProjectDatabase) value;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("START_FRAME", fragment.start);
    values.put("END_FRAME", fragment.end);
    String selection = BaseColumns._ID + "=" + fragment.id;
    return db.update("fragments", values, selection, null);
  }

  /**
   * Updates only the sample rate, samples-per-frame and duration columns of the row matching
   * `project.id`. Name, paths and settings are left untouched.
   */
  public void updateAudioInfo(MediaClip project) {
    final ProjectDatabase dbHelper = (ProjectDatabase) value;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int id = project.id;
    ContentValues values = new ContentValues();
    values.put("AUDIO_SAMPLE_RATE", project.timescale);
    values.put("AUDIO_SAMPLES_PER_FRAME", project.fps);
    values.put("AUDIO_DURATION", project.timestamp);
    String selection = BaseColumns._ID + "=" + id;
    db.update("projects", values, selection, null);
  }

  public void removeFragments(ArrayList list) {
    final ProjectDatabase dbHelper = (ProjectDatabase) value;
    int size;
    // An empty list returns before any database is opened.
    if ((size = list.size()) < 1) {
      return;
    }
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      int i = 0;
      int id;
      while (i < size) {
        Fragment fragment = (Fragment) list.get(i++);
        id = fragment.id;
        // A fragment whose id is -1 has no row yet and is skipped. All other deletes share one
        // transaction, so they commit together.
        if (id != -1) {
          dbHelper.getWritableDatabase().delete("fragments", BaseColumns._ID + "=" + id, null);
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns the row ID of the newly inserted row, or -1 if an error occurred
   * @param projectId - The ID of the project where the fragment will be added to
   * @param fragment - The fragment to be inserted
   * @return - the row ID of the fragment
   */
  public long insertFragment(long projectId, Fragment fragment) {
    // A negative project id returns -1 without touching the database or the fragment's id.
    if (projectId < 0) {
      return -1;
    }

    final ProjectDatabase dbHelper = (ProjectDatabase) value;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("START_FRAME", fragment.start);
    values.put("END_FRAME", fragment.end);
    values.put("PROJECT_ID", projectId);

    // Insert the new row, returning the primary key value of the new row
    long fragmentId = db.insert("fragments", null, values);
    // The row id is narrowed to int and stored on the fragment, which then carries -1 if the
    // insert failed.
    fragment.id = (int) fragmentId;
    return fragment.id;
  }

  /**
   * Only the `NAME` column changes, on the row matching `project.id`.
   */
  public void renameProject(MediaClip project) {
    final ProjectDatabase dbHelper = (ProjectDatabase) value;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("NAME", project.label);
    String selection = BaseColumns._ID + "=" + project.id;
    db.update("projects", values, selection, null);
  }

  /**
   * Uses the kind's `JsonConfig` flags for null values, class names, date format and defaults. The
   * output goes to an in-memory writer, and the whole string is returned after the serializer
   * finishes and flushes.
   */
  public String serializeToJson(Object value) {
    final JsonConfig settings = (JsonConfig) this.value;
    final StringWriter sw = new StringWriter();
    try {
      JsonSerializer mapper = new JsonSerializer(sw, settings.ignoreNullValues, settings.ignoreClassName, settings.dateFormatter, settings.ignoreDefaults);
      mapper.writeObject(value);
      mapper.finish();
      mapper.out.flush();
    } catch (IOException e) { // Not thrown.
    }
    return sw.toString();
  }

  public void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
    final RecyclerHost rv = (RecyclerHost) value;
    final int childCount = rv.mChildHelper.childCount();
    // The range is half-open. Start 3 with count 2 covers positions 3 and 4.
    final int positionEnd = positionStart + itemCount;

    for (int i = 0; i < childCount; i++) {
      final View child = rv.mChildHelper.childAt(i);
      final ItemHolder holder = RecyclerHost.getChildViewHolderInt(child);
      if (holder == null || holder.shouldIgnore()) {
        continue;
      }
      if (holder.position >= positionStart && holder.position < positionEnd) {
        // Matching holders get flag 2. With no payload they also get flag 1024. A payload is
        // queued only while 1024 is unset, so after a null-payload change in the same pass, later
        // payloads for that holder are dropped.
        holder.addFlags(2);
        if (payload == null) {
          holder.addFlags(1024);
        } else if ((holder.flags & 1024) == 0) {
          if (holder.payloads == null) {
            // The read-only view is created together with the list, so it reflects every payload
            // added later.
            holder.payloads = new ArrayList<>();
            holder.readOnlyPayloads = Collections.unmodifiableList(holder.payloads);
          }
          holder.payloads.add(payload);
        }

        ((RecyclerLayoutParams) child.getLayoutParams()).insetsDirty = true;
      }
    }
    final ScrapInfo recycler = rv.mRecycler;
    final ArrayList<ItemHolder> cache = recycler.cachedViews;
    // Walks the cache backwards so that `removeCachedViewAt` does not shift the indices still to
    // be visited. Cached holders in the range are flagged and evicted instead of updated.
    for (int i = cache.size() - 1; i >= 0; i--) {
      final ItemHolder holder = cache.get(i);
      if (holder == null) {
        continue;
      }
      if (holder.position >= positionStart && holder.position < positionEnd) {
        holder.addFlags(2);
        recycler.removeCachedViewAt(i);
      }
    }

    rv.mItemsChanged = true;
  }

  /**
   * Forwards an adapter op to the layout manager by command: 1 adds, 2 removes, 4 updates and 8
   * moves. Any other command is ignored. For a move, `itemCount` is passed as the second argument.
   */
  public void dispatchUpdate(AdapterOp op) {
    final RecyclerHost rv = (RecyclerHost) value;
    switch (op.cmd) {
      case 1: // add
        rv.mLayout.onItemsAdded(op.positionStart, op.itemCount);
        break;
      case 2: // remove
        rv.mLayout.onItemsRemoved(op.positionStart, op.itemCount);
        break;
      case 4: // update
        rv.mLayout.onItemsUpdated(op.positionStart, op.itemCount);
        break;
      case 8: // move
        rv.mLayout.onItemsMoved(op.positionStart, op.itemCount);
        break;
    }
  }

  public void notifyItemRangeInserted(int positionStart, int itemCount) {
    final RecyclerHost rv = (RecyclerHost) value;
    final int childCount = rv.mChildHelper.childCount();

    for (int i = 0; i < childCount; i++) {
      final ItemHolder holder = RecyclerHost.getChildViewHolderInt(rv.mChildHelper.childAt(i));
      if (holder == null || holder.shouldIgnore()) {
        continue;
      }
      // Every attached holder at or after the insert point shifts by the count. Inserting 3 items
      // at 5 moves a holder at 5 to 8 and leaves one at 4 in place.
      if (holder.position >= positionStart) {
        holder.offsetPosition(itemCount, false);
        rv.mState.mStructureChanged = true;
      }
    }

    final ArrayList<ItemHolder> cache = rv.mRecycler.cachedViews;
    final int cachedCount = cache.size();
    for (int i = 0; i < cachedCount; i++) {
      final ItemHolder holder = cache.get(i);
      if (holder == null) {
        continue;
      }
      if (holder.position >= positionStart) {
        // Cached holders shift the same way but with the second argument set to true. The
        // structure-changed flag is set only for attached children.
        holder.offsetPosition(itemCount, true);
      }
    }
    rv.requestLayout();
    rv.mItemsAddedOrRemoved = true;
  }

  public ItemHolder findViewHolderForPosition(int position) {
    final RecyclerHost rv = (RecyclerHost) value;
    final int childCount = rv.mChildHelper.childCount();
    ItemHolder foundHolder = null;
    for (int i = 0; i < childCount; i++) {
      final ItemHolder holder = RecyclerHost.getChildViewHolderInt(rv.mChildHelper.childAt(i));
      // The loop keeps going past a match whose view is hidden, looking for a visible holder at
      // the same position, and stops at the first visible one.
      if (holder != null && !holder.isRemoved() && holder.position == position) {
        foundHolder = holder;
        if (!((ArrayList) rv.mChildHelper.hiddenViews).contains(holder.itemView)) {
          break;
        }
      }
    }
    // A hidden view holder is not returned.
    if (foundHolder != null && !((ArrayList) rv.mChildHelper.hiddenViews).contains(foundHolder.itemView)) {
      return foundHolder;
    }
    return null;
  }

  public void notifyItemMoved(int fromPosition, int toPosition) {
    final RecyclerHost rv = (RecyclerHost) value;
    final int childCount = rv.mChildHelper.childCount();
    int positionFloor;
    int positionCeiling;
    int step;

    // The range between the two positions shifts by one toward the vacated slot, and the moved
    // item jumps directly. Moving 2 to 5: holder 2 becomes 5, and holders 3, 4 and 5 become 2, 3
    // and 4. Moving 5 to 2: holder 5 becomes 2, and holders 2, 3 and 4 become 3, 4 and 5.
    if (fromPosition < toPosition) {
      positionFloor = fromPosition;
      positionCeiling = toPosition;
      step = -1;
    } else {
      positionFloor = toPosition;
      positionCeiling = fromPosition;
      step = 1;
    }
    for (int i = 0; i < childCount; i++) {
      final ItemHolder holder = RecyclerHost.getChildViewHolderInt(rv.mChildHelper.childAt(i));
      if (holder == null) {
        continue;
      }
      final int position = holder.position;
      if (position >= positionFloor && position <= positionCeiling) {
        if (position == fromPosition) {
          holder.offsetPosition(toPosition - fromPosition, false);
        } else {
          holder.offsetPosition(step, false);
        }
        rv.mState.mStructureChanged = true;
      }
    }

    // The cached holders are shifted with the same floor, ceiling and step as the attached ones,
    // without setting the structure-changed flag.
    final ArrayList<ItemHolder> cache = rv.mRecycler.cachedViews;
    if (fromPosition < toPosition) {
      positionFloor = fromPosition;
      positionCeiling = toPosition;
      step = -1;
    } else {
      positionFloor = toPosition;
      positionCeiling = fromPosition;
      step = 1;
    }
    final int cachedCount = cache.size();
    for (int i = 0; i < cachedCount; i++) {
      final ItemHolder holder = cache.get(i);
      if (holder == null) {
        continue;
      }
      final int position = holder.position;
      if (position >= positionFloor && position <= positionCeiling) {
        if (position == fromPosition) {
          holder.offsetPosition(toPosition - fromPosition, false);
        } else {
          holder.offsetPosition(step, false);
        }
      }
    }
    rv.requestLayout();
    rv.mItemsAddedOrRemoved = true;
  }

  public void onCameraError(String cameraId) {
    final MainActivity activity = (MainActivity) this.value;
    // The activity is stopped with an error toast and the stop button is updated only when the
    // lifecycle is at least CREATED.
    if (activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.CREATED) >= 0) {
      activity.stopWithToast(R.string.err_camera_open);
      activity.cameraButtonController.updateStopButton(true);
    }
  }

  private void discard(MenuBuilder menu) {
  }

  @Override
  public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    // A submenu is resolved to its root, because panels hold root menus. If no panel owns that
    // menu, nothing happens.
    final PanelHost delegate = (PanelHost) value;
    final MenuBuilder rootMenu = menu.getRootMenu();
    final boolean isSubMenu = rootMenu != menu;
    if (isSubMenu) {
      menu = rootMenu;
    }
    final PanelState[] panels = delegate.panels;
    final int count = panels != null ? panels.length : 0;
    PanelState panel = null;
    for (int i = 0; i < count; i++) {
      final PanelState candidate = panels[i];
      if (candidate != null && candidate.menu == menu) {
        panel = candidate;
        break;
      }
    }
    if (panel != null) {
      // For a submenu, the panel-closed callback gets the root menu and the panel is closed fully
      // with `true`. For a root menu, the caller's `allMenusAreClosing` flag is used instead.
      if (isSubMenu) {
        delegate.callOnPanelClosed(panel.featureId, panel, rootMenu);
        delegate.closePanel(panel, true);
        return;
      }
      delegate.closePanel(panel, allMenusAreClosing);
    }
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    final ProjectListFragment projectListFragment = ((ProjectListFragment) value);
    int id = item.getItemId();
    if (id == R.id.menu_delete) {
      final ArrayList selectedItems = projectListFragment.projectAdapter.getSelectedItems();
      // Shows the delete dialog with a listener that keeps this callback, the selected items and
      // the mode, so the mode can be ended once the deletion is confirmed.
      projectListFragment.deleteDialog = projectListFragment.showDeleteDialog(selectedItems,
          new DeleteClickListener(this, selectedItems, mode));
      return true;
    } else if (id == R.id.menu_select_all) {
      ProjectAdapter adapter = projectListFragment.projectAdapter;
      // Marks every non-null adapter item as selected. The count shown in the title is the full
      // adapter size.
      for (int i = 0; i < adapter.getCount(); ++i) {
        CachedFile item2 = adapter.getItem(i);
        if (item2 != null) {
          item2.ready = true;
        }
      }
      adapter.notifyDataSetChanged();
      int count = projectListFragment.selectedCount = projectListFragment.projectAdapter.getCount();
      projectListFragment.menuHost.setTitle(projectListFragment.getString(R.string.am_sel_title, count));
      return true;
    } else if (id == R.id.menu_deselect_all) {
      // Finishing the mode calls `onDestroyActionMode`, which turns off selection mode and resets
      // the count.
      mode.finish();
      return true;
    }
    return false;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    final ProjectListFragment projectListFragment = ((ProjectListFragment) value);
    // The title shows the selection count held before the mode starts, and the adapter switches
    // into selection mode.
    mode.setTitle(projectListFragment.getString(R.string.am_sel_title, projectListFragment.selectedCount));
    mode.getMenuInflater().inflate(R.menu.menu_actions_project_item, menu);
    projectListFragment.projectAdapter.setSelectionMode(true);
    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Return false if nothing is done
    return false;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // Clears the selection state and drops the fragment's reference to the menu host, so a later
    // `setTitle` through it would need a new mode.
    final ProjectListFragment projectListFragment = ((ProjectListFragment) value);
    projectListFragment.projectAdapter.setSelectionMode(false);
    projectListFragment.menuHost = null;
    projectListFragment.selectedCount = 0;
  }

  @Override
  public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
    switch (kind) {
      case 2: {
        final ActionMenuView.OnMenuItemClickListener listener = ((ActionMenuHost) value).mOnMenuItemClickListener;
        boolean invoked = false;
        if (listener != null) {
          final ToolbarHost toolbar = ((ToolbarMenuListener) listener).owner;
          boolean handled = false;
          // Kind 2: menu providers are asked in list order, and the first one that handles the
          // item stops the search. If none does, the toolbar's click listener passes the item to
          // the window callback with feature id 0.
          Iterator iterator = ((CopyOnWriteArrayList) toolbar.mMenuHostHelper.mMenuProviders).iterator();
          while (iterator.hasNext()) {
            if (((MenuProviderEntry) iterator.next()).target.onMenuItemSelected(item)) {
              handled = true;
              break;
            }
          }
          if (!handled) {
            final Toolbar.OnMenuItemClickListener itemListener = toolbar.mOnMenuItemClickListener;
            handled = itemListener != null
                ? ((PanelHolder) ((ValueHolder) itemListener).value).windowCallback.onMenuItemSelected(0, item)
                : false;
          }
          if (handled) {
            invoked = true;
          }
        }
        return invoked;
      }
      case 20: {
        final Pair listAdapter = (Pair) value;
        boolean invoked = false;
        if (listAdapter != null) {
          final ProjectAdapter adapter = (ProjectAdapter) listAdapter.first;
          final CachedFile item1 = (CachedFile) listAdapter.second;
          final ProjectListCallback delegate = adapter.helper;
          int id = item.getItemId();
          // Kind 20: each menu id maps to an action code for `openProject`. Play is 0, open-with
          // 1, export 2, send-to 3 and delete 4. An unknown id returns false.
          if (id == R.id.menu_play) {
            delegate.host.openProject(0, item1);
          } else if (id == R.id.menu_open_with) {
            delegate.host.openProject(1, item1);
          } else if (id == R.id.menu_send_to) {
            delegate.host.openProject(3, item1);
          } else if (id == R.id.menu_delete) {
            delegate.host.openProject(4, item1);
          } else if (id == R.id.menu_export) {
            delegate.host.openProject(2, item1);
          } else {
            return invoked;
          }
          invoked = true;
        }
        return invoked;
      }
      default:
        return false;
    }
  }

  @Override
  public boolean onOpenSubMenu(MenuBuilder subMenu) {
    final PanelHost delegate = ((PanelHost) value);
    // Only a root menu on a host with an action bar notifies the window callback, using feature id
    // 108, and only while the host is not destroyed. The method returns true in every case.
    if (subMenu == subMenu.getRootMenu() && delegate.hasActionBar) {
      final Window.Callback cb = delegate.window.getCallback();
      if (cb != null && !delegate.destroyed) {
        cb.onMenuOpened(108, subMenu);
      }
    }
    return true;
  }

  @Override
  public void onMenuModeChange(MenuBuilder menu) {
    // Kind 2 forwards the change to the presenter callback if one is set, and kind 20 ignores it.
    // Any other kind treats `value` as a panel holder: a showing overflow menu reports the panel
    // closed, and otherwise the panel is reported opened once the callback agrees to prepare it.
    switch (kind) {
      case 2: {
        MenuBuilder.Callback menuPresenterCallback = ((ActionMenuHost) value).mMenuBuilderCallback;
        if (menuPresenterCallback != null) {
          menuPresenterCallback.onMenuModeChange(menu);
        }
        return;
      }
      case 20:
        break;
      default: {
        final PanelHolder panelHolder = (PanelHolder) value;
        final Window.Callback callback = panelHolder.windowCallback;
        if (panelHolder.decorToolbar.toolbar.isOverflowMenuShowing()) {
          callback.onPanelClosed(108, menu);
          break;
        }
        if (callback.onPreparePanel(0, null, menu)) {
          callback.onMenuOpened(108, menu);
        }
        break;
      }
    }
  }

  @Override
  public FileHandle openFile(final String fileName) {
    // Kind 25. The name must be non-null, and the returned handle wraps the helper's writable
    // database.
    Objects.requireNonNull(fileName, "fileName");
    return new RequestWrapper(((SupportSQLiteOpenHelper) this.value).getWritableDatabase());
  }

  @Override
  public Object apply(Object o) {
    // Returns the activity result registry of the host's activity when a host is attached.
    // Otherwise it takes the registry from `requireHostActivity`.
    final Void input = (Void) o;
    final TaskHolder fragment = (TaskHolder) value;
    final HostCallback host = fragment.host;
    if (host != null) {
      return host.activity.getActivityResultRegistry();
    }
    return fragment.requireHostActivity().getActivityResultRegistry();
  }

  @Override
  public void onSignal(Signal signal) {
    ((SignalReceiver) value).onSignal(signal);
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    final StorageSettings settings = (StorageSettings) value;
    final String path = (String) newValue;
    // The text returned by `checkPath` is appended to the path in the summary. A non-empty result
    // shows the storage-unavailable alert.
    String name = settings.checkPath(path);
    final String packageName = settings.requireContext().getPackageName();
    // A path inside this app's own `Android/data/<package>/files` or `Android/media/<package>`
    // folder counts as a dangerous location. The warning for it shows only when `checkPath`
    // returned nothing.
    boolean isDangerousLocation = path.contains("Android/data/" + packageName + "/files") ||
                                  path.contains("Android/media/" + packageName);
    boolean error = name.contentEquals("");
    settings.locationPreference.setSummary(path.concat(name));

    if (!error) {
      FragmentManager fm = settings.getParentFragmentManager();
      AlertDialogFragment.newInstance(R.drawable.ic_warning_white_24dp,
                                      R.color.orange4,
                                      settings.getString(R.string.primary_storage_na_dlg_title),
                                      settings.getString(R.string.storage_location_na_text2)).show(fm, "storage_na_alert");
      return true;
    } else if (isDangerousLocation) {
      FragmentManager fm = settings.getParentFragmentManager();
      AlertDialogFragment.newInstance(R.drawable.ic_warning_white_24dp,
                                      R.color.orange4,
                                      settings.getString(R.string.dangerous_storage_title),
                                      settings.getString(R.string.dangerous_storage_text)).show(fm, "storage_loc_alert");
    }
    // The change is accepted in every branch, so the preference stores the new path even when an
    // alert is shown.
    return true;
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
    switch (kind) {
      case 3: {
        final AppBarHost appBar = (AppBarHost) value;
        // Kind 3 stores the insets only when the bar fits system windows. Layout is requested only
        // when the stored value changes, and drawing stays enabled while a status-bar foreground
        // exists and the top inset is positive.
        WindowInsetsCompat newInsets = appBar.getFitsSystemWindows() ? insets : null;
        if (!Objects.equals(appBar.lastInsets, newInsets)) {
          appBar.lastInsets = newInsets;
          appBar.setWillNotDraw(!(appBar.statusBarForeground != null && appBar.getTopInset() > 0));
          appBar.requestLayout();
        }
        return insets;
      }
      default: {
        final InsetsView target = (InsetsView) value;
        // Only the left, top and right system-window insets are copied before `applyInsets`. In
        // both branches the insets are returned unconsumed.
        target.leftInset = insets.getSystemWindowInsetLeft();
        target.topInset = insets.getSystemWindowInsetTop();
        target.rightInset = insets.getSystemWindowInsetRight();
        target.applyInsets();
        return insets;
      }
    }
  }

  public GraphHolder buildGraph() {
    // `value` must be a non-null context, or the graph cannot be built.
    final Context applicationContext = (Context) value;
    if (applicationContext == null) {
      throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
    }
    GraphHolder builder = new GraphHolder();
    builder.executorProvider = CachedProviders.of(ExecutorFactory.INSTANCE);
    // Providers are created before the ones that depend on them. The event-store provider is
    // reused as event store, guard and clock for the uploader and schedulers.
    builder.contextProvider = new ValueHolder(17, applicationContext);
    builder.backendRegistryProvider = CachedProviders.of(new PairProvider(4, builder.contextProvider, new ValueHolder(11, builder.contextProvider)));
    builder.dbNameProvider = new ValueHolder(25, builder.contextProvider);
    final LazyValue schema = CachedProviders.of(new SchemaProvider(builder.contextProvider, 0));
    builder.eventStoreProvider = CachedProviders.of(new PairProvider(15, builder.dbNameProvider, schema));
    OptionHolder option = new OptionHolder(25);
    WorkSchedulerFactory scheduler = new WorkSchedulerFactory(builder.contextProvider, builder.eventStoreProvider, option, 24);
    SchedulerFactory schedulerFactory = new SchedulerFactory(builder.executorProvider, builder.backendRegistryProvider,
        scheduler, builder.eventStoreProvider, builder.eventStoreProvider, 1);
    WiringBlock uploader = new WiringBlock(0);
    uploader.context = builder.contextProvider;
    uploader.backendRegistry = builder.backendRegistryProvider;
    uploader.eventStore = builder.eventStoreProvider;
    uploader.workScheduler = scheduler;
    uploader.executor = builder.executorProvider;
    uploader.guard = builder.eventStoreProvider;
    uploader.clock = builder.eventStoreProvider;
    builder.runtimeProvider = CachedProviders.of(new RuntimeFactory(schedulerFactory, uploader,
      new WorkInitializerFactory(builder.executorProvider, builder.eventStoreProvider, scheduler, builder.eventStoreProvider, 16),
          0));
    return builder;
  }

  @Override
  public Task then(Object o) {
    SettingsSnapshot snapshot = (SettingsSnapshot) o;
    SettingsController controller = ((SettingsFetcher) this.value).controller;
    // A null snapshot completes at once with a null result. Otherwise the returned task finishes
    // when both the controller refresh and the cache fetch for the current settings have finished.
    if (snapshot == null) {
      return Tasks.forResult(null);
    } else {
      return Tasks.whenAll(Arrays.asList(new Task<?>[]{SettingsController.refresh(controller),
          controller.cache.fetch(null, (AppSettings) controller.settingsRef.current)}));
    }
  }

  @Override
  public void onComplete(Task task) {
    // Bridges a finished task to the suspended coroutine. An exception resumes it with a failure,
    // a cancelled task cancels it, and otherwise it resumes with the task's result.
    final Exception exception = task.getException();
    if (exception == null) {
      if (task.isCanceled()) {
        ((CancellableContinuation) value).cancel(null);
      } else {
        ((CancellableContinuation) value).resumeWith(task.getResult());
      }
    } else {
      ((CancellableContinuation) value).resumeWith(ResultKt.createFailure(exception));
    }
  }

  @Override
  public void onActivityResult(Object o) {
    final ActivityResult response = (ActivityResult) o;
    final FragmentManagerCompat fragmentManager = (FragmentManagerCompat) value;
    // Pending launches are taken first in, first out. A result with no pending launch, or whose
    // fragment can no longer be found by its `who` key, is dropped.
    ProductHolder info = fragmentManager.launchedFragments.pollFirst();
    if (info == null) {
      return;
    }
    TaskHolder item = fragmentManager.fragmentStore.findByWho(info.who);
    if (item == null) return;
    // The stored request code is sent along with the result code and data, so the fragment can
    // match the result to its own request.
    item.deliverResult(info.requestCode, response.getResultCode(), response.getData());
  }
}
