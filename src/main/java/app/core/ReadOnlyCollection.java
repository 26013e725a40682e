/*
 * Base for read-only collections whose mutating methods are final and throw
 * UnsupportedOperationException whatever kind holds. kind picks the toArray path. Kind 0 copies
 * from getBackingArray between getStart and getEnd, or else fills through fillArrayFromRaw. Any
 * other kind uses getRawArray, getStart, getEndOffset and fillArray. Here both array getters
 * return null and the index getters throw, so the direct copy runs only when a subclass overrides
 * them.
 */
package app.core;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;

public abstract class ReadOnlyCollection<E> extends AbstractCollection<E> implements Serializable {
    /**
     * Fixed at construction; only toArray branches on it, 0 versus any other value.
     */
    public final int kind;

    public ReadOnlyCollection(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean add(Object e) {
        switch (kind) {
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object e) {
        switch (kind) {
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        switch (kind) {
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(java.util.Collection<? extends E> c) {
        switch (kind) {
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(java.util.Collection<?> c) {
        switch (kind) {
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(java.util.Collection<?> c) {
        switch (kind) {
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Returning null makes kind-0 toArray skip the direct range copy and fill a new array instead.
     */
    public Object[] getBackingArray() {
        return null;
    }

    public int getStart() {
        switch (kind) {
        }
        throw new UnsupportedOperationException();
    }

    public int getEnd() {
        throw new UnsupportedOperationException();
    }

    public int getEndOffset() {
        throw new UnsupportedOperationException();
    }

    public Object[] getRawArray() {
        return null;
    }

    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final Object[] EMPTY_ARRAY_2 = new Object[0];

    @Override
    public final Object[] toArray() {
        // For an empty collection the shared zero-length array itself comes back, since
        // toArray(T[]) allocates nothing when size is 0.
        switch (kind) {
            case 0:
                return toArray(EMPTY_ARRAY);
            default:
                return toArray(EMPTY_ARRAY_2);
        }
    }

    @Override
    public final <T> T[] toArray(T[] array) {
        switch (kind) {
            case 0: {
                // Throws NullPointerException for a null argument before anything else runs.
                array.getClass();
                int size = size();
                int arrayLength = array.length;
                if (arrayLength < size) {
                    Object[] tmp = getBackingArray();
                    if (tmp != null) {
                        return (T[]) Arrays.copyOfRange(tmp, getStart(), getEnd(), array.getClass());
                    }
                    // Shrinking to length 0 and then growing gives a fresh, all-null array of the
                    // argument's component type with exactly size slots; e.g. a String[2] for 5
                    // elements becomes a new String[5].
                    if (arrayLength != 0) {
                        array = Arrays.copyOf(array, 0);
                    }
                    array = Arrays.copyOf(array, size);
                } else {
                    // A longer argument gets a null just after the last element to mark the end;
                    // e.g. size 3 and length 5 sets index 3.
                    if (arrayLength > size) array[size] = null;
                }
                // Reached only once the array has at least size slots; the returned count is
                // ignored.
                fillArrayFromRaw(array);
                return array;
            }
            default: {
                array.getClass();
                int size = size();
                int arrayLength = array.length;
                if (arrayLength < size) {
                    Object[] tmp = getRawArray();
                    if (tmp != null) {
                        return (T[]) Arrays.copyOfRange(tmp, getStart(), getEndOffset(), array.getClass());
                    }
                    if (arrayLength != 0) {
                        array = Arrays.copyOf(array, 0);
                    }
                    array = Arrays.copyOf(array, size);
                } else {
                    if (arrayLength > size) array[size] = null;
                }
                fillArray(array);
                return array;
            }
        }
    }

    public abstract int fillArray(Object[] array);

    public abstract int fillArrayFromRaw(Object[] array);
}
