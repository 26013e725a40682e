/*
 * Cursor factory that, for each query, binds the argument values held by the wrapped database's
 * delegate query before returning a plain SQLiteCursor. Binding goes through
 * FrameworkQueryProgram, and each slot's type code picks the bind call.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public final class LoggingCursorFactory implements SQLiteDatabase.CursorFactory {
  public final ComponentWrapper database;

  public LoggingCursorFactory(ComponentWrapper database) {
    this.database = database;
  }

  @Override
  public final Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
    CameraUiBridge delegate = this.database.delegate;
    NullChecks.checkNotNull(query);
    SqlProgram sqLiteStatement = new FrameworkQueryProgram(query);
    // The cast requires the delegate's query to be a BoundQuery; the length of its bindTypes array
    // sets how many slots are visited.
    BoundQuery argsInfo = (BoundQuery) delegate.query;
    int count = argsInfo.bindTypes.length;

    // index 0 is unused; bind arguments start at 1
    for(int i = 1; i < count; ++i) {
      // Type code 1 binds a long, 2 a double, 3 a string, 4 a blob and 5 a null; any other code
      // leaves that slot unbound.
      switch(argsInfo.bindTypes[i]) {
      case 1:
         sqLiteStatement.bindLong(i, argsInfo.longArgs[i]);
         break;
      case 2:
         sqLiteStatement.bindDouble(i, argsInfo.doubleArgs[i]);
         break;
      case 3:
         String string = argsInfo.stringArgs[i];
         // String and blob slots must hold non-null values, or the check fails before anything is
         // bound for that slot.
         NullChecks.checkNotNull(string);
         sqLiteStatement.bindString(i, string);
         break;
      case 4:
         byte[] blob = argsInfo.blobArgs[i];
         NullChecks.checkNotNull(blob);
         sqLiteStatement.bindBlob(i, blob);
         break;
      case 5:
         sqLiteStatement.bindNull(i);
      }
   }

    return new SQLiteCursor(masterQuery, editTable, query);
  }
}
