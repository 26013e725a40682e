/*
 * Message class with a name, a kind code, an item list and an enabled flag, whose presence bits
 * live in bitField. The static block makes a single default instance and registers it with
 * BaseMessage. dispatchMethod returns that instance, fresh messages, builders or message info
 * according to a request code.
 */
package app.core;

public final class SessionOptions extends BaseMessage {
    private static final SessionOptions DEFAULT_INSTANCE;
    /**
     * Presence bits: 1 marks primary, 2 marks version, 4 marks flag.
     */
    private int bitField;
    private int kind;
    private String name = "";
    private ItemList items = ProtoLists.EMPTY_LIST;
    private boolean enabled;

    static {
        SessionOptions generatedMessageLite = new SessionOptions();
        DEFAULT_INSTANCE = generatedMessageLite;
        BaseMessage.registerDefault(SessionOptions.class, generatedMessageLite);
    }

    public static SessionOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dispatchMethod(int methodToInvoke) {
        // Codes are shifted down by one: 1 answers byte 1, 3 gives message info, 4 a new message,
        // 5 a builder and 6 the default instance.
        int i = methodToInvoke - 1;
        if (i == 0) {
            return Byte.valueOf((byte) 1);
        }
        if (i == 2) {
            Object[] objects = {"", "", FieldInfoHolder.FIELD_INFO, "", "", ""};
            return new MessageInfoData(DEFAULT_INSTANCE, "", objects);
        }
        if (i == 3) {
            return new SessionOptions();
        }
        if (i != 4) {
            if (i != 5) {
                throw null;
            }
            return DEFAULT_INSTANCE;
        }
        return new ProtoBuilder(DEFAULT_INSTANCE);
    }

    public final boolean hasPrimary() {
        return (this.bitField & 1) != 0;
    }

    public final boolean hasVersion() {
        return (this.bitField & 2) != 0;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean hasFlag() {
        return (this.bitField & 4) != 0;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final ItemList getItems() {
        return this.items;
    }

    public final int getItemsCount() {
        return this.items.size();
    }

    public final int getKind() {
        // Maps stored values 0 to 6 onto 1 to 7; any other stored value, such as 9, yields 1, so
        // the result is never 0.
        int i = this.kind;
        int i2 = 0;
        switch (i) {
            case 0:
                i2 = 1;
                break;
            case 1:
                i2 = 2;
                break;
            case 2:
                i2 = 3;
                break;
            case 3:
                i2 = 4;
                break;
            case 4:
                i2 = 5;
                break;
            case 5:
                i2 = 6;
                break;
            case 6:
                i2 = 7;
                break;
        }
        return i2 == 0 ? 1 : i2;
    }
}
