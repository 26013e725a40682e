/*
 * Context element that records which store is being updated and links to the element of any
 * enclosing update, forming a chain. checkNotNested walks that chain so that no update can start
 * inside another update of the same store. The other methods fit the element into the coroutine
 * context under a fixed key.
 */
package app.core;

public final class NestedUpdateContext implements ContextElement {
   public final NestedUpdateContext parent;
   public final StoreInstance store;

   public NestedUpdateContext(NestedUpdateContext parent, StoreInstance store) {
      this.parent = parent;
      this.store = store;
   }

   public final void checkNotNested(StoreInstance candidate) {
      // The comparison is by identity, so a different instance with equal content does not count
      // as nested.
      if (this.store == candidate) {
         throw new IllegalStateException("Calling updateData inside updateData on the same DataStore instance is not supported\nsince updates made in the parent updateData call will not be visible to the nested\nupdateData call. See https://issuetracker.google.com/issues/241760537 for details.");
      } else {
         NestedUpdateContext parent = this.parent;
         if (parent != null) {
            // The recursion ends at the outermost element, whose parent is null.
            parent.checkNotNested(candidate);
         }

      }
   }

   @Override
   public final ContextKey getKey() {
      return ContextKeys.UPDATING_DATA;
   }

   @Override
   public final CoroutineDispatcher minusKey(ContextKey key) {
      return ThemeColors.minusKey(this, key);
   }

   @Override
   public final Object fold(Object initial, Function2 operation) {
      // As a single element, folding calls the operation once with this element.
      return operation.invoke(initial, this);
   }

   @Override
   public final ContextElement get(ContextKey key) {
      return ThemeColors.getElement(this, key);
   }

   @Override
   public final CoroutineDispatcher plus(CoroutineDispatcher context) {
      return ThemeColors.plusContext(this, context);
   }
}
