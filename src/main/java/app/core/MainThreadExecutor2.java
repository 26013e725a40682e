/*
 * Executor that posts each command to a Handler, which the no-argument constructor takes from the
 * main looper. The mode fixed at construction decides what happens when the handler refuses the
 * post.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class MainThreadExecutor2 implements Executor {
  public final int mode;
  public final Handler handler;

  public MainThreadExecutor2(Handler handler, int mode) {
    this.mode = mode;
    this.handler = handler;
  }

  public MainThreadExecutor2() {
    // The main-looper constructor picks mode 1, so a refused post throws.
    mode = 1;
    this.handler = new Handler(Looper.getMainLooper());
  }

  @Override
  public final void execute(Runnable command) {
    switch (mode) {
      case 0:
        {
          // Mode 0 throws NullPointerException for a null command before anything is posted.
          Objects.requireNonNull(command);
          Handler handler2 = this.handler;
          if (handler2.post(command)) {
            return;
          }
          // Modes 0 and 1 throw RejectedExecutionException when post returns false.
          throw new RejectedExecutionException(handler2 + " is shutting down");
        }
      case 1:
        {
          Handler handler2 = this.handler;
          if (handler2.post(command)) {
            return;
          }
          throw new RejectedExecutionException(handler2 + " is shutting down");
        }
      default:
        {
          Handler handler3 = this.handler;
          if (!handler3.post(command)) {
            // Every other mode only reports the rejection through Logger and returns normally, so
            // the command is dropped.
            Logger.report(new RejectedExecutionException(handler3 + " is shutting down!"));
          }
        }
    }
  }
}
