/*
 * Animator listener that, on each animation frame, invalidates the parent of the action bar
 * container held in host.value so that it redraws.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;

public final class ContainerInvalidator implements ValueAnimator.AnimatorUpdateListener {
    public final ValueHolder host;
    public final View view;

    public ContainerInvalidator(ValueHolder host, View view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ((View) ((ActionBarImpl) this.host.value).containerView.getParent()).invalidate();
    }
}
