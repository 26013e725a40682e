/*
 * Base type whose mutable int index is the sort key for ordering entries.
 */
package app.core;

/** An item ordered by its index (ItemComparator mode 9). */
public class IndexedEntry {
    public int index;
}
