/*
 * Plain holder of a raw Comparable key, which is mutable and may be null.
 */
package app.core;

/** An item ordered by its key (ItemComparator mode 8). */
public class KeyedValue {
    public Comparable key;
}
