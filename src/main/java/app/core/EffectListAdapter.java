/*
 * Binds the entries of EffectsCatalog.EFFECTS to the effect strip and keeps its selection mark in
 * step with EffectSelection. A tap goes to clickListener, and afterwards the shared selected index
 * is read back to decide whether the strip needs redrawing.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvomex.R;

/**
 * The effect strip: one item per EffectsCatalog.EFFECTS entry, with its icon and name. The
 * selected item is marked; a locked (not owned) pack effect is dimmed. A tap selects through
 * clickListener.
 */
public final class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.Holder> {
    /**
     * Starts at -1, which marks no item, until it is set from outside or changed by a tap.
     */
    public int selectedPosition = -1;
    public MainActivityResultHandler clickListener;

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        EffectSpec spec = (EffectSpec) EffectsCatalog.EFFECTS.get(position);
        // spec.version is used as the icon's drawable resource and spec.effectId as the name's
        // string resource.
        holder.icon.setImageResource(spec.version);
        holder.name.setText(spec.effectId);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setAlpha(spec.isLocked() ? 0.5f : 1f);
    }

    @Override
    public int getItemCount() {
        return EffectsCatalog.EFFECTS.size();
    }

    public final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView icon;
        public final TextView name;

        public Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.effectIcon);
            name = view.findViewById(R.id.effectName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes while the item is being removed or the list rebound; such taps,
            // and taps with no listener, are ignored.
            if (position == RecyclerView.NO_POSITION || clickListener == null) {
                return;
            }
            clickListener.onItemClick(position);
            int selected = EffectSelection.instance.selectedIndex;
            // The listener decides the selection; the strip is redrawn only if the shared index
            // moved, say from 2 to 5, and is left alone otherwise.
            if (selected != selectedPosition) {
                selectedPosition = selected;
                notifyDataSetChanged();
            }
        }
    }
}
