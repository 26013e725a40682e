/*
 * A Runnable that shows a long toast with the stored text when run; kind is stored but not used by
 * run().
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a text as a long toast when run (kind 4; post it to the main thread).
 */
public final class TextToast implements Runnable {
    public final int kind;
    public final Context context;
    public final CharSequence text;

    public TextToast(int kind, Context context, CharSequence text) {
        this.kind = kind;
        this.context = context;
        this.text = text;
    }

    @Override
    public void run() {
        // The toast is shown on the thread that runs this object, which needs a looper.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
