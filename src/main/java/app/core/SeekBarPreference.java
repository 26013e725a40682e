/*
 * Holds the state of a seek-bar preference row; B turns the bar's progress into the stored value
 * and shows it.
 */
package app.core;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * State of a seek-bar preference row as SeekBarListener (mode 1) drives it: the value label
 * follows the bar while it is dragged, and the value is stored when the drag ends (or at once when
 * the row updates continuously).
 */
public class SeekBarPreference {
    /** Updates continuously while dragging. */
    public boolean g0;
    /** A drag is in progress. */
    public boolean b0;
    /** The value at progress 0. */
    public int Y;
    /** The stored value. */
    public int X;
    /** The label showing the value, if any. */
    public TextView d0;

    /** Stores the bar's value (progress + Y) and shows it. */
    public void B(SeekBar seekBar) {
        // Progress is offset by Y because a SeekBar starts at 0. Example: with Y = 10, progress 5
        // stores X = 15.
        X = seekBar.getProgress() + Y;
        // The label may be absent; the value is stored either way.
        if (d0 != null) {
            d0.setText(String.valueOf(X));
        }
    }
}
