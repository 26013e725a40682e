/*
 * Wraps a WindowInsets value in a version-specific object held in field a, which the constructor
 * picks by API level (34, 31, 30, 29, 28 or older). h builds one from platform insets and, when
 * the view is attached, passes that object the jy1 that nv1.a returns for the view, the root view
 * and the window's system UI visibility. d, a, b and c read fields b, d, a and c of a.j(), the
 * slots that e and f use for top, bottom, left and right. f rebuilds the insets through a
 * version-specific builder, and equals and hashCode delegate to a.
 */
package app.core;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;
import java.util.WeakHashMap;

public final class jy1 {
    public final gy1 a;
    public static jy1 b;

    public static jy1 h(View view, WindowInsets insets) {
        jy1 instance = new jy1(Objects.requireNonNull(insets));

        if (view != null && view.isAttachedToWindow()) {
            WeakHashMap viewMap = vv1.a;
            jy1 cached = nv1.a(view);
            gy1 target = instance.a;
            target.p(cached);
            target.d(view.getRootView());
            target.r(view.getWindowSystemUiVisibility());
        }

        return instance;
    }

    /**
     * Subtracts each amount from the matching side and clamps the result at zero, returning source
     * itself when nothing changed. Example: sides (10, 20, 30, 40) minus (5, 25, 0, 0) give (5, 0,
     * 30, 40) in a new object, while minus (0, 0, 0, 0) returns source.
     */
    public static mi0 e(mi0 source, int left, int top, int right, int bottom) {
        int adjustedLeft = Math.max(0, source.a - left);
        int adjustedTop = Math.max(0, source.b - top);
        int adjustedRight = Math.max(0, source.c - right);
        int adjustedBottom = Math.max(0, source.d - bottom);

        return (adjustedLeft == source.a && adjustedTop == source.b && adjustedRight == source.c && adjustedBottom == source.d)
                ? source
                : mi0.b(adjustedLeft, adjustedTop, adjustedRight, adjustedBottom);
    }

    public jy1(WindowInsets platformInsets) {
        int sdk = Build.VERSION.SDK_INT;

        if (sdk >= 34) {
            this.a = new fy1(this, platformInsets);
        } else if (sdk >= 31) {
            this.a = new ey1(this, platformInsets);
        } else if (sdk >= 30) {
            this.a = new dy1(this, platformInsets);
        } else if (sdk >= 29) {
            this.a = new cy1(this, platformInsets);
        } else if (sdk >= 28) {
            this.a = new by1(this, platformInsets);
        } else {
            this.a = new ay1(this, platformInsets);
        }
    }

    public final int d() {
        return a.j().b;
    }

    public final int a() {
        return a.j().d;
    }

    public final int b() {
        return a.j().a;
    }

    public final int c() {
        return a.j().c;
    }

    /**
     * Non-null only when a is a zx1, whose field c holds the platform insets.
     */
    public final WindowInsets g() {
        gy1 impl = this.a;
        return (impl instanceof zx1) ? ((zx1) impl).c : null;
    }

    static {
        // b is a shared instance chosen at class load: fy1.s from API 34, dy1.r from API 30,
        // otherwise gy1.b.
        int sdk = Build.VERSION.SDK_INT;

        if (sdk >= 34) {
            b = fy1.s;
        } else if (sdk >= 30) {
            b = dy1.r;
        } else {
            b = gy1.b;
        }
    }

    /**
     * Builds the base gy1 from this alone, without platform insets.
     */
    public jy1() {
        this.a = new gy1(this);
    }

    @Override
    public final int hashCode() {
        final gy1 impl = this.a;
        return impl == null ? 0 : impl.hashCode();
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof jy1)) {
            return false;
        }
        final jy1 other = (jy1) o;
        return java.util.Objects.equals(this.a, other.a);
    }

    /**
     * Creates a builder for this API level from the current insets, sets the four given values
     * through g, and returns what the builder produces.
     */
    public final jy1 f(int l, int t, int r, int b) {
        final int sdk = Build.VERSION.SDK_INT;
        yx1 builder;
        if (sdk >= 34) {
            builder = new xx1(this);
        } else if (sdk >= 31) {
            builder = new wx1(this);
        } else if (sdk >= 30) {
            builder = new vx1(this);
        } else if (sdk >= 29) {
            builder = new ux1(this);
        } else {
            builder = new sx1(this);
        }

        builder.g(mi0.b(l, t, r, b));
        return builder.b();
    }
}
