/*
 * Compares objects by one of ten orderings picked by sortMode, casting both arguments to the type
 * that mode expects. DEFAULT_ORDER uses mode 10, which falls to the default case and compares Long
 * values.
 */
package app.core;

import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.Comparator;
import java.util.Map;

public final class ItemComparator implements Comparator<Object> {
	public static final ItemComparator DEFAULT_ORDER = new ItemComparator(10);
	public final int sortMode;
	public ItemComparator(final int mode) { sortMode = mode; }
	@Override
	public int compare(final Object o1, final Object o2) {
		switch (sortMode) {
			case 0:
			{ // descending order
				final float elevation1 = ViewCompat.getZ((View)o1), elevation2 = ViewCompat.getZ((View)o2);
				// A higher Z sorts first.
				return elevation1 > elevation2 ? -1 : elevation1 < elevation2 ? 1 : 0;
			}
			case 1:
			{
				final ScrollItem item1 = (ScrollItem)o1, item2 = (ScrollItem)o2;
				// Items with a recyclerView come first, then urgent ones; at equal urgency a
				// higher velocity wins, then a smaller distance, e.g. velocities 5 and 3 return
				// -2, putting the first item ahead.
				if ((item1.recyclerView == null) != (item2.recyclerView == null)) return item1.recyclerView == null ? 1 : -1;
				if (item1.urgent == item2.urgent) return (item2.velocity - item1.velocity) != 0 ? (item2.velocity - item1.velocity) : (item1.distance - item2.distance) != 0 ? (item1.distance - item2.distance) : 0;
				return item1.urgent ? -1 : 1;
			}
			case 2: return ((Comparable<Object>)o1).compareTo(o2);
			case 3: return ((OrderedItem)o1).order - ((OrderedItem)o2).order;
			// Ascending by Integer key; modes 4 and 5 behave alike.
			case 4: return ComparisonUtil.compare((Integer)((Map.Entry<?,?>)o1).getKey(), (Integer)((Map.Entry<?,?>)o2).getKey());
			case 5: return ComparisonUtil.compare((Integer)((Map.Entry<?,?>)o1).getKey(), (Integer)((Map.Entry<?,?>)o2).getKey());
			case 6: // area comparison
			{
				final CameraSize right = (CameraSize)o1, left = (CameraSize)o2;
				final int area1 = right.height * right.width;
				final int area2 = left.height * left.width;
				// Ascending by area: 640x480 (307200) sorts before 1280x720 (921600).
				return area1 > area2 ? 1 : area1 < area2 ? -1 : 0;
			}
			case 7: return ComparisonUtil.compare(((ComparableValue)o1).value, ((ComparableValue)o2).value);
			case 8: return ComparisonUtil.compare(((KeyedValue)o1).key, ((KeyedValue)o2).key);
			case 9: return ((IndexedEntry)o1).index - ((IndexedEntry)o2).index;
			default: return Long.compare((Long)o1, (Long)o2);
		}
	}
}
