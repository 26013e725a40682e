/*
 * A read-only ListIterator over an ImmutableCollectionArray whose cursor moves between 0 and the
 * list size captured at construction. next reads at the cursor and then advances, while previous
 * steps back and then reads, so alternating next and previous returns the same element. add and
 * set always throw UnsupportedOperationException.
 */
package app.core;

import java.util.ListIterator;
import java.util.NoSuchElementException;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class ImmutableListIterator extends AbstractIterator implements ListIterator {
   public final int size;
   public int index;
   public final ImmutableCollectionArray list;

   public ImmutableListIterator(ImmutableCollectionArray list, int position) {
      super(0);
      int size = list.size();
      Utils.checkPositionIndex(position, size);
      this.size = size;
      this.index = position;
      this.list = list;
   }

   public final Object getElement(int i) {
      return this.list.get(i);
   }

   @Override
   public final void add(Object elem) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean hasNext() {
      return this.index < this.size;
   }

   @Override
   public final boolean hasPrevious() {
      return this.index > 0;
   }

   @Override
   public final Object next() {
      if (this.hasNext()) {
         return this.getElement(this.index++);
      }
      throw new NoSuchElementException();
   }

   @Override
   public final int nextIndex() {
      return this.index;
   }

   @Override
   public final Object previous() {
      if (this.hasPrevious()) {
         return this.getElement(--this.index);
      }
      throw new NoSuchElementException();
   }

   @Override
   public final int previousIndex() {
      // At cursor 0 this returns -1, the value ListIterator uses when there is no previous
      // element.
      return this.index - 1;
   }

   @Override
   public final void set(Object elem) {
      throw new UnsupportedOperationException();
   }
}
