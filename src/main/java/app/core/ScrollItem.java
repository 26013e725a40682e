/*
 * Plain data holder for one prefetch task of a scrolling list.
 */
package app.core;

/** A prefetch task of a scrolling list, ordered by ItemComparator mode 1. */
public class ScrollItem {
    public Object recyclerView;
    public boolean urgent;
    public int velocity;
    public int distance;
}
