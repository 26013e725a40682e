/*
 * Pairs one EditText with a kind number, both fixed at construction; it has no behaviour of its
 * own.
 */
package app.core;

import android.widget.EditText;

/**
 * Ties helper behaviour (kind) to one EditText; ProjectStore kind 12 holds it.
 */
public final class EditTextBinding {
    public final EditText editText;
    public final int kind;

    public EditTextBinding(EditText editText, int kind) {
        this.editText = editText;
        this.kind = kind;
    }
}
