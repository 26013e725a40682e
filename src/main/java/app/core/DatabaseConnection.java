/*
 * Operations offered by a closeable database handle: begin, mark-successful, end and abort for
 * transactions, compiled statements, cursor queries, raw SQL execution, row updates, and open,
 * read-only and in-transaction checks.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Closeable;

public interface DatabaseConnection extends Closeable {
   void beginTransaction();

   void setTransactionSuccessful();

   void endTransaction();

   SqlStatement compileStatement(String sql);

   void yieldIfContended();

   Cursor query(SqlQuery query);

   boolean isOpen();

   boolean inTransaction();

   boolean isReadOnly();

   void execSql(String query);

   void execSqlWithArgs(Object[] args);

   int updateRows(ContentValues cv, Object[] args);

   void abortTransaction();
}
