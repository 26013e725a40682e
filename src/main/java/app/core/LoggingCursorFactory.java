package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * Builds each cursor after binding the delegate's stored arguments onto the framework query.
 */
public final class LoggingCursorFactory implements SQLiteDatabase.CursorFactory {
  public final ComponentWrapper database;

  public LoggingCursorFactory(ComponentWrapper database) {
    this.database = database;
  }

  @Override
  public final Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
    CameraUiBridge souruceadapter = this.database.delegate;
    SQLiteCursorDriver cursorDriver = masterQuery;
    NullChecks.checkNotNull(query);
    SQLiteQuery devNull = query;
    SqlProgram sqLiteStatement = new FrameworkQueryProgram(devNull);
    BoundQuery argsInfo = (BoundQuery) souruceadapter.query;
    int count = argsInfo.bindTypes.length;

    // index 0 is unused; bind arguments start at 1
    for(int i = 1; i < count; ++i) {
      // Type codes: 1 long, 2 double, 3 string, 4 blob, 5 null; any other code leaves that
      // position unbound. String and blob values must be non-null.
      switch(argsInfo.bindTypes[i]) {
      case 1:
         long b = argsInfo.longArgs[i];
         sqLiteStatement.bindLong(i, b);
         break;
      case 2:
         double c = argsInfo.doubleArgs[i];
         sqLiteStatement.bindDouble(i, c);
         break;
      case 3:
         String a = argsInfo.stringArgs[i];
         NullChecks.checkNotNull(a);
         String d = a;
         sqLiteStatement.bindString(i, d);
         break;
      case 4:
         byte[] blob = argsInfo.blobArgs[i];
         NullChecks.checkNotNull(blob);
         byte[] e = blob;
         sqLiteStatement.bindBlob(i, e);
         break;
      case 5:
         sqLiteStatement.bindNull(i);
      }
   }

    // Reuses the same SQLiteQuery, so the bindings above apply to the returned cursor.
    return new SQLiteCursor(cursorDriver, editTable, devNull);
  }
}
