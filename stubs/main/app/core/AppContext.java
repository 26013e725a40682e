package app.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Firebase measurement service's app-wide object (the SDK is not served here),
 * as its app receiver (ActionReceiver's default kind) uses it: a log, a scheduler and the config
 * switches. Log messages go to Logcat under "FA"; there is no measurement backend.
 */
public final class AppContext {

    /** One log level. */
    public static final class LogLevel {
        public final int priority;

        public LogLevel(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(priority, "FA", message);
        }
    }

    /** The log levels the receiver writes to. */
    public static final class MeasurementLog {
        public final LogLevel warning = new LogLevel(Log.WARN);
        public final LogLevel verbose = new LogLevel(Log.VERBOSE);
    }

    /** The config switches; none is on, as nothing enables them without the backend. */
    public static final class MeasurementConfig {
        public boolean isEnabled(String appId, String key) {
            return false;
        }
    }

    public final MeasurementLog log = new MeasurementLog();
    public final Handler scheduler = new Handler(Looper.getMainLooper());
    public final MeasurementConfig config = new MeasurementConfig();

    /** Fails when a component was not set up. */
    public static void checkComponent(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
