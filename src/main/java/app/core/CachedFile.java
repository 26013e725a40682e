/*
 * Pairs a file with a fixed version; ready starts false and errorMessage starts null, and both can
 * change later.
 */
package app.core;

import java.io.File;

public final class CachedFile {
  public final File file;
  public final int version;
  public String errorMessage = null;
  public boolean ready = false;
  public CachedFile(File file, int version) {
    this.file = file;
    this.version = version;
  }
}
