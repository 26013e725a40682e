/*
 * An OnBackPressedCallback with an empty handler. While it is enabled, it consumes back presses,
 * so the default back action does not run.
 */
package app.core;

import androidx.activity.OnBackPressedCallback;

/** Back-press handler of kind 1: swallows the back press (the autoconfig screen can't be left). */
public class BackPressCallback extends OnBackPressedCallback {
    public final int kind;

    public BackPressCallback(int kind, boolean enabled) {
        super(enabled);
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        // Kind 1: nothing happens; autoconfig finishes the screen itself.
    }
}
