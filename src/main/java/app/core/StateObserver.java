/*
 * Keeps a kind tag and passes enabled straight to OnBackPressedCallback. While enabled, it
 * consumes exactly one back press.
 */
package app.core;

import androidx.activity.OnBackPressedCallback;

/**
 * The project list's back-press callback (kind 0). It is created disabled and nothing enables it,
 * so back presses go on to the activity.
 */
public final class StateObserver extends OnBackPressedCallback {
    public final int kind;

    public StateObserver(int kind, boolean enabled) {
        super(enabled);
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        // Only reached while enabled: it turns itself off, so later presses go on to the activity.
        setEnabled(false);
    }
}
