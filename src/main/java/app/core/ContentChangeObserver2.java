/*
 * A content observer that reacts to change notifications in one of two ways, chosen by the
 * constructor and recorded in kind. Kind 0 sets a preview holder's changed flag. Kind 1 clears a
 * loader's cached value and runs its invalidate callback while holding the loader's lock, then
 * checks the loader's listeners while holding the loader's own monitor.
 */
package app.core;

import android.database.ContentObserver;

import j$.util.Objects;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ContentChangeObserver2 extends ContentObserver {
    public final Object target;
    public final int kind;

    public ContentChangeObserver2(PreviewHolder previewHolder) {
        // No handler is passed, so change callbacks are not posted to any particular looper.
        super(null);
        this.kind = 0;
        Objects.requireNonNull(previewHolder);
        this.target = previewHolder;
    }

    @Override public void onChange(boolean selfChange) {
        switch (kind) {
            case 0:
                ((AtomicBoolean) ((PreviewHolder) this.target).changedFlag).set(true);
                return;
            default:
                ContentUriLoader loader = ((ContentUriLoader) this.target);
                // The cache is cleared and the callback runs under the same lock, so other code
                // that holds that lock never sees one step without the other.
                synchronized (loader.lock) {
                    loader.cached = null;
                    loader.onInvalidate.run();
                }
                synchronized (loader) {
                    Iterator it = loader.listeners.iterator();
                    if (it.hasNext()) {
                        if (it.next() == null) {
                            throw null;
                        } else {
                            throw new ClassCastException();
                        }
                    }
                }
        }

    }

    public ContentChangeObserver2(ContentUriLoader loader) {
        super(null);
        this.kind = 1;
        this.target = loader;
    }
}
