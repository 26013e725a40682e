/*
 * Incomplete state that is always active, never removed, and acts as its own list head.
 */
package app.core;

public final class DefaultResult extends LinkedListHead implements IncompleteState {
   @Override
   public final boolean isActive() {
      return true;
   }

   @Override
   public final DefaultResult getList() {
      return this;
   }

   @Override
   public final boolean isRemoved() {
      return false;
   }
}
