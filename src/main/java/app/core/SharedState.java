/*
 * Static holder for a shared map and a mutable base time that starts at zero.
 */
package app.core;

import androidx.collection.ArrayMap;

public abstract class SharedState {
  public static final ArrayMap sharedInstance = new ArrayMap(0);
  public static long baseTime = 0;
}
