/*
 * Applies a loaded font to a weakly held TextView. On API 28 and up, when a weight is set, it
 * derives a weighted typeface, italic when style bit 2 is set. Only while the holder still marks a
 * font as pending does it store the typeface and apply it with the holder's text style; load
 * failures are ignored.
 */
package app.core;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class TypefaceCallback extends FontLoadCallback {
    public final TextStyleHolder holder;
    public final int weight;
    public final int style;
    public final WeakReference textViewRef;

    public TypefaceCallback(TextStyleHolder holder, int weight, int style, WeakReference textViewRef) {
        super(14);
        this.holder = holder;
        this.weight = weight;
        this.style = style;
        this.textViewRef = textViewRef;
    }

    @Override
    public void onLoadFailed(int reason) {
    }

    @Override
    public void onLoaded(Typeface typeface) {
        if (Build.VERSION.SDK_INT >= 28 && this.weight != -1) {
            boolean italic = (this.style & 2) != 0;
            typeface = TypefaceCompat.create(typeface, this.weight, italic);
        }
        if (this.holder.fontPending) {
            this.holder.typeface = typeface;
            // The weak reference returns null once the view has been collected, and the view is
            // then skipped.
            TextView view = (TextView)this.textViewRef.get();
            if (view != null) {
                // A detached view gets the typeface directly; an attached view gets it through a
                // posted TypefaceRunnable.
                if (!view.isAttachedToWindow()) {
                    view.setTypeface(typeface, this.holder.textStyle);
                }
                else {
                    view.post(new TypefaceRunnable(view, typeface, this.holder.textStyle));
                }
            }
        }
    }
}
