/*
 * Turns each export broadcast into the exported file's name, or null.
 */
package app.core;

import android.content.Intent;

import androidx.arch.core.util.Function;

/**
 * Maps an export-complete intent (kind 5) to the input path of a successful export, or null when
 * the export failed or was cancelled.
 */
public final class ExportMapper implements Function<Intent, String> {
    public final int kind;

    public ExportMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public String apply(Intent intent) {
        // A missing "resultcode" reads as -1, so only an explicit 0 succeeds; a null intent also
        // gives null.
        if (intent == null || intent.getIntExtra("resultcode", -1) != 0) {
            return null;
        }
        return intent.getStringExtra("infilename");
    }
}
