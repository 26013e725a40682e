/*
 * Plain mutable holder of the int key items are sorted by.
 */
package app.core;

/** An item with an explicit order, ordered by ItemComparator mode 3. */
public class OrderedItem {
    public int order;
}
