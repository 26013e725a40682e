/*
 * Static table of default preference values keyed by preference name, filled once when the class
 * loads.
 */
package app.core;

import java.util.HashMap;

public abstract class PreferenceDefaults {

    /**
     * Public and mutable, so a change made by any caller alters the defaults seen everywhere.
     */
    public static final HashMap<String,Object> defaults = new HashMap<>(25); 

    static {
        defaults.put("key_defaults_set", Boolean.TRUE);
        defaults.put("key_app_updates", "[]");
        defaults.put("key_remap_stop_motion", Boolean.FALSE);

        defaults.put("key_disable_crashlytics_opt_in", Boolean.FALSE);
        defaults.put("key_disable_fa_opt_in", Boolean.FALSE);
        defaults.put("key_enable_crashlytics_opt_out", Boolean.TRUE);
        defaults.put("key_enable_fa_opt_out", Boolean.TRUE);
    }
}
