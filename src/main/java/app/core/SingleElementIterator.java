/*
 * An iterator that yields its single value exactly once. After next sets consumed, hasNext is
 * false and further next calls throw NoSuchElementException. A null value is yielded like any
 * other.
 */
package app.core;

import java.util.NoSuchElementException;

public final class SingleElementIterator extends AbstractIterator {

   public final Object value;
   public boolean consumed;

   public SingleElementIterator(Object value) {
      super(0);
      this.value = value;
   }

   @Override
   public final boolean hasNext() {
      return !this.consumed;
   }

   @Override
   public final Object next() {
      if (this.consumed) {
         throw new NoSuchElementException();
      }
      this.consumed = true;
      return this.value;
   }
}
