/*
 * A protobuf-style message with a name, a label and a repeated list of ItemMessage entries;
 * presenceBits marks name (1) and label (2) as set. The item list starts as the shared
 * ProtoArrayList.EMPTY and is replaced through ensureItemsMutable before any item mutation.
 * dynamicMethod serves the base class's requests for status, schema, instances, builders and the
 * default. newBuilder and newBuilderFrom return TitlePresenter builders, and newBuilderFrom merges
 * an existing message into its builder.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class SettingsMessage2 extends ProtoMessage {
    private static final SettingsMessage2 defaultInstance;

    static {
        defaultInstance = new SettingsMessage2();
        ProtoMessage.registerDefault(SettingsMessage2.class, defaultInstance);
    }

    private int presenceBits;
    private int reserved;
    private String name;
    private String label;
    private ProtoList items;

    public SettingsMessage2() {
        items = ProtoArrayList.EMPTY;
        name = "";
        label = "";
    }

    /**
     * Copy-on-write step: a list that is not mutable, such as the shared EMPTY, is replaced by
     * copyWithCapacity of double its size (3 items ask for 6), so later changes go to the
     * replacement.
     */
    public void ensureItemsMutable() {
        ProtoList originals = items;
        if (!((BaseProtoList) originals).isMutable) {
            int size = originals.size();
            items = originals.copyWithCapacity(size + size);
        }
    }

    public void setItem(int index, ItemMessage value) {
        ensureItemsMutable();
        items.set(index, value);
    }

    public void addItem(ItemMessage value) {
        ensureItemsMutable();
        items.add(value);
    }

    public void addAllItems(ArrayList values) {
        ensureItemsMutable();
        // Must follow ensureItemsMutable, because the current list may be the immutable shared
        // one.
        ProtoLists.addAll(values, this.items);
    }

    public void clearItems() {
        // Resets to the shared empty list instead of clearing in place, so the next mutation makes
        // a new list again.
        this.items = ProtoArrayList.EMPTY;
    }

    public void setName(String name) {
        // A null name throws here, before the presence bit is set.
        name.getClass();
        this.presenceBits |= 1;
        this.name = name;
    }

    public void setLabel(String label) {
        label.getClass();
        this.presenceBits |= 2;
        this.label = label;
    }

    public int getItemsCount() {
        return items.size();
    }

    public ItemMessage getItem(int index) {
        return (ItemMessage) items.get(index);
    }

    public List getItemsList() {
        return items;
    }

    public boolean hasName() {
        return (presenceBits & 1) != 0;
    }

    public String getName() {
        return name;
    }

    public boolean hasLabel() {
        return (presenceBits & 2) != 0;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public final Object dynamicMethod(int methodToInvoke) {
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;
            case 2:
                // The schema objects include the ItemMessage class as the element type of the
                // repeated item field.
                Object[] objects = {"", "", ItemMessage.class, "", "", "", FieldVerifier.INSTANCE};
                return new MessageSchemaInfo(defaultInstance, "", objects);
            case 3:
                return new SettingsMessage2();
            case 4:
                return new TitlePresenter(defaultInstance);
            case 5:
                return defaultInstance;
            case 1:
            default:
                throw null;
        }
    }

    public static TitlePresenter newBuilder() {
        return (TitlePresenter) defaultInstance.createBuilder();
    }

    public static TitlePresenter newBuilderFrom(SettingsMessage2 message) {
        MessageBuilder builder = defaultInstance.createBuilder();
        // Merges the given message's fields into a builder started from the default.
        builder.mergeFrom(message);
        return (TitlePresenter) builder;
    }
}
