/*
 * Builds immutable hash sets from the first n slots of an array and supplies the equality, hashing
 * and list-view behaviour shared by its subclasses. construct sizes an open-addressed table with
 * chooseTableSize and inserts each element by linear probing from its smeared hash, dropping
 * duplicates. It then returns the shared empty set, a SingletonImmutableSet, or a
 * RegularImmutableSet that keeps the table, mask and precomputed hash. The caller's array is
 * rewritten in place along the way. asList builds its list view once and returns the cached one
 * afterwards.
 */
package app.core;

import j$.util.Objects;

import java.util.Arrays;
import java.util.Set;

public abstract class ImmutableSet extends ImmutableCollection implements Set {
   public static final int NO_FLAGS = 0;
   public transient ImmutableCollectionArray asListCache;

   /**
    * Starts at twice the highest power of two below setSize and doubles until 70% of the table
    * covers setSize. For example, 5 gives 4 << 1 = 8, and 8 * 0.7 = 5.6 covers 5, so the result is
    * 8. For 6 it also starts at 8, but 5.6 < 6, so it doubles to 16. Sizes under 2 are raised to
    * 2, which yields 4. From 751619276 upward the loop is skipped: sizes below 2^30 get 2^30 and
    * larger ones throw IllegalArgumentException.
    */
   public static int chooseTableSize(int setSize) {
      setSize = Math.max(setSize, 2);
      if (setSize < 751619276) {
         int tableSize;
         for(tableSize = Integer.highestOneBit(setSize - 1) << 1; (double)tableSize * 0.7 < (double)setSize; tableSize <<= 1) {
         }

         return tableSize;
      } else {
         boolean fits;
         if (setSize < 1073741824) {
            fits = true;
         } else {
            fits = false;
         }

         if (!fits) {
            throw new IllegalArgumentException("collection too large");
         } else {
            return 1073741824;
         }
      }
   }

   /**
    * Only elements[0..n) are read, so n must not exceed elements.length. Each new element is moved
    * to the front of the same array in first-seen order, and its hash is added to the running set
    * hash. Reaching a slot that holds an equal element ends probing without inserting. Probing
    * always finds a free slot because the table is larger than n. A null element throws
    * NullPointerException naming its index, such as "at index 3".
    */
   public static ImmutableSet construct(int n, Object... elements) {
      if (n != 0) {
         if (n != 1) {
            int tableSize = chooseTableSize(n);
            Object[] table = new Object[tableSize];
            int mask = tableSize - 1;
            int hashCode = 0;
            int uniqueCount = 0;

            for(int i = 0; i < n; ++i) {
               Object element = elements[i];
               if (element == null) {
                  throw new NullPointerException("at index ".concat(String.valueOf(i)));
               }

               int hash = element.hashCode();
               int j = Utils.smear(hash);

               while(true) {
                  int index = j & mask;
                  Object existing = table[index];
                  if (existing == null) {
                     elements[uniqueCount] = element;
                     table[index] = element;
                     hashCode += hash;
                     ++uniqueCount;
                     break;
                  }

                  if (existing.equals(element)) {
                     break;
                  }

                  ++j;
               }
            }

            // Clears the slots left behind by duplicates: with n = 5 and 3 unique elements,
            // elements[3] and elements[4] become null.
            Arrays.fill(elements, uniqueCount, n, (Object)null);
            // All n inputs were equal, so the probe table is dropped and a singleton is returned.
            if (uniqueCount == 1) {
               Object single = elements[0];
               Objects.requireNonNull(single);
               return new SingletonImmutableSet(single);
            } else {
               // Many duplicates leave the table oversized. With n = 6 (table 16) and 2 unique
               // elements, chooseTableSize(2) = 4 < 8, so the set is rebuilt from the compacted
               // prefix with a 4-slot table.
               if (chooseTableSize(uniqueCount) < tableSize / 2) {
                  return construct(uniqueCount, elements);
               }

               int length = elements.length;
               Object[] uniqueElements = elements;
               // Trims the array when less than three quarters of it is used. For length 8 the
               // limit is 4 + 2 = 6, so 5 unique elements are copied into a 5-slot array, while 6
               // or more keep the original array.
               if (uniqueCount < (length >> 1) + (length >> 2)) {
                  uniqueElements = Arrays.copyOf(elements, uniqueCount);
               }

               return new RegularImmutableSet(hashCode, mask, uniqueCount, uniqueElements, table);
            }
         }

         // A single element skips the table; a null here fails in requireNonNull instead of with
         // an index message.
         Object element = elements[0];
         Objects.requireNonNull(element);
         return new SingletonImmutableSet(element);
      }

      return RegularImmutableSet.EMPTY;
   }

   /**
    * Two RegularImmutableSets with different hash codes are rejected without scanning. Otherwise
    * equality means the same size plus containsAll.
    */
   public final boolean equals(Object object) {
      if (object == this) {
         return true;
      } else if (object instanceof ImmutableSet && this instanceof RegularImmutableSet && object instanceof RegularImmutableSet && hashCode() != object.hashCode()) {
         return false;
      } else if (this == object) {
         return true;
      } else {
         if (object instanceof Set) {
            Set set = (Set)object;

            try {
               if (this.size() == set.size() && this.containsAll(set)) {
                  return true;
               }
            } catch (NullPointerException | ClassCastException e) {
               // a set that rejects these elements is not equal
            }
         }

         return false;
      }
   }

   /**
    * Built on the first call and kept in the transient asListCache, so later calls return the same
    * list object.
    */
   public ImmutableCollectionArray asList() {
      ImmutableCollectionArray result = this.asListCache;
      if (result == null) {
         result = this.createAsList();
         this.asListCache = result;
      }

      return result;
   }

   /**
    * Sums the element hash codes, letting int overflow wrap, as Set.hashCode requires; the double
    * complement leaves the sum unchanged. For a regular set this matches the hash that construct
    * stores, which is what the equals shortcut compares.
    */
   public int hashCode() {
      int hashCode = 0;

      for(Object element : this) {
         hashCode = ~~(hashCode + (element != null ? element.hashCode() : 0));
      }

      return hashCode;
   }

   /**
    * Copies the elements into a new array in this set's iteration order and wraps it as an
    * immutable list of the same length.
    */
   public ImmutableCollectionArray createAsList() {
      Object[] elements = this.toArray(EMPTY_ARRAY);
      ImmutableListIterator emptyIterator = ImmutableCollectionArray.EMPTY_ITERATOR;
      return ImmutableCollectionArray.asImmutableList(elements.length, elements);
   }

}
