/*
 * Callable whose behavior is picked by kind, with three untyped slots whose meaning depends on
 * that kind. Kind 0 submits a wrapped task to the owner's executor and returns what submit gives
 * back. Every other kind adds the rows found for a work id to a caller's list and returns a second
 * lookup for that id.
 */
package app.core;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class MultiCallable implements Callable {
   public final int kind;
   public final Object first;
   public final Object second;
   public final Object third;

   public MultiCallable(Object first, Object second, Object third, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public final Object call() {
      switch (this.kind) {
         case 0: {
            ExecutorWrapper owner = (ExecutorWrapper)this.first;
            Callable task = (Callable)this.second;
            RequestStateListener listener = (RequestStateListener)this.third;
            return owner.executor.submit(new TaskRunnable(18, task, listener));
         }
         default: {
            WorkProcessor processor = (WorkProcessor)this.first;
            ArrayList results = (ArrayList)this.second;
            String id = (String)this.third;
            WorkDatabase database = processor.workDatabase;
            WorkSpecQueries queries = database.x();
            queries.getClass();
            // A null id fails here, before any query runs.
            Preconditions.checkNotNull(id, "id");
            // The rows are appended, so entries already in the list stay.
            results.addAll((List)ComparisonUtil.queryBlocking(queries.database, true, false, new SqlQuery(16, id)));
            return database.w().d(id);
         }
      }
   }
}
