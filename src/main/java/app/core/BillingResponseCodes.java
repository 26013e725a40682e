/*
 * Maps billing response codes to readable messages and builds BillingResult objects that pair a
 * code with its message. The table is filled once when the class loads. Lookups never return null,
 * because unknown codes fall back to the entry for -2040.
 */
package app.core;

import com.android.billingclient.api.BillingResult;

import java.util.HashMap;

public abstract class BillingResponseCodes {
    /**
     * Several codes share the same text. The map is a public HashMap, so any later write to it
     * changes what every lookup returns.
     */
    public static final HashMap<Integer, String> MESSAGES;

    static {
        HashMap<Integer, String> messageMap = new HashMap<>();
        messageMap.put(-3, "Service response timed out.");
        messageMap.put(-2, "Feature not supported.");
        messageMap.put(-1, "Service disconnected.");
        messageMap.put(0, "OK.");
        messageMap.put(1, "Canceled by user.");
        messageMap.put(2, "Service unavailable.");
        messageMap.put(3, "Billing unavailable.");
        messageMap.put(4, "Item unavailable.");
        messageMap.put(5, "Internal error.");
        messageMap.put(6, "Billing service error.");
        messageMap.put(7, "Item already owned.");
        messageMap.put(8, "Item not owned.");
        messageMap.put(12, "Network error.");
        messageMap.put(-2040, "Unknown error.");
        messageMap.put(-2045, "Invalid response.");
        messageMap.put(-2044, "Invalid response.");
        messageMap.put(-2043, "Billing unavailable.");
        messageMap.put(-2042, "Billing unavailable.");
        messageMap.put(-2041, "Billing not supported on this device.");
        messageMap.put(-2046, "Billing not supported on this device.");
        messageMap.put(-2047, "Billing not supported on this device.");
        MESSAGES = messageMap;
    }

    /**
     * The result keeps the caller's code even when the message falls back, so 9 gives code 9 with
     * "Unknown error.".
     */
    public static BillingResult createResult(int i) {
        BillingResult.Builder newBuilder = BillingResult.newBuilder();
        newBuilder.setResponseCode(i);
        newBuilder.setDebugMessage(getMessage(i));
        return newBuilder.build();
    }

    public static String getMessage(int i) {
        Integer valueOf = Integer.valueOf(i);
        HashMap<Integer, String> messageMap = MESSAGES;
        // The key is checked with containsKey, and a code missing from the table takes the -2040
        // text instead.
        if (messageMap.containsKey(valueOf)) {
            return messageMap.get(valueOf);
        }
        return messageMap.get(-2040);
    }
}
