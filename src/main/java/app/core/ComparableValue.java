/*
 * Holds a value that ItemComparator mode 7 sorts by.
 */
package app.core;

/** An item ordered by its value (ItemComparator mode 7). */
public class ComparableValue {
    public Comparable value;
}
