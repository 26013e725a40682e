/*
 * Two lookup tables keyed by the same Integer codes -1, -2 and -100. messages gives advice text
 * for a code, and getCodes gives its symbolic name.
 */
package app.core;

import java.util.HashMap;

public abstract class ReviewErrorMessages {
    public static final HashMap messages;

    public static final HashMap getCodes;

    static {
        HashMap messages2 = new HashMap();
        Integer key = Integer.valueOf(-1);
        messages2.put(key, "The Play Store app is either not installed or not the official version.");
        Integer key2 = Integer.valueOf(-2);
        messages2.put(key2, "Call first requestReviewFlow to get the ReviewInfo.");
        Integer key3 = Integer.valueOf(-100);
        messages2.put(key3, "Retry with an exponential backoff. Consider filing a bug if fails consistently.");
        messages = messages2;
        HashMap codes2 = new HashMap();
        // Reuses the key objects from the first map, so both maps cover exactly the same three
        // codes.
        codes2.put(key, "PLAY_STORE_NOT_FOUND");
        codes2.put(key2, "INVALID_REQUEST");
        codes2.put(key3, "INTERNAL_ERROR");
        getCodes = codes2;
    }

}
