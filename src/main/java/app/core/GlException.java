/*
 * A runtime exception for GL and billing failures. An int with a string is formatted as a glError
 * message using GLU's text. An int alone, or a BillingResult, yields the billing message. The
 * remaining constructors pass straight through to RuntimeException.
 */
package app.core;

import android.opengl.GLU;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;

import java.util.Map;

public class GlException extends RuntimeException {
    public GlException(int i) {
        // An integer code goes through the BillingResult path, not the glError message format.
        this(buildError(i));
    }

    /**
     * The debug message is set to BillingResponseCodes.getMessage(i), so messageOf ends up
     * returning that lookup either way.
     */
    private static BillingResult buildError(int i) {
        String message = BillingResponseCodes.getMessage(i);
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.setResponseCode(i);
        builder.setDebugMessage(message);
        return builder.build();
    }

    public GlException(int i, String str) {
        super(buildMessage(i, str));
    }

    /**
     * For i = 1282 and str "draw" this gives "draw: glError 0x502: " followed by GLU's text for
     * 1282; with a null str the prefix and colon are dropped.
     */
    private static String buildMessage(int i, String str) {
        String gluErrorString = GLU.gluErrorString(i);
        String hexString = Integer.toHexString(i);
        if (str != null) {
            return str + ": glError 0x" + hexString + ": " + gluErrorString;
        }
        return "glError 0x" + hexString + ": " + gluErrorString;
    }

    public GlException() {
    }

    public GlException(String str) {
        super(str);
    }

    public GlException(String str, Throwable th) {
        super(str, th);
    }

    public GlException(Throwable th) {
        super(th);
    }

    public GlException(BillingResult result) {
        super(messageOf(result));
    }

    private static String messageOf(BillingResult result) {
        Map messages = BillingResponseCodes.MESSAGES;
        // A non-empty debug message wins; an empty or null one falls back to the message for the
        // response code.
        if (!TextUtils.isEmpty(result.getDebugMessage())) {
            return result.getDebugMessage();
        }
        return BillingResponseCodes.getMessage(result.getResponseCode());
    }
}
