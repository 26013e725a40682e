/*
 * Reads and writes the label of the wrapped SettingsMessage2. The setter calls ensureMutable()
 * before writing.
 */
package app.core;

public final class TitlePresenter extends ProtoBuilder {

	public final String getTitle() {
		return ((SettingsMessage2)instance).getLabel();
	}

	public final void setTitle(String value) {
		ensureMutable();
		((SettingsMessage2)instance).setLabel(value);
	}

	public TitlePresenter(ProtoMessage activity) {
		super(activity);
	}
}
