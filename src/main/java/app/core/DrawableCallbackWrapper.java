/*
 * Drawable.Callback whose behaviour is picked by mode. With mode 0 the target is a DrawableOwner,
 * and every callback becomes that owner's own invalidateSelf, scheduleSelf or unscheduleSelf call.
 * With mode 1, invalidation is ignored and scheduling is passed on to target as a
 * Drawable.Callback, or dropped while target is null.
 */
package app.core;

import android.graphics.drawable.Drawable;

public final class DrawableCallbackWrapper implements Drawable.Callback {
    public final int mode;
    /**
     * Public and mutable. The no-argument constructor leaves it null, so mode 1 forwards nothing
     * until a Drawable.Callback is assigned here.
     */
    public Object target;

    public DrawableCallbackWrapper(DrawableOwner drawable) {
        mode = 0;
        target = drawable;
    }

    public DrawableCallbackWrapper() {
        this.mode = 1;
    }

    private void discardDrawable(Drawable drawable) {
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public void invalidateDrawable(Drawable drawable) {
        switch (mode) {
            case 0:
                ((DrawableOwner) target).invalidateSelf();
                break;
            default:
                break;
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        switch (mode) {
            case 0:
                ((DrawableOwner) target).scheduleSelf(what, when);
                break;
            default:
                // Casting null succeeds, so the null check after the cast is enough; a target of
                // any other type throws ClassCastException.
                Drawable.Callback callback = (Drawable.Callback) target;
                if (callback != null) {
                    callback.scheduleDrawable(who, what, when);
                    break;
                }
                break;
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        switch (mode) {
            case 0:
                ((DrawableOwner) target).unscheduleSelf(what);
                break;
            default:
                Drawable.Callback callback = (Drawable.Callback) target;
                if (callback != null) {
                    callback.unscheduleDrawable(who, what);
                    break;
                }
                break;
        }
    }
}
