/*
 * An AppCompat alert dialog whose parts are gathered in a DialogController first and pushed into
 * the dialog only when it is created; resolveTheme picks the theme it is built with.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

/**
 * The alert dialog that MultiHolder.createDialog builds: its controller collects title, icon,
 * message, buttons, list and custom view, and they are handed to the AppCompat alert dialog when
 * it is created.
 */
public class DialogBuilder extends AlertDialog {
    public final DialogController controller;

    public DialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        this.controller = new DialogController(getContext(), this);
    }

    /**
     * A theme id is used as is; 0 (or any value that is no resource id) stands for the context
     * theme's alertDialogTheme.
     */
    public static int resolveTheme(Context context, int themeResId) {
        // The top byte of a resource id is its package, so an id such as 0x7f0e0001 is returned
        // unchanged, while 0 falls through to the theme lookup.
        if (((themeResId >>> 24) & 0xff) >= 1) {
            return themeResId;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parts go in before super.onCreate, which sets up the AppCompat dialog's content from
        // them.
        controller.apply();
        super.onCreate(savedInstanceState);
    }
}
