/*
 * Steps backwards through a CharSequence and returns the Unicode directionality of each code point
 * before index, moving index back past it. A surrogate pair counts as one code point. A static
 * table caches the directionality of the first 1792 chars so that common chars skip
 * Character.getDirectionality.
 */
package app.core;

public final class BidiClassifier {
    /**
     * Filled once at class load for chars 0 to 1791; any higher char falls back to
     * Character.getDirectionality.
     */
    public static final byte[] directionalityTable = new byte[1792];
    public final int length;
    public int index;
    public char lastChar;
    public final CharSequence text;

    static {
        for (int i = 0; i < 1792; i++) {
            directionalityTable[i] = Character.getDirectionality(i);
        }
    }

    /**
     * index starts at 0, so a caller must set it, usually to length, before stepping backwards.
     */
    public BidiClassifier(CharSequence charSequence) {
        this.text = charSequence;
        this.length = charSequence.length();
    }

    /**
     * Needs index > 0, or charAt(-1) throws. Example: for "a" followed by an emoji and index 3,
     * charAt(2) is a low surrogate, so codePointBefore yields the emoji and index drops from 3 to
     * 1.
     */
    public final byte previousDirectionality() {
        int i = this.index - 1;
        CharSequence charSequence = this.text;
        char charAt = charSequence.charAt(i);
        this.lastChar = charAt;
        if (!Character.isLowSurrogate(charAt)) {
            this.index--;
            char c = this.lastChar;
            byte[] table = directionalityTable;
            return c < table.length ? table[c] : Character.getDirectionality(c);
        }
        int codePointBefore = Character.codePointBefore(charSequence, this.index);
        this.index -= Character.charCount(codePointBefore);
        return Character.getDirectionality(codePointBefore);
    }
}
