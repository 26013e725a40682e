/*
 * Read-only iterator over the keys of a KeyedValues map.
 */
package app.core;

import java.util.Iterator;

public final class KeyIterator implements Iterator {
    public KeyIterator(final KeyedValues trie) {
        this.keyIterator = trie.map.keySet().iterator();
    }

    @Override
    public final boolean hasNext() {
        return keyIterator.hasNext();
    }

    @Override
    public final Object next() {
        // The cast throws ClassCastException if the map holds a key that is not a String.
        return (String) keyIterator.next();
    }

    @Override
    public final void remove() {
        // Removal is refused so the underlying map cannot be changed through this iterator.
        throw new UnsupportedOperationException("Remove not supported");
    }

    public final Iterator keyIterator;
}
