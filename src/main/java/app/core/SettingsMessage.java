/*
 * Lite message with three enum-valued integer fields whose getters turn stored numbers into values
 * from 1 upward, falling back to 1. A single default instance is created and registered in the
 * static initializer. dispatchMethod hands out that instance, new instances, a builder or schema
 * info depending on the requested code.
 */
package app.core;

public final class SettingsMessage extends LiteMessage {
    private static final SettingsMessage DEFAULT_INSTANCE;
    private int bitField0;
    private int type;
    private int mode;
    private int level;

    @Override
    public final Object dispatchMethod(int what) {
        // The requested code is shifted down by one, so codes 1, 3, 4, 5 and 6 are handled. Any
        // other code reaches throw null, which raises NullPointerException.
        switch (what - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 2:
                Object[] objects = {"", "", SettingsEnumVerifiers.typeVerifier, "", SettingsEnumVerifiers.modeVerifier, "", SettingsEnumVerifiers.levelVerifier};
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new SettingsMessage();
            case 4:
                return new SettingsMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                break;
        }
        throw null;
    }

    static {
        SettingsMessage settingsMessage = new SettingsMessage();
        DEFAULT_INSTANCE = settingsMessage;
        LiteMessage.registerDefaultInstance(SettingsMessage.class, settingsMessage);
    }


    public final int getMode() {
        int a = ProtoEnums.modeFromNumber(this.mode);
        // A result of 0 from modeFromNumber is reported as 1.
        return a == 0 ? 1 : a;
    }

    /**
     * Maps stored 0 to 1, 1 to 2 and 2 to 3. Any other value becomes 0 and then 1 through the
     * fallback; for example, stored 7 gives 1.
     */
    public final int getType() {
        int i = this.type;
        int i2 = 1;
        if (i == 0) {
            return i2;
        }
        if (i == 1) {
            i2 = 2;
        } else if (i != 2) {
            i2 = 0;
        } else {
            i2 = 3;
        }
        return i2 == 0 ? 1 : i2;
    }

    /**
     * Same mapping as getType, applied to level.
     */
    public final int getLevel() {
        int i = this.level;
        int i2 = 1;
        if (i == 0) {
            return i2;
        }
        if (i == 1) {
            i2 = 2;
        } else if (i != 2) {
            i2 = 0;
        } else {
            i2 = 3;
        }
        return i2 == 0 ? 1 : i2;
    }

}
