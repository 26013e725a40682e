/*
 * An immutable hash set kept in two arrays. elements holds the members in order for iteration,
 * copying and the list view, while table is an open-addressed hash table that contains probes. The
 * hash code is supplied at construction instead of being computed.
 */
package app.core;

import java.util.Iterator;

public final class RegularImmutableSet extends ImmutableSet
{
    public static final Object[] EMPTY_ARRAY = new Object[0];
    /**
     * Its empty table makes contains return false without probing.
     */
    public static final RegularImmutableSet EMPTY_SET = new RegularImmutableSet(0, 0, 0, RegularImmutableSet.EMPTY_ARRAY, RegularImmutableSet.EMPTY_ARRAY);

    public final transient Object[] elements;

    public final transient int hashCodeValue;

    public final transient int mask;

    public final transient int size;

    public final transient Object[] table;

    /**
     * The arrays are stored as given. contains stops only on a null slot or a match, so the table
     * needs at least one null slot or a lookup of an absent element never returns.
     */
    public RegularImmutableSet(int hashCodeValue, int mask, int size, Object[] elements, Object[] table) {
        this.elements = elements;
        this.hashCodeValue = hashCodeValue;
        this.table = table;
        this.mask = mask;
        this.size = size;
    }

    @Override
    public final int copyIntoArray(Object[] dst) {
        Object[] source = this.elements;
        int count = this.size;
        // Copies the first size elements to the start of dst, which must have at least size slots.
        System.arraycopy(source, 0, dst, 0, count);
        return count;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final boolean contains(Object target) {
        if (target != null) {
            Object[] hashTable = this.table;
            if (hashTable.length != 0) {
                int index = Utils.smear(target.hashCode());

                // Linear probing until an empty slot or the element is found.
                while(true) {
                    // Masking on each step wraps the probe: with mask 7, index 7 plus one is 8,
                    // which masks to slot 0.
                    index &= this.mask;
                    Object candidate = hashTable[index];
                    if (candidate == null) {
                        return false;
                    }

                    if (candidate.equals(target)) {
                        return true;
                    }

                    ++index;
                }
            }
        }

        return false;
    }

    @Override
    public final int elementCount() {
        return this.size;
    }

    @Override
    public final int internalArrayOffset() {
        return 0;
    }

    @Override
    public final int hashCode() {
        return this.hashCodeValue;
    }

    @Override
    public final Iterator iterator() {
        return this.asList().listIterator(0);
    }

    @Override
    public final ImmutableCollectionArray createAsList() {
        return ImmutableCollectionArray.fromArray(this.size, this.elements);
    }

    @Override
    public final int size() {
        return this.size;
    }
}
