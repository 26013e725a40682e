/*
 * Feeds a tree of preferences to a list view as a flat sequence of rows. rebuildItems flattens the
 * whole tree to collect every preference and register its row layout, then builds the shown list:
 * groups with a limit keep only their first rows and add an expand button that sums up the rest.
 * Positions, ids and view types all index into that shown list. View types are positions in a list
 * of layout descriptors that only grows, so a type number stays valid for as long as the adapter
 * lives.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.alvomex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.WeakHashMap;

public final class PreferenceListAdapter extends ListAdapterBase {
   public final ScheduledCallback syncCallback;
   public final PreferenceGroup rootGroup;
   public final Handler handler;
   public ArrayList visibleItems;
   public ArrayList flatItems;
   public final ArrayList viewTypes;

   public PreferenceListAdapter(PreferenceGroup group) {
      this.syncCallback = new ScheduledCallback(14, this);
      this.rootGroup = group;
      this.handler = new Handler(Looper.getMainLooper());
      // The root group points back to this adapter before the first rebuild.
      group.Q = this;
      this.visibleItems = new ArrayList();
      this.flatItems = new ArrayList();
      this.viewTypes = new ArrayList();
      if (group instanceof PreferenceScreen) {
         // A preference screen uses its own setting for stable ids, and any other group always
         // uses them.
         this.setHasStableIds(((PreferenceScreen)group).d0);
      } else {
         this.setHasStableIds(true);
      }

      this.rebuildItems();
   }

   // Items beyond the group's initial expanded count are collapsed behind an expand button.
   public final ArrayList buildExpandableList(PreferenceGroup group) {
      ArrayList shown = new ArrayList();
      ArrayList collapsed = new ArrayList();
      int size = group.Y.size();
      int count = 0;

      for (int index = 0; index < size; ++index) {
         Preference preference = group.B(index);
         // Preferences with G false are skipped and do not count toward the limit.
         if (preference.G) {
            // When c0 is not Integer.MAX_VALUE it acts as a limit: with c0 = 3 and five plain
            // children, the first three are shown and the last two collapsed.
            if (group.c0 != Integer.MAX_VALUE && count >= group.c0) {
               collapsed.add(preference);
            } else {
               shown.add(preference);
            }

            // A group's own row is never counted; a nested group that is not a screen instead adds
            // every row of its own expandable list.
            if (!(preference instanceof PreferenceGroup)) {
               ++count;
            } else {
               PreferenceGroup child = (PreferenceGroup)preference;
               if (!(child instanceof PreferenceScreen)) {
                  // A limit on both this group and the child is rejected, so at most one level
                  // collapses rows.
                  if (group.c0 != Integer.MAX_VALUE && child.c0 != Integer.MAX_VALUE) {
                     throw new IllegalStateException("Nesting an expandable group inside of another expandable group is not supported!");
                  }

                  // The child's rows are placed by this group's running count, so they can be
                  // split between shown and collapsed.
                  Iterator nested = this.buildExpandableList(child).iterator();

                  while (nested.hasNext()) {
                     Preference nestedPreference = (Preference)nested.next();
                     if (group.c0 != Integer.MAX_VALUE && count >= group.c0) {
                        collapsed.add(nestedPreference);
                     } else {
                        shown.add(nestedPreference);
                     }

                     ++count;
                  }
               }
            }
         }
      }

      // The button is added only when the rows exceed the limit, so exactly c0 rows need no
      // button.
      if (group.c0 != Integer.MAX_VALUE && count > group.c0) {
         Context context = group.k;
         long id = group.m;
         CharSequence summary = null;
         ExpandButtonPreference button = new ExpandButtonPreference(context, null);
         button.O = R.layout.expand_button;
         Context buttonContext = button.k;
         Drawable icon = Checks.getDrawable(buttonContext, R.drawable.ic_arrow_down_24dp);
         // h() is called only when the icon or the title really changes.
         if (button.u != icon) {
            button.u = icon;
            button.t = 0;
            button.h();
         }

         button.t = R.drawable.ic_arrow_down_24dp;
         String title = buttonContext.getString(R.string.expand_button_title);
         if (!TextUtils.equals(title, button.r)) {
            button.r = title;
            button.h();
         }

         // When q changes, the attached adapter is asked to resync: any pending post of the sync
         // callback is removed before a new one is posted, so several changes in a row lead to one
         // run.
         if (999 != button.q) {
            button.q = 999;
            PreferenceListAdapter adapter = button.Q;
            if (adapter != null) {
               Handler handler = adapter.handler;
               ScheduledCallback callback = adapter.syncCallback;
               handler.removeCallbacks(callback);
               handler.post(callback);
            }
         }

         // titledGroups holds collapsed groups that have a title, plus the groups nested under
         // them, so rows inside such groups are left out of the summary while the titled group's
         // own title stays in.
         ArrayList titledGroups = new ArrayList();
         Iterator collapsedItems = collapsed.iterator();

         while (collapsedItems.hasNext()) {
            Preference preference = (Preference)collapsedItems.next();
            CharSequence itemTitle = preference.r;
            boolean isGroup = preference instanceof PreferenceGroup;
            if (isGroup && !TextUtils.isEmpty(itemTitle)) {
               titledGroups.add((PreferenceGroup)preference);
            }

            if (titledGroups.contains(preference.S)) {
               if (isGroup) {
                  titledGroups.add((PreferenceGroup)preference);
               }
               continue;
            }

            if (!TextUtils.isEmpty(itemTitle)) {
               // The first title becomes the summary as it is, and each later one is joined
               // through the collapsed-list string, so titles A, B and C end up as
               // format(format(A, B), C).
               if (summary == null) {
                  summary = itemTitle;
                  continue;
               }

               summary = buttonContext.getString(R.string.summary_collapsed_preference_list, summary, itemTitle);
            }
         }

         button.w(summary);
         // The button's id is the group's m plus 1000000, so 42 gives 1000042.
         button.X = id + 1000000L;
         button.p = new DeferredAction(this, group, 12, false);
         shown.add(button);
      }

      return shown;
   }

   public final void flattenGroup(ArrayList items, PreferenceGroup group) {
      // The children are sorted in place under the group's lock before they are read by index.
      synchronized (group) {
         Collections.sort(group.Y);
      }

      int size = group.Y.size();

      for (int index = 0; index < size; ++index) {
         Preference preference = group.B(index);
         items.add(preference);
         LayoutDescriptor descriptor = new LayoutDescriptor(preference);
         // Each distinct layout descriptor is registered once, and its index in viewTypes becomes
         // its view type.
         if (!this.viewTypes.contains(descriptor)) {
            this.viewTypes.add(descriptor);
         }

         if (preference instanceof PreferenceGroup) {
            PreferenceGroup child = (PreferenceGroup)preference;
            // A screen stays one row; its children are not flattened into this list.
            if (!(child instanceof PreferenceScreen)) {
               this.flattenGroup(items, child);
            }
         }

         // Every flattened preference, collapsed ones included, gets this adapter as Q.
         preference.Q = this;
      }

   }

   public final void rebuildItems() {
      // The adapter is detached from the previous items before the tree is flattened again.
      Iterator items = this.visibleItems.iterator();

      while (items.hasNext()) {
         ((Preference)items.next()).Q = null;
      }

      ArrayList previous = this.visibleItems;
      // visibleItems gets every preference, while flatItems gets only the rows shown; item count
      // and positions come from flatItems.
      ArrayList flattened = this.visibleItems = new ArrayList(previous.size());
      PreferenceGroup root = this.rootGroup;
      this.flattenGroup(flattened, root);
      this.flatItems = this.buildExpandableList(root);
      // Observers are told only after both lists are rebuilt.
      this.observable.notifyChanged();
      items = this.visibleItems.iterator();

      while (items.hasNext()) {
         ((Preference)items.next()).getClass();
      }

   }

   @Override
   public final int getItemCount() {
      return this.flatItems.size();
   }

   @Override
   public final long getItemId(int position) {
      long id;
      // Without stable ids every item reports -1.
      if (!this.hasStableIds) {
         id = -1L;
      } else {
         id = this.getItemAt(position).d();
      }

      return id;
   }

   @Override
   public final int getItemViewType(int position) {
      LayoutDescriptor descriptor = new LayoutDescriptor(this.getItemAt(position));
      int index = this.viewTypes.indexOf(descriptor);
      // A descriptor not seen before is appended, so it takes the next free index and existing
      // type numbers never shift.
      if (index != -1) {
         return index;
      } else {
         index = this.viewTypes.size();
         this.viewTypes.add(descriptor);
         return index;
      }
   }

   @Override
   public final void onBindViewHolder(ItemHolder holder, int position) {
      PreferenceItemHolder itemHolder = (PreferenceItemHolder)holder;
      Preference preference = this.getItemAt(position);
      ColorStateList titleColors = itemHolder.titleTextColors;
      View itemView = itemHolder.itemView;
      Drawable current = itemView.getBackground();
      Drawable background = itemHolder.background;
      // The stored background is applied only when the view's current one differs.
      if (current != background) {
         WeakHashMap viewMap = ViewCacheHolder.viewMap;
         itemView.setBackground(background);
      }

      TextView title = (TextView)itemHolder.findView(android.R.id.title);
      // The title color is reset only when the holder has colors and they differ from the current
      // ones.
      if (title != null && titleColors != null && !title.getTextColors().equals(titleColors)) {
         title.setTextColor(titleColors);
      }

      // preference.l then fills the holder with the preference's own content.
      preference.l(itemHolder);
   }

   @Override
   public final ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutDescriptor descriptor = (LayoutDescriptor)this.viewTypes.get(viewType);
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // The background comes from the first attribute in colorAttrs and falls back to the platform
      // list selector drawable when the theme gives none.
      TypedArray attributes = parent.getContext().obtainStyledAttributes(null, StyleableAttrs.colorAttrs);
      Drawable background = attributes.getDrawable(0);
      if (background == null) {
         background = Checks.getDrawable(parent.getContext(), android.R.drawable.list_selector_background);
      }

      // The attributes are recycled as soon as the drawable has been read.
      attributes.recycle();
      View view = inflater.inflate(descriptor.layoutResId, parent, false);
      // A background set by the layout itself is kept.
      if (view.getBackground() == null) {
         WeakHashMap viewMap = ViewCacheHolder.viewMap;
         view.setBackground(background);
      }

      ViewGroup widgetFrame = (ViewGroup)view.findViewById(android.R.id.widget_frame);
      if (widgetFrame != null) {
         int widgetLayout = descriptor.widgetLayoutResId;
         // A widget layout id of zero means nothing is inflated, and the frame's visibility is
         // changed instead.
         if (widgetLayout != 0) {
            inflater.inflate(widgetLayout, widgetFrame);
         } else {
            widgetFrame.setVisibility(8);
         }
      }

      return new PreferenceItemHolder(view);
   }

   public final Preference getItemAt(int position) {
      Preference preference;
      // Positions out of range, negatives included, give null and do not throw.
      if (position >= 0 && position < this.flatItems.size()) {
         preference = (Preference)this.flatItems.get(position);
      } else {
         preference = null;
      }

      return preference;
   }
}
