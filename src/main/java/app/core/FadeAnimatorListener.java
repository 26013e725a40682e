/*
 * An animator listener that finishes a caption swap on a controller. On start it reveals the
 * incoming view. On end it records the final state, drops the controller's running animator, hides
 * the outgoing view and resets the incoming view's offset and opacity.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

public final class FadeAnimatorListener extends AnimatorListenerAdapter {
    public final TextView hideView;
    public final int mode;
    public final CaptionController host;
    public final int endState;
    public final TextView showView;

    public FadeAnimatorListener(CaptionController host, int endState, TextView hideView, int mode, TextView showView) {
        this.host = host;
        this.endState = endState;
        this.hideView = hideView;
        this.mode = mode;
        this.showView = showView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.host.displayedState = this.endState;
        this.host.runningAnimator = null;
        TextView textView = this.hideView;
        if (textView != null) {
            // 4 is View.INVISIBLE, so the hidden view keeps its layout space.
            textView.setVisibility(4);
            // Only in mode 1 is the controller's message view also emptied.
            if (this.mode == 1 && this.host.messageView != null) {
                this.host.messageView.setText((CharSequence) null);
            }
        }
        TextView textView1 = this.showView;
        if (textView1 != null) {
            textView1.setTranslationY(0.0f);
            textView1.setAlpha(1.0f);
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        TextView textView = this.showView;
        if (textView != null) {
            // 0 is View.VISIBLE; it is set at start so the incoming view is drawn while it
            // animates.
            textView.setVisibility(0);
        }
    }
}
