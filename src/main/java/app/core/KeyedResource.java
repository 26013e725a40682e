/*
 * Closeable keyed store whose class initialization checks BaseKeyedStore.key with
 * Preconditions.checkNotNull.
 */
package app.core;

import java.io.Closeable;

public abstract class KeyedResource extends BaseKeyedStore implements Closeable, AutoCloseable {
    static {
        Preconditions.checkNotNull(BaseKeyedStore.key, "baseKey");
    }
}
