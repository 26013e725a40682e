/*
 * Holds a list of Item messages for the message runtime and shares one registered default
 * instance. The static block registers that instance when the class loads, and dynamicMethod
 * returns the pieces the runtime asks for.
 */
package app.core;

import java.util.List;

public final class ItemList extends LiteMessage {
    private static final ItemList DEFAULT_INSTANCE = new ItemList();
    private LiteList items = ArrayLiteList.EMPTY;

    static {
        LiteMessage.registerDefault(ItemList.class, DEFAULT_INSTANCE);
    }

    public static ItemList getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Answers the message runtime's requests, selected by index.
    @Override
    public final Object dynamicMethod(int methodId) {
        // Ids 1, 3, 4, 5 and 6 return a byte 1, the field layout, a new list, a builder and the
        // default instance. Any other id reaches throw null, which raises NullPointerException.
        switch (methodId - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", Item.class});
            case 3:
                return new ItemList();
            case 4:
                return new LiteBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }

    public final List getItemsList() {
        return items;
    }

    public final int getItemsCount() {
        return items.size();
    }
}
