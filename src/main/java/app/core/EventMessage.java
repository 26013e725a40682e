/*
 * A protobuf-style message that holds an event's timestamp, title, summary, duration, score and
 * weight. presenceBits records which fields were set: timestamp 1, title 2, summary 4, duration 8,
 * score 16, weight 32. Setters OR in their bit, and clear methods mask it out and restore the
 * default value. dynamicMethod answers the base class's requests for status, schema, new
 * instances, builders and the shared default, which the static block registers with ProtoMessage.
 */
package app.core;

public final class EventMessage extends ProtoMessage {
    /**
     * The shared prototype registered with ProtoMessage; clearSummary copies its empty summary
     * back.
     */
    private static final EventMessage defaultInstance;

    static {
        defaultInstance = new EventMessage();
        ProtoMessage.registerDefault(EventMessage.class, defaultInstance);
    }

    private int presenceBits;
    private long timestamp;
    private String title;
    private String summary;
    private long duration;
    private float score;
    private double weight;

    public EventMessage() {
        this.title = "";
        this.summary = "";
    }

    public void setTimestamp(long value) {
        this.presenceBits |= 1;
        this.timestamp = value;
    }

    public void setTitle(String value) {
        // Dereferencing the value makes a null title throw NullPointerException before any field
        // or bit changes.
        value.getClass();
        this.presenceBits |= 2;
        this.title = value;
    }

    public void setSummary(String value) {
        value.getClass();
        this.presenceBits |= 4;
        this.summary = value;
    }


    public void clearSummary() {
        // -5 is ~4, so only the summary bit is cleared; for example, bits 0b1101 become 0b1001.
        this.presenceBits &= -5;
        this.summary = defaultInstance.summary;
    }

    public void setDuration(long value) {
        this.presenceBits |= 8;
        this.duration = value;
    }

    public void clearDuration() {
        // -9 is ~8, which clears only the duration bit.
        this.presenceBits &= -9;
        this.duration = 0L;
    }

    public void setWeight(double value) {
        this.presenceBits |= 32;
        this.weight = value;
    }

    public void clearWeight() {
        this.presenceBits &= -33;
        this.weight = 0.0;
    }

    public boolean hasTimestamp() {
        return (this.presenceBits & 1) != 0;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean hasSummary() {
        return (this.presenceBits & 4) != 0;
    }

    public String getSummary() {
        return this.summary;
    }

    public boolean hasDuration() {
        return (this.presenceBits & 8) != 0;
    }

    public long getDuration() {
        return this.duration;
    }

    public boolean hasScore() {
        return (this.presenceBits & 16) != 0;
    }

    public float getScore() {
        return this.score;
    }

    public boolean hasWeight() {
        return (this.presenceBits & 32) != 0;
    }

    public double getWeight() {
        return this.weight;
    }

    @Override
    public final Object dynamicMethod(int methodToInvoke) {
        // Shifts the one-based request code to a zero-based case; for example, code 4 lands on
        // case 3 and yields a fresh empty message.
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", "", "", "", "", ""};
                return new MessageSchemaInfo(defaultInstance, "", objects);
            case 3:
                return new EventMessage();
            case 4:
                return new EventMessageBuilder(defaultInstance);
            case 5:
                return defaultInstance;
            case 1:
            default:
                throw null;
        }
    }

    public static EventMessageBuilder newBuilder() {
        return (EventMessageBuilder) defaultInstance.createBuilder();
    }
}
