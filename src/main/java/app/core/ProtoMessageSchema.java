/*
 * Schema whose equality, hashing, merging and size all look only at a message's unknownFields. The
 * size is computed once and cached on that fields object. The initialization check, making
 * immutable, parsing from bytes and writing each end by throwing the exception built by
 * MessageBuilder.failure.
 */
package app.core;

public final class ProtoMessageSchema implements ProtoSchema {
    public final BaseMessage defaultInstance;
    public final ExtensionSupport extensionSchema;

    public ProtoMessageSchema(ExtensionSupport extensionSchema, BaseMessage defaultInstance) {
        RuntimeConfig config = RuntimeHolder.CONFIG;
        this.extensionSchema = extensionSchema;
        this.defaultInstance = defaultInstance;
    }

    @Override
    public final ConfigHolder2 getDefault() {
        BaseMessage instance = defaultInstance;
        if (instance instanceof ConfigHolder2) {
            return (ConfigHolder2) ((ConfigHolder2) instance).invokeMethod(4);
        }
        return ((InstanceBuilder) ((ConfigHolder2) instance).invokeMethod(5)).buildInstance();
    }

    @Override
    public final boolean isInitialized(Object message) {
        throw MessageBuilder.failure(message);
    }

    @Override
    public final void makeImmutable(Object message) {
        extensionSchema.getClass();
        UnknownFields unknownFields = ((ConfigHolder2) message).unknownFields;
        // The mutable flag on the unknown fields is cleared before the call throws, so that change
        // stays in effect.
        if (unknownFields.mutable) {
            unknownFields.mutable = false;
        }
        RuntimeConfig config = RuntimeHolder.CONFIG;
        throw MessageBuilder.failure(message);
    }

    @Override
    public final void mergeFrom(Object message, Object other) {
        SchemaHelpers.mergeUnknownFields(message, other);
    }

    @Override
    public final boolean isEqual(ConfigHolder2 first, ConfigHolder2 second) {
        // Only unknown fields are compared, matching hashCodeOf, so equal messages hash alike.
        if (!first.unknownFields.equals(second.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public final int getSerializedSize(BaseMessage message) {
        UnknownFields unknownFields = ((ConfigHolder2) message).unknownFields;
        int cachedSize = unknownFields.cachedSize;
        // -1 means the size has not been computed yet
        if (cachedSize == -1) {
            int size = 0;
            // Each entry is sized as a group. That group has start and end tags for field 1 (hence
            // groupTagSize twice), field 2 holding the entry's field number as a varint, and field
            // 3 holding the entry's bytes with a length prefix.
            for (int index = 0; index < unknownFields.count; index++) {
                // Shifting the tag right by 3 drops the wire-type bits and leaves the field
                // number.
                int fieldNumber = unknownFields.tags[index] >>> 3;
                ByteSequence value = (ByteSequence) unknownFields.values[index];
                // 8, 16 and 24 are field numbers 1, 2 and 3 shifted left by 3, and each fits in
                // one varint byte. For example, field number 5 costs 1+1 for the group tags and
                // 1+1 for field 2, plus SizeMath.withLength(length, length, 1) for the bytes.
                int groupTagSize = OutputSizes.varintSize(8);
                int typeIdTagSize = OutputSizes.varintSize(16);
                int typeIdSize = OutputSizes.varintSize(fieldNumber) + typeIdTagSize;
                int messageTagSize = OutputSizes.varintSize(24);
                int length = value.size();
                size += groupTagSize + groupTagSize + typeIdSize + SizeMath.withLength(length, length, messageTagSize);
            }
            // Storing the sum lets later calls skip the loop. A message with no entries caches 0.
            unknownFields.cachedSize = size;
            return size;
        }
        return cachedSize;
    }

    @Override
    public final void mergeFrom(Object message, byte[] bytes, int offset, int limit, ParseState state) {
        ConfigHolder2 target = (ConfigHolder2) message;
        // The shared EMPTY instance is replaced by a fresh one before anything else happens, so
        // the shared sentinel is never the message's own field set.
        if (target.unknownFields == UnknownFields.EMPTY) {
            target.unknownFields = UnknownFields.newInstance();
        }
        throw MessageBuilder.failure(message);
    }

    @Override
    public final void writeTo(Object message, ProtoWriter writer) {
        throw MessageBuilder.failure(message);
    }

    @Override
    public final int hashCodeOf(ConfigHolder2 message) {
        return message.unknownFields.hashCode();
    }
}
