/*
 * Serializes boxed Integers as primitive ints. It uses a single shared instance and a "kotlin.Int"
 * primitive descriptor. Decoding checks the decoder is non-null and boxes decodeInt; encoding
 * unboxes through Number.
 */
package app.core;

public final class IntSerializer implements KSerializer {
    public static final IntSerializer INSTANCE = new IntSerializer();
    public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.Int", PrimitiveKinds.INT);

    @Override
    public final Object deserialize(Decoder decoder) {
        Preconditions.checkNotNull(decoder, "decoder");
        return Integer.valueOf(decoder.decodeInt());
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        // Any Number is accepted and truncated by intValue, e.g. a Long 5000000000 encodes as
        // 705032704; a non-Number value throws ClassCastException.
        encoder.encodeInt(((Number) obj).intValue());
    }
}
