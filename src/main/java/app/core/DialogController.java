/*
 * Collects a dialog's title, icon, message, list and custom view in fields that callers set, then
 * pushes them into the owning DialogBuilder in one pass when apply() runs from its onCreate; only
 * setButton writes through at once.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The parts of a DialogBuilder dialog. The item layouts come from the theme's alert dialog style,
 * as AppCompat's own alert dialogs take them. Buttons go to the dialog at once; the rest is handed
 * over by apply() when the dialog is created. The title, icon and message views are never inflated
 * here, so they stay null.
 */
public final class DialogController {
    public final DialogBuilder dialog;
    public final Context context;

    /**
     * When set, this replaces the title and icon entirely in apply().
     */
    public View customTitleView;
    public CharSequence title;
    public TextView titleView;
    public Drawable icon;
    public int iconId;
    public ImageView iconView;
    public CharSequence message;
    public TextView messageView;

    public final int listLayout;
    public final int multiChoiceItemLayout;
    public final int singleChoiceItemLayout;
    public final int listItemLayout;
    public ListAdapter adapter;
    /**
     * -1 means no item is checked; apply() checks and scrolls to any index above it.
     */
    public int checkedItem = -1;
    public ListView listView;

    public View view;
    public int viewLayoutResId;
    public boolean viewSpacingSpecified;

    public DialogController(Context context, DialogBuilder dialog) {
        this.context = context;
        this.dialog = dialog;
        // Reads the AlertDialog styleable through the theme's alertDialogStyle attribute, so the
        // layouts follow whatever the current theme sets.
        TypedArray a = context.obtainStyledAttributes(null, androidx.appcompat.R.styleable.AlertDialog,
                androidx.appcompat.R.attr.alertDialogStyle, 0);
        // getResourceId gives 0 for a layout the style does not define.
        listLayout = a.getResourceId(androidx.appcompat.R.styleable.AlertDialog_listLayout, 0);
        multiChoiceItemLayout = a.getResourceId(androidx.appcompat.R.styleable.AlertDialog_multiChoiceItemLayout, 0);
        singleChoiceItemLayout = a.getResourceId(androidx.appcompat.R.styleable.AlertDialog_singleChoiceItemLayout, 0);
        listItemLayout = a.getResourceId(androidx.appcompat.R.styleable.AlertDialog_listItemLayout, 0);
        // The TypedArray is recycled once all four ids are copied out, and must not be read after
        // that.
        a.recycle();
    }

    /** whichButton is DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        dialog.setButton(whichButton, text, listener);
    }

    /** Hands the collected parts to the dialog; called before the dialog lays out its content. */
    public void apply() {
        if (customTitleView != null) {
            dialog.setCustomTitle(customTitleView);
        } else {
            if (title != null) {
                dialog.setTitle(title);
            }
            if (icon != null) {
                dialog.setIcon(icon);
            }
            // When both icon and iconId are set, the id is applied last and so is the one shown.
            if (iconId != 0) {
                dialog.setIcon(iconId);
            }
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        // Only one content view is used, in this order: list, then view, then the layout id; the
        // others are ignored.
        if (listView != null) {
            // The adapter is attached only here, so it may be set before or after listView, as
            // long as both are set before apply().
            listView.setAdapter(adapter);
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
            dialog.setView(listView);
        } else if (view != null) {
            dialog.setView(view);
        } else if (viewLayoutResId != 0) {
            dialog.setView(LayoutInflater.from(context).inflate(viewLayoutResId, null));
        }
    }
}
