/*
 * Serves two roles depending on the constructor used. Built from an EventUploader,
 * runAndReschedule adds one attempt to each given event, deletes events that reach 16 attempts
 * while recording them per transport as dropped, and then stores the next update time for the
 * callback. Built from a DelegatingScheduler, schedule submits the wrapped Runnable or Callable to
 * that scheduler's executor after the delay. The fields are shared between the roles, so their
 * types depend on the constructor.
 */
package app.core;

import android.database.sqlite.SQLiteStatement;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class EventRetryTask implements TaskScheduler, RetryableTask {
  /**
   * owner holds either the EventUploader or the DelegatingScheduler; eventIds holds either the
   * Iterable of event ids or the Runnable or Callable to schedule.
   */
  public final Object owner, eventIds;

  /**
   * Set to 2 by the uploader constructor and taken from the caller by the scheduler constructor;
   * schedule treats 0 as a Runnable and any other value as a Callable.
   */
  public final int kind;

  public final long delayMillis;

  /**
   * Holds the TransportTarget in the uploader role and the TimeUnit for delayMillis in the
   * scheduler role.
   */
  public final Object callback;

  public EventRetryTask(EventUploader owner, Iterable eventIds, TransportTarget callback, long delayMillis) {
    kind = 2;

    this.owner = owner;
    this.eventIds = eventIds;
    this.callback = callback;
    this.delayMillis = delayMillis;
  }

  public EventRetryTask(DelegatingScheduler owner, Object task, long delayMillis, TimeUnit unit, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.eventIds = task;
    this.delayMillis = delayMillis;
    this.callback = unit;
  }

  @Override
  public ScheduledFuture<?> schedule(CameraUiBridge jobCompletionListener) {
    // Kind 0 schedules a Runnable, any other kind a Callable
    switch (kind) {
      case 0:
        final var fx = (DelegatingScheduler) owner;
        return fx.executor.schedule(new ScheduledRunnable(fx, (Runnable) eventIds, jobCompletionListener, 1), delayMillis, (TimeUnit) callback);
      default:
        var delegate = (DelegatingScheduler) owner;
        return delegate.executor.schedule(new MultiCallable(delegate, (Callable<?>) eventIds, jobCompletionListener, 0), delayMillis, (TimeUnit) callback);
    }
  }

  @Override
  public Object runAndReschedule() {
    final var scheduler = (EventUploader) owner;

    final var transportName = eventIds;

    final var callback = (TransportTarget) this.callback;

    var eventResource = (SQLiteEventStore) (EventStore) scheduler.eventStore;

    // With no ids the database is left alone and only the reschedule below runs.
    if (((Iterable) transportName).iterator().hasNext()) {
      // A single statement bumps every listed id, using the list format produced by toIdList.
      String sqlXYZ_1forN = "UPDATE events SET num_attempts = num_attempts + 1 WHERE " + ("_id" + " in " + SQLiteEventStore.toIdList(((Iterable) transportName)));
      var innerE = eventResource.getDatabase();
      innerE.beginTransaction();
      try
      {
        innerE.compileStatement(sqlXYZ_1forN).execute();

        // Counting by transport before the DELETE, inside the same transaction, makes each
        // recorded drop count match the rows removed at the same threshold of 16.
        var cursor = innerE.rawQuery(("SELECT COUNT(*), transport_name" + " FROM events WHERE num_attempts >= " + 16 + " GROUP BY " + "transport_name"), null);
        try {
          while (cursor.moveToNext()) {
            var count = cursor.getInt(0);
            var backendName = cursor.getString(1);
            eventResource.recordDroppedEvents(count, DropReason.MAX_RETRIES_REACHED, backendName);
          }
        } finally {
          cursor.close();
        }
        String inIt = "DELETE FROM events WHERE num_attempts >= " + 16;
        SQLiteStatement statement = innerE.compileStatement(inIt);
        statement.execute();

        // Without this mark, endTransaction rolls back the increment and the delete.
        innerE.setTransactionSuccessful();
      } finally {
        innerE.endTransaction();
      }
    }


    // The next run is relative to now, so a clock of 10000 and a delay of 5000 store 15000.
    var afterTime = ((Clock) scheduler.clock).getTimeMillis() + delayMillis;
    eventResource.runUpdate(new ScheduledUpdate(afterTime, callback));
    return null;
  }
}
