/*
 * Keeps registered listeners in insertion order; clearAll releases each one in that order, then
 * empties the map.
 */
package app.core;

import java.util.Collection;
import java.util.LinkedHashMap;

public final class ListenerRegistry {
   public final LinkedHashMap listeners = new LinkedHashMap();

   public final void clearAll() {
      LinkedHashMap listeners = this.listeners;
      for (RegisteredListener listener : (Collection<RegisteredListener>)listeners.values()) {
         listener.release();
      }

      listeners.clear();
   }
}
