/*
 * Set view whose membership test is a lookup in a map, while iteration and array copying read a
 * separate list. contains is true only when the map returns a non-null value for the object. size
 * reports the map's size rather than the list's length.
 */
package app.core;

import java.util.Iterator;

public final class ImmutableEntrySet extends ImmutableSetBase {

    public final transient CompactImmutableMap keys;

    public final transient CompactImmutableList values;

    public ImmutableEntrySet(CompactImmutableMap map, CompactImmutableList entryList) {
        super(1);
        this.keys = map;
        this.values = entryList;
    }

    @Override
    public final int copyIntoArray(Object[] dest) {
        return values.copyIntoArray(dest);
    }

    @Override
    public final boolean contains(Object object) {
        return keys.get(object) != null;
    }

    @Override
    public final Iterator iterator() {
        return values.listIterator(0);
    }

    @Override
    public final int size() {
        return keys.size;
    }
}
