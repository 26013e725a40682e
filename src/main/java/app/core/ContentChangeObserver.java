/*
 * Counts content-change notifications by bumping a shared counter whenever the observed content
 * changes.
 */
package app.core;

import android.database.ContentObserver;
import android.os.Handler;

public final class ContentChangeObserver extends ContentObserver {
    public ContentChangeObserver(Handler handler) {
        super(handler);
    }

    @Override
    final public void onChange(boolean z) {
        // The selfChange flag is ignored; every notification adds exactly one.
        ContentChangeTracker.changeCount.incrementAndGet();
    }
}
