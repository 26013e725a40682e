/*
 * An empty onDismiss, so the dialog can be given a dismiss listener that has no effect.
 */
package app.core;

import android.content.DialogInterface;

/**
 * Dismiss listener of ImportAudioActivity's progress dialog. It holds no state: onStop and the
 * import result already clear the activity's reference, so a dismissal needs no further step.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
