/*
 * Keeps the current settings in a volatile reference and wraps them in a task on refresh; the
 * Cache interface fetches settings by key.
 */
package app.core;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Holds the app's current settings (settingsRef) and the cache they are fetched through.
 */
public final class SettingsController {
    public final Cache cache;
    public final Ref settingsRef = new Ref();

    public SettingsController(Cache cache) {
        this.cache = cache;
    }

    /** A task that ends with the settings the controller holds now. */
    public static Task refresh(SettingsController controller) {
        // Nothing is fetched: the task is already complete, and its result is null when nothing
        // has been stored yet.
        return Tasks.forResult(controller.settingsRef.current);
    }

    public interface Cache {
        Task fetch(Object key, AppSettings settings);
    }

    public static final class Ref {
        /**
         * Volatile, so a value set on one thread is seen by the others.
         */
        public volatile Object current;
    }
}
