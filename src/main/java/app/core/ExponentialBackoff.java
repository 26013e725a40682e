package app.core;

import java.util.concurrent.TimeUnit;

/**
 * Provides an exponential backoff algorithm with jitter for retrying failed requests.
 *
 * <ul>
 *   <li>Increasing failure affects the back-off more and more
 *   <li>A single failure responds very quickly, after just up to one second of delay
 *   <li>Jitter is added to minimize the chance of coincidental concurrency
 * </ul>
 */
public final class ExponentialBackoff {

  /** Upper bound of the back-off delay: 30 minutes. */
  public static final long THIRTY_MINUTES_MILLIS =
      TimeUnit.MINUTES.toMillis(30);

  /** The delay used for status codes that are neither 429 nor a server error. */
  public static final long ONE_DAY_MILLIS = TimeUnit.HOURS.toMillis(24);

  public final RetryClock clock;

  public int failureCount;
  public long nextRetryTime;

  public ExponentialBackoff() {
    if (ClockHolder.instance == null) {
      ClockHolder.instance = new ClockHolder(27);
    }
    ClockHolder clockHolder = ClockHolder.instance;
    if (RetryClock.instance == null) {
      RetryClock.instance = new RetryClock(clockHolder);
    }
    clock = RetryClock.instance;
  }

  public synchronized long computeDelay(int statusCode) {
    boolean tooManyRequests = statusCode == 429;
    boolean serverError = statusCode >= 500 && statusCode < 600;

    if (!tooManyRequests && !serverError) {
      return ONE_DAY_MILLIS;
    }

    // Exponential back-off that grows quite quickly.
    double minUpperDelay = Math.pow(2, failureCount);

    // Add up to one second of jitter and keep the total delay bounded by 30 minutes.
    return (long) Math.min(minUpperDelay + (long) (Math.random() * 1000.0), THIRTY_MINUTES_MILLIS);
  }

  /** Determine if we are able to try again, i.e. no failure was recorded or its delay has passed. */
  public synchronized boolean canRetry() {
    return failureCount == 0 || System.currentTimeMillis() > nextRetryTime;
  }

  public synchronized void reset() {
    failureCount = 0;
  }

  public synchronized void recordFailure(int statusCode) {
    boolean notRetriable = statusCode >= 200 && statusCode < 300;
    notRetriable |= statusCode == 401 || statusCode == 404;

    if (notRetriable) {
      reset();
    } else {
      failureCount++;

      long delay = computeDelay(statusCode);
      nextRetryTime = System.currentTimeMillis() + delay;
    }
  }
}
