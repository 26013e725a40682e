/*
 * Holds a shared singleton and a static map with weakly held keys.
 */
package app.core;

import java.util.WeakHashMap;

public final class InstanceRegistry {
  public static final InstanceRegistry INSTANCE = new InstanceRegistry();
  public static final WeakHashMap cache = new WeakHashMap<>();
}
