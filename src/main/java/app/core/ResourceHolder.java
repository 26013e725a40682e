/*
 * Groups a volatile closed flag, a lock object, an insertion-ordered map and key set, and a close
 * helper that rethrows checked failures as unchecked.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ResourceHolder {
  public volatile boolean closed;

  public final SyncObject lock = new SyncObject();

  public final LinkedHashMap entries = new LinkedHashMap<>();
  public final LinkedHashSet seenKeys = new LinkedHashSet<>();

  /**
   * A null resource is ignored.
   */
  public static void closeQuietly(AutoCloseable closeable) {
    if (closeable == null) {
      return;
    }

    try {
      CloseableUtils.close(closeable);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
