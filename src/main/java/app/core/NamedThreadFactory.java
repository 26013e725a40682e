/*
 * Creates threads from the platform default factory, each running the given runnable inside a
 * wrapper that also holds this factory, and names each thread with the prefix and a running
 * counter.
 */
package app.core;

import android.os.StrictMode;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory {
   public static final ThreadFactory DEFAULT_FACTORY = Executors.defaultThreadFactory();
   public final AtomicLong threadCount = new AtomicLong();
   public final String namePrefix;
   public final int priority;
   public final StrictMode.ThreadPolicy policy;

   public NamedThreadFactory(String namePrefix, int priority, StrictMode.ThreadPolicy policy) {
      this.namePrefix = namePrefix;
      this.priority = priority;
      this.policy = policy;
   }

   @Override
   public final Thread newThread(Runnable runnable) {
      TaskRunnable task = new TaskRunnable(17, this, runnable);
      Thread thread = DEFAULT_FACTORY.newThread(task);
      Locale locale = Locale.ROOT;
      // getAndIncrement gives each thread its own number starting at 0, so with prefix "io" the
      // first two threads are "io Thread #0" and "io Thread #1".
      long count = this.threadCount.getAndIncrement();
      StringBuilder name = new StringBuilder();
      name.append(this.namePrefix);
      name.append(" Thread #");
      name.append(count);
      thread.setName(name.toString());
      return thread;
   }
}
