/*
 * Wraps a BaseMessage and reads its description text through DescriptionHolder.
 */
package app.core;

public final class ValueWrapper extends BaseWrapper {
    public final String getDescription() {
        return ((DescriptionHolder) this.wrapped).getDescriptionText();
    }

    public ValueWrapper(BaseMessage message) {
        super(message);
    }
}
