/*
 * Finds views for a dialog-backed host, trying the fallback finder first and then the dialog that
 * is currently shown.
 */
package app.core;

import android.app.Dialog;
import android.view.View;

public final class DialogViewFinder extends ViewFinder {
   public final RationaleDialog dialog;
   public final HostViewFinder fallback;

   public DialogViewFinder(RationaleDialog dialog, HostViewFinder fallback) {
      this.dialog = dialog;
      this.fallback = fallback;
   }

   @Override
   public final View findView(int id) {
      HostViewFinder fallback = this.fallback;
      // The fallback wins whenever it reports a view, even while a dialog is shown.
      if (fallback.hasView()) {
         return fallback.findView(id);
      }

      Dialog shown = this.dialog.shownDialog;
      if (shown != null) {
         return shown.findViewById(id);
      }

      return null;
   }

   @Override
   public final boolean hasView() {
      // This can report true while shownDialog is still null, and in that case findView returns
      // null.
      return this.fallback.hasView() || this.dialog.showsDialog;
   }
}
