package app.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A small map with a capacity of 16 list entries. When it's full, entries are moved to an overflow map.
 */
public final class SmallSortedMap extends AbstractMap {
    public static final int BASE_INDEX = 0;

    /**
     * List for storing the smallest entries.
     */
    public List entries;
    /**
     * Map for storing entries once we reach 16 elements.
     */
    public Map overflow;

    public boolean immutable;

    public volatile EntrySetView entrySetView;

    /**
     * A reverse order view of the overflow entries.
     */
    public Map descendingOverflow;

    public static SmallSortedMap newEmptyMap() {
        // Start with empty placeholders; the entry list and overflow map are only allocated once needed.
        SmallSortedMap map = new SmallSortedMap();
        map.entries = Collections.EMPTY_LIST;
        map.descendingOverflow = map.overflow = Collections.EMPTY_MAP;
        return map;
    }

    /**
     * @return the entry at the given index of the entries list
     */
    public Map.Entry getArrayEntryAt(final int index) {
        return (Map.Entry) entries.get(index);
    }

    @Override
    public int size() {
        return entries.size() + overflow.size();
    }

    @Override
    public boolean containsKey(Object o) {
        final Comparable key = (Comparable) o;
        return binarySearch(key) >= 0 || overflow.containsKey(key);
    }

    @Override
    public Object get(Object o) {
        final Comparable key = (Comparable) o;
        int index = binarySearch(key);
        if (index >= 0) {
            return ((MapEntry) entries.get(index)).value;
        }
        return overflow.get(key);
    }

    /**
     * Attempts a binary search for the given key in the entries list returning its result. If not found, the return
     * value is always {@code (-(insertion point) - 1) }. The insertion point is defined as the point at which the key
     * would be inserted into the array
     */
    public int binarySearch(Comparable key) {
        int low = 0;
        int high = entries.size() - 1;

        // Check the last entry first.
        if (high >= 0) {
            int cmp = key.compareTo(((MapEntry) entries.get(high))
                .key);
            if (cmp > 0) {
                return -(high + 2);
            } else if (cmp == 0) {
                return high;
            }
        }

        while (low <= high) {
            int mid = (low + high) / 2;
            int cmp = key.compareTo(((MapEntry) entries.get(mid))
                .key);
            if (cmp < 0) {
                high = mid - 1;
            } else if (cmp > 0) {
                low = mid + 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    @Override
    public Object put(Object key, Object value) {
        return putEntry((Comparable) key, value);
    }

    @Override
    public void clear() {
        checkMutable();
        if (!entries.isEmpty()) {
            entries.clear();
        }
        if (!overflow.isEmpty()) {
            overflow.clear();
        }
    }

    @Override
    public Object remove(Object removeKey) {
        checkMutable();
        Comparable key = (Comparable) removeKey;
        int index = binarySearch(key);
        if (index >= 0) {
            return removeEntryAt(index);
        } else if (overflow.isEmpty()) {
            return null;
        }
        return overflow.remove(key);
    }

    /**
     * Like {@link #put(Object, Object)}; returns the previous value for the key, or {@code null} if there was none.
     */
    public Object putEntry(final Comparable key, final Object value) {
        checkMutable();
        int index = binarySearch(key);
        if (index >= 0) {
            return ((MapEntry) entries.get(index)).setValue(value);
        }
        checkMutable();
        if (entries.isEmpty() && !(entries instanceof ArrayList)) {
            entries = new ArrayList(16);
        }
        int insertionPoint = -(index + 1);
        if (insertionPoint >= 16) {
            return overflowSortedMap().put(key, value);
        }
        if (entries.size() == 16) {
            final MapEntry lastEntryInList = (MapEntry) entries.remove(15);
            overflowSortedMap().put(lastEntryInList.key, lastEntryInList.value);
        }
        entries.add(insertionPoint, new MapEntry(this, key, value));
        return null;
    }

    public void checkMutable() {
        if (immutable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public Set entrySet() {
        if (entrySetView == null) {
            entrySetView = new EntrySetView(this, 1);
        }
        return entrySetView;
    }

    /**
     * @return the sorted overflow map, replacing an empty placeholder with a {@link TreeMap} first
     */
    public SortedMap overflowSortedMap() {
        checkMutable();
        if (overflow.isEmpty() && !(overflow instanceof TreeMap)) {
            TreeMap treeMap = new TreeMap();
            overflow = treeMap;
            descendingOverflow = treeMap.descendingMap();
        }
        return ((SortedMap) overflow);
    }

    /**
     * Removes the entry at the given index and moves the smallest overflow entry, if any, into the entries list.
     */
    public Object removeEntryAt(int index) {
        checkMutable();
        Object removed = ((MapEntry) entries.remove(index))
            .value;
        if (!overflow.isEmpty()) {
            Iterator<Map.Entry> iter = overflowSortedMap().entrySet().iterator();
            Map.Entry entry = iter.next();
            entries.add(new MapEntry(this, (Comparable) entry.getKey(),
                entry.getValue()));
            iter.remove();
        }
        return removed;
    }

    /**
     * Returns the overflow entries, or an empty set if there are none.
     */
    public Set overflowEntrySet() {
        if (overflow.isEmpty()) {
            return Collections.EMPTY_SET;
        }
        return overflow.entrySet();
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0, size = entries.size(); i < size; i++) {
            h += ((MapEntry) entries.get(i)).hashCode();
        }
        if (overflow.size() > 0) {
            h += overflow.hashCode();
        }
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SmallSortedMap)) {
            return super.equals(o);
        }

        SmallSortedMap other = (SmallSortedMap) o;
        int size = size();
        if (size != other.size()) {
            return false;
        }

        int numArrayEntries = entries.size();
        if (numArrayEntries != other.entries.size()) {
            return entrySet().equals(other.entrySet());
        }

        for (int i = 0; i < numArrayEntries; i++) {
            if (!getArrayEntryAt(i).equals(other.getArrayEntryAt(i))) {
                return false;
            }
        }
        if (numArrayEntries != size) {
            return overflow.equals(other.overflow);
        }
        return true;
    }

}
