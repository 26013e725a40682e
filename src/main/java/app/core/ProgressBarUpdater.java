/*
 * Runnable that shows or hides a ProgressIndicator depending on mode: 0 shows it and any other
 * value hides it.
 */
package app.core;

import android.os.SystemClock;

public final class ProgressBarUpdater implements Runnable {
    public final int mode;
    public final ProgressIndicator progressBar;

    public ProgressBarUpdater(ProgressIndicator progressIndicator, int i) {
        this.mode = i;
        this.progressBar = progressIndicator;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ProgressIndicator progressBar = this.progressBar;
                // A start time is recorded only when a minimum show delay applies; otherwise
                // showStartTime keeps its earlier value.
                if (progressBar.minShowDelay > 0) {
                    progressBar.showStartTime = SystemClock.uptimeMillis();
                }
                progressBar.setVisibility(0);
                return;
            }
            default: {
                ProgressIndicator progressBar = this.progressBar;
                ((IndicatorDrawable) progressBar.getCurrentDrawable()).hide(false, false, true);
                // The view goes INVISIBLE (4) only when neither the progress drawable nor the
                // indeterminate drawable is still visible. showStartTime is reset to -1 in either
                // case.
                if ((progressBar.getProgressDrawable() == null || !progressBar.getProgressDrawable().isVisible())
                        && (progressBar.getIndeterminateDrawable() == null || !progressBar.getIndeterminateDrawable().isVisible())) {
                    progressBar.setVisibility(4);
                }
                progressBar.showStartTime = -1L;
                return;
            }
        }
    }
}
