/*
 * Reports whether text is an android.text.PrecomputedText, passing the api value to
 * LegacySpanCheck.
 */
package app.core;

import android.text.PrecomputedText;

public final class PrecomputedTextChecker extends LegacySpanCheck {

	public PrecomputedTextChecker(int api) {
		super(api);
	}

	
	@Override
	public final boolean isPrecomputedText(CharSequence text) {
        return text instanceof PrecomputedText;
    }

}
