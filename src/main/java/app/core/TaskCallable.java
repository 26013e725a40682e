/*
 * Callable that runs a task on its owner's worker: it calls checkInitialized on owner.worker, then
 * returns worker.runTask with the stored extras and request. Both switch branches take the same
 * steps, so every taskType value gives the same result.
 */
package app.core;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class TaskCallable implements Callable {
   public final Bundle extras;
   public final TaskOwner owner;
   public final TaskResult request;
   public final int taskType;

   public TaskCallable(TaskOwner owner, TaskResult request, Bundle extras, int taskType) {
      this.taskType = taskType;
      this.request = request;
      this.extras = extras;
      this.owner = owner;
   }

   @Override
   public final Object call() {
      switch (this.taskType) {
      case 0: {
         TaskOwner owner = this.owner;
         owner.worker.checkInitialized();
         TaskWorker worker = owner.worker;
         TaskResult request = this.request;
         return worker.runTask(this.extras, request);
      }
      default: {
         TaskOwner owner = this.owner;
         owner.worker.checkInitialized();
         TaskWorker worker = owner.worker;
         TaskResult request = this.request;
         return worker.runTask(this.extras, request);
      }
      }
   }
}
