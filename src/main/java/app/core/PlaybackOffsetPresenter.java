/*
 * Sets start and end offsets on the wrapped OffsetMessage, with each setter calling
 * ensureMutable() before it writes.
 */
package app.core;

public final class PlaybackOffsetPresenter extends ProtoBuilder {

	public final void setStartOffset(int value) {
		ensureMutable();
		((OffsetMessage)instance).setStartOffset(value);
	}

	public final void setEndOffset(int value) {
		ensureMutable();
		((OffsetMessage)instance).setEndOffset(value);
	}

	public PlaybackOffsetPresenter(ProtoMessage activity) {
		super(activity);
	}
}
