package app.core;

/**
 * Lite message holding an int, two strings and a nested message. Its one default instance is
 * created and registered when the class loads. newMessage returns, by ordinal, the values that the
 * message runtime requests.
 */
public final class SettingEntry extends LiteMessage {
    private static final SettingEntry DEFAULT_INSTANCE;
    // Field names are looked up reflectively by the message schema
    private int zzb;
    private String zzd = "";
    private NestedMessage zzf;
    private String zze = "";

    static {
        SettingEntry self_ = new SettingEntry();
        DEFAULT_INSTANCE = self_;
        LiteMessage.registerDefaultInstance(SettingEntry.class, self_);
    }

    @Override
    public final Object newMessage(int ordinal) {
        // Shifted by one, so ordinal 1 returns byte 1 and ordinals 3 to 6 return the info, a new
        // instance, a builder and the default. Ordinal 2 and any other value reach default, where
        // throw null raises a NullPointerException.
        switch (ordinal - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
            case 3:
                return new SettingEntry();
            case 4:
                return new LiteBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
