/*
 * An immutable value pairing the launching fragment's who string with its request code.
 */
package app.core;

/**
 * A launch that waits for its activity result: the fragment that launched it (who) and its
 * request code.
 */
public final class ProductHolder {
    public final String who;
    public final int requestCode;

    public ProductHolder(String who, int requestCode) {
        this.who = who;
        this.requestCode = requestCode;
    }
}
