/*
 * Builds a ProtoMessage by editing a mutable instance made from an immutable default. buildPartial
 * freezes the current message in place and returns it. ensureMutable swaps a frozen message for a
 * fresh mutable copy merged from it, so edits after a build need ensureMutable first. build adds
 * an initialization check on top of buildPartial.
 */
package app.core;

public abstract class GeneratedMessageBuilder implements Cloneable {
    public final ProtoMessage defaultInstance;
    public ProtoMessage message;

    public GeneratedMessageBuilder(ProtoMessage defaultInstance) {
        this.defaultInstance = defaultInstance;
        // The default instance serves as the template for every new mutable instance, so it has to
        // be immutable.
        if (defaultInstance.isMutable()) {
            throw new IllegalArgumentException("Default instance must be immutable.");
        }
        this.message = defaultInstance.newMutableInstance();
    }

    public final ProtoMessage build() {
        ProtoMessage buildPartial = buildPartial();
        if (ProtoMessage.isInitialized(buildPartial, true)) {
            return buildPartial;
        }
        // Thrown when the initialization check on the built message fails; the message itself is
        // already frozen at this point.
        throw new MessageNotInitializedException();
    }

    public final ProtoMessage buildPartial() {
        // An already frozen message is returned as is, so repeated calls return the same object.
        if (!this.message.isMutable()) {
            return this.message;
        }
        ProtoMessage message = this.message;
        // The message is frozen through the schema for its runtime class and then marked
        // immutable.
        SchemaRegistry.INSTANCE.schemaFor(message.getClass()).makeImmutable(message);
        message.markImmutable();
        return this.message;
    }

    // Replaces an immutable message with a mutable copy of it.
    public final void ensureMutable() {
        if (!this.message.isMutable()) {
            ProtoMessage mutableCopy = this.defaultInstance.newMutableInstance();
            ProtoMessage message = this.message;
            SchemaRegistry.INSTANCE.schemaFor(mutableCopy.getClass()).mergeFrom(mutableCopy, message);
            this.message = mutableCopy;
        }
    }

    @Override
    public final Object clone() {
        // The clone gets a new builder from the default instance and shares the frozen message
        // with this builder, so each must copy it through ensureMutable before editing.
        GeneratedMessageBuilder generatedMessageBuilder = (GeneratedMessageBuilder) this.defaultInstance.dynamicMethod(5);
        generatedMessageBuilder.message = buildPartial();
        return generatedMessageBuilder;
    }
}
