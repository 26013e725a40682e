/*
 * Mutable bag of settings for building an alert dialog: icon, title, message, custom and footer
 * views, button texts and listeners, list items with their choice state, and the themed context
 * plus a layout inflater taken from it. Callers set the public fields directly after construction;
 * only the constructor supplies defaults.
 */
package app.core;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public final class AlertDialogParams {
    public Drawable icon;
    public CharSequence title;
    public View customView;
    public View footerView;
    public CharSequence message;
    public final ContextThemeWrapper context;
    public final LayoutInflater inflater;
    public boolean isCancelable;
    public int theme;

    public CharSequence positiveText;
    public CharSequence negativeText;

    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener neutralListener;
    public DialogInterface.OnCancelListener cancelListener;

    public DialogInterface.OnMultiChoiceClickListener adapterHolder;
    public DialogInterface.OnClickListener adapterBase;
    public ListAdapter adapterObject;

    public CharSequence[] items;
    public boolean[] checkedItems;
    public boolean isCheckable;
    public int checkedItem;
    public int selectedIndex;
    public boolean isMultiChoice;

    public DialogInterface.OnDismissListener listSelectionListener;
    public DialogInterface.OnKeyListener listHolder;
    public String resourceKey;

    public AlertDialogParams(ContextThemeWrapper ctx) {
        this.theme = 0;
        // selectedIndex starts at -1 rather than 0, so it does not point at the first list item;
        // dialogs start cancelable and with theme 0.
        this.selectedIndex = -1;
        this.isCancelable = true;
        this.context = ctx;
        // The inflater is fetched once through the "layout_inflater" system service of the given
        // context, so ctx must be non-null.
        this.inflater = (LayoutInflater) ctx.getSystemService("layout_inflater");
    }
}
