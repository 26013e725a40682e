/*
 * Read-only entry set over an EntryMap. Iteration and copying go through a list view that is built
 * on first use and cached in cachedList. Membership is answered by looking the entry's key up in
 * the map.
 */
package app.core;

import java.util.Iterator;
import java.util.Map;

public final class ImmutableEntrySet2 extends ImmutableEntrySet {
  public final transient EntryMap map;
  public final transient Object[] entries;
  public final transient int size;

  public ImmutableEntrySet2(EntryMap map, Object[] entries, int size) {
    super(1);
    this.map = map;
    this.entries = entries;
    this.size = size;
  }

  @Override
  public final int copyInto(Object[] dst) {
    IndexedList list = this.cachedList;
    if (list == null) {
      list = createAsList();
      this.cachedList = list;
    }
    return list.copyInto(dst);
  }

  @Override
  public final Iterator iterator() {
    IndexedList list = this.cachedList;
    if (list == null) {
      list = createAsList();
      this.cachedList = list;
    }
    return list.listIterator(0);
  }

  @Override
  public final boolean contains(Object object) {
    if (object instanceof Map.Entry) {
      Map.Entry entry = (Map.Entry) object;
      Object k = entry.getKey();
      Object v = entry.getValue();
      // An entry with a null value never counts as contained; any other entry counts when the map
      // holds an equal value for its key.
      return v != null && v.equals(map.get(k));
    }
    return false;
  }

  @Override
  public final int size() {
    return size;
  }

  public final IndexedList createAsList() {
    return new EntryList(this);
  }
}
