/*
 * Routes floating-point and boolean field access through integer and byte operations. Doubles and
 * floats are read and written as their raw long or int bits, and booleans as the byte 1 or 0.
 * Boolean and byte access goes to zs1, choosing between two calls by the static flag zs1.g. The
 * int b given at construction selects a switch branch in every method, but both branches run the
 * same code, and r returns false either way.
 */
package app.core;

import sun.misc.Unsafe;

public final class ws1 extends ys1 {
    public final int b;

    public ws1(Unsafe unsafe, int i) {
        super(unsafe);
        this.b = i;
    }

    @Override
    public final boolean c(long offset, Object target) {
        switch (this.b) {
            case 0:
                if (zs1.g) {
                    return zs1.b(offset, target);
                }
                return zs1.c(offset, target);
            default:
                if (zs1.g) {
                    return zs1.b(offset, target);
                }
                return zs1.c(offset, target);
        }
    }

    @Override
    public final double d(long offset, Object target) {
        switch (this.b) {
            case 0:
                // The long from g is reinterpreted bit for bit, with no numeric conversion, so
                // -0.0 and NaN payloads come through unchanged.
                return Double.longBitsToDouble(g(offset, target));
            default:
                return Double.longBitsToDouble(g(offset, target));
        }
    }

    @Override
    public final float e(long offset, Object target) {
        switch (this.b) {
            case 0:
                return Float.intBitsToFloat(f(offset, target));
            default:
                return Float.intBitsToFloat(f(offset, target));
        }
    }

    @Override
    public final void j(Object target, long offset, boolean value) {
        switch (this.b) {
            case 0:
                if (zs1.g) {
                    // true is stored as byte 1 and false as 0.
                    zs1.k(target, offset, value ? (byte) 1 : 0);
                    return;
                } else {
                    zs1.l(target, offset, value ? (byte) 1 : 0);
                    return;
                }
            default:
                if (zs1.g) {
                    zs1.k(target, offset, value ? (byte) 1 : 0);
                    return;
                } else {
                    zs1.l(target, offset, value ? (byte) 1 : 0);
                    return;
                }
        }
    }

    @Override
    public final void k(Object target, long offset, byte value) {
        switch (this.b) {
            case 0:
                if (zs1.g) {
                    zs1.k(target, offset, value);
                    return;
                } else {
                    zs1.l(target, offset, value);
                    return;
                }
            default:
                if (zs1.g) {
                    zs1.k(target, offset, value);
                    return;
                } else {
                    zs1.l(target, offset, value);
                    return;
                }
        }
    }

    @Override
    public final void l(Object target, long offset, double value) {
        switch (this.b) {
            case 0:
                // Double.doubleToLongBits collapses every NaN to one canonical bit pattern before
                // writing, unlike the raw read in d.
                o(target, offset, Double.doubleToLongBits(value));
                return;
            default:
                o(target, offset, Double.doubleToLongBits(value));
                return;
        }
    }

    @Override
    public final void m(Object target, long offset, float value) {
        switch (this.b) {
            case 0:
                // Float.floatToIntBits likewise collapses every NaN to one canonical pattern.
                n(target, offset, Float.floatToIntBits(value));
                return;
            default:
                n(target, offset, Float.floatToIntBits(value));
                return;
        }
    }

    @Override
    public final boolean r() {
        switch (this.b) {
            case 0:
                return false;
            default:
                return false;
        }
    }
}
