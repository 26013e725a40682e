/*
 * Wraps a Spannable so that reads go straight to it, while the first setSpan or removeSpan calls
 * ensureCopied, which swaps in a SpannableString copy when a version-specific checker says the
 * current text needs one. chars and codePoints build streams from the wrapped text through
 * SpannableStreams.
 */
package app.core;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;

import j$.util.stream.IntStream$Wrapper;

import java.util.stream.IntStream;

public final class LazySpannable implements Spannable {
	public Spannable spannable;
	/**
	 * Becomes true after the first check whether or not a copy was made, so later mutations never
	 * check again.
	 */
	public boolean copied = false;

	/**
	 * Leaves spannable null, so it must be assigned before any method is called.
	 */
	public LazySpannable() {}
	public LazySpannable(final Spannable target) { spannable = target; }

	// Copies the wrapped text once before the first mutation if it cannot be modified in place
	public final void ensureCopied() {
		Spannable core = spannable;
		// API 28 and later use PrecomputedTextChecker; earlier versions use LegacySpanCheck.
		if (!copied && (Build.VERSION.SDK_INT < 28 ? new LegacySpanCheck(0) : new PrecomputedTextChecker(0)).needsCopy(core)) spannable = new SpannableString(core);
		copied = true;
	}

	// Mutating methods
	@Override public void removeSpan(final Object o) { ensureCopied(); spannable.removeSpan(o); }
	@Override public void setSpan(final Object what, final int start, final int end, final int flags) { ensureCopied(); spannable.setSpan(what, start, end, flags); }
	// Read-only methods
	@Override public char charAt(final int index) {return spannable.charAt(index);}
	@Override public int getSpanEnd(final Object tag) {return spannable.getSpanEnd(tag);}
	@Override public int getSpanFlags(final Object tag) {return spannable.getSpanFlags(tag);}
	@Override public int getSpanStart(final Object tag) {return spannable.getSpanStart(tag);}
	@Override public <T> T[] getSpans(final int start, final int end, final Class<T> type) {return spannable.getSpans(start, end, type);}
	@Override public int length() {return spannable.length();}
	@Override public int nextSpanTransition(final int start, final int limit, final Class type) {return spannable.nextSpanTransition(start, limit, type);}
	@Override public CharSequence subSequence(final int start, final int end) {return spannable.subSequence(start, end);}

	@Override
	public IntStream chars() {
		// Converts the desugared-library stream from chars_2 into the platform IntStream type.
		return IntStream$Wrapper.convert(chars_2());
	}

	@Override
	public IntStream codePoints() {
		return IntStream$Wrapper.convert(codePoints_2());
	}

	@Override
	public String toString() {return spannable.toString();}

	public final j$.util.stream.IntStream chars_2() {
		return SpannableStreams.chars(spannable);
	}

	public final j$.util.stream.IntStream codePoints_2() {
		return SpannableStreams.codePoints(spannable);
	}
}
