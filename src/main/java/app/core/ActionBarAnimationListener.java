/*
 * Finishes an action bar container animation for its owner, choosing the work by kind. Kind 0 ends
 * a hide: it resets any content offset, hides the container, returns the deferred mode to its
 * callback and refreshes the overlay layout. Any other kind only forgets the running animation and
 * requests a new layout of the container.
 */
package app.core;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import java.util.WeakHashMap;

public final class ActionBarAnimationListener extends Preconditions {
    public final int kind;
    public final ActionBarImpl owner;

    public ActionBarAnimationListener(ActionBarImpl owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ActionBarImpl owner = this.owner;
        switch (kind) {
            case 0:
                // Offsets are reset only when the owner animated its content, so the content and
                // the container both return to an offset of 0.
                if (owner.animateContent) {
                    View contentView = owner.contentView;
                    if (contentView != null) {
                        contentView.setTranslationY(0.0f);
                        owner.containerView.setTranslationY(0.0f);
                    }
                }
                // 8 is View.GONE, so the container leaves layout as well as the screen.
                owner.containerView.setVisibility(8);
                owner.containerView.setTransitioning(false);
                owner.currentAnimation = null;
                ApiSpec spec = owner.modeCallback;
                // The deferred mode is released and both fields are cleared together, so a later
                // end finds a null callback and releases nothing twice.
                if (spec != null) {
                    spec.release(owner.deferredMode);
                    owner.deferredMode = null;
                    owner.modeCallback = null;
                }
                ActionBarOverlayLayout actionBarOverlayLayout = owner.overlayLayout;
                if (actionBarOverlayLayout != null) {
                    WeakHashMap viewMap = ViewCompatState.viewMap;
                    OverlayHelper.refresh(actionBarOverlayLayout);
                }
                return;
            default:
                owner.currentAnimation = null;
                owner.containerView.requestLayout();
                return;
        }
    }
}
