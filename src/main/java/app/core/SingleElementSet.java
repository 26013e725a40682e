/*
 * Immutable set that always holds exactly one element, with contains, hashing and text form all
 * derived from that element.
 */
package app.core;

import java.util.Iterator;

public final class SingleElementSet extends ImmutableElementSet {
    public final transient Object element;

    public SingleElementSet(Object obj) {
        this.element = obj;
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final Iterator iterator() {
        return new SingleElementIterator(this.element);
    }

    @Override
    public final int copyIntoArray(Object[] objArr) {
        // Only slot 0 is written and one element is reported as copied, so the array needs at
        // least one slot.
        objArr[0] = this.element;
        return 1;
    }

    @Override
    public final boolean contains(Object obj) {
        // This delegates to the element's equals, so the element must be non-null.
        return this.element.equals(obj);
    }

    @Override
    public final int hashCode() {
        // This equals the element's own hash, which matches the set rule that a set's hash is the
        // sum of its elements' hashes.
        return this.element.hashCode();
    }

    @Override
    public final String toString() {
        String obj = this.element.toString();
        // Capacity is the text length plus two for the brackets, giving for example "[a]".
        StringBuilder sb = new StringBuilder(String.valueOf(obj).length() + 2);
        sb.append('[');
        sb.append(obj);
        sb.append(']');
        return sb.toString();
    }
}
