package app.core;

import java.util.Collection;
import java.util.Iterator;

/**
 * Holds resources that are closed by {@link #clearResources()}.
 */
public abstract class CloseableHolder {

    public final ResourceHolder closeables = new ResourceHolder();

    /**
     * Closes all held resources once, then calls {@link #onCleared()}.
     */
    public final void clearResources() {
        ResourceHolder holder = this.closeables;
        // The flag is set only once, so resources close at most once. onCleared still runs on
        // every call.
        if (holder != null && !holder.cleared) {
            holder.cleared = true;
            synchronized (holder.lock) {
                // Keyed resources close before the unkeyed list. Only the unkeyed list is emptied
                // afterwards.
                for (AutoCloseable closeable : (Collection<AutoCloseable>) holder.keyedResources.values()) {
                    ResourceHolder.closeResource(closeable);
                }
                Iterator iterator = holder.resources.iterator();
                while (iterator.hasNext()) {
                    ResourceHolder.closeResource((AutoCloseable) iterator.next());
                }
                holder.resources.clear();
            }
        }

        onCleared();
    }

    /**
     * Called at the end of {@link #clearResources()}; subclasses may release their own resources here.
     */
    public void onCleared() {
    }

}
