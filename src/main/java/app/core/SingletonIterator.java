/*
 * Iterator over exactly one value, which may be null: the first next returns it and sets consumed,
 * after which hasNext is false and next throws NoSuchElementException.
 */
package app.core;

import java.util.NoSuchElementException;

public final class SingletonIterator extends BaseIterator {
  public final Object value;
  public boolean consumed;

  public SingletonIterator(Object value) {
    super(2);
    this.value = value;
  }

  @Override
  public final boolean hasNext() {
    return !consumed;
  }

  @Override
  public final Object next() {
    if (consumed) {
      throw new NoSuchElementException();
    }
    consumed = true;
    return value;
  }
}
