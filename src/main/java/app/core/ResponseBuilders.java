/*
 * Static helpers that turn exceptions and results into compact values, each returning null instead
 * of throwing when anything fails.
 */
package app.core;

public abstract class ResponseBuilders {
    public static final int DEFAULT_INT;

    static {
        DEFAULT_INT = 0;
    }

    /**
     * Builds SimpleName:message, where a null message leaves an empty tail, then cuts the result
     * to 40 characters. An IllegalStateException with message "bad" yields
     * "IllegalStateException:bad". Null input, or any Throwable along the way, gives null.
     */
    public static String describeException(Exception e) {
        if (e == null) return null;
        try {
            String message = e.getMessage();
            String tag = e.getClass().getSimpleName() + ":" + (message == null ? "" : message);
            if (tag.length() > 40) tag = tag.substring(0, 40);
            return tag;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Fills an inner StatusDetails builder with code, message and type, places it in the outer
     * StatusEvent builder, sets typeCode and builds. copyOnWrite is called before each direct
     * write to a builder's instance. Any Exception, including the one raised by a null info,
     * returns null.
     */
    public static StatusEvent buildMessage(int type, int typeCode, StatusResult info) {
        try {
            SetFieldTask bLevel = StatusEvent.newBuilder();
            StatusDetailsBuilder aLevel = StatusDetails.newBuilder();
            int code = info.code;
            aLevel.copyOnWrite();
            StatusDetails.setCode((StatusDetails) aLevel.instance, code);
            String message = info.message;
            aLevel.copyOnWrite();
            StatusDetails.setMessage((StatusDetails) aLevel.instance, message);
            aLevel.setType(type);
            bLevel.setField(aLevel);
            bLevel.copyOnWrite();
            StatusEvent.setTypeCode((StatusEvent) bLevel.instance, typeCode);
            return (StatusEvent) bLevel.build();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Follows the same copyOnWrite-then-set pattern with a single count field, and also returns
     * null on failure.
     */
    public static CountEvent buildCountMessage(int count) {
        try {
            BaseInterceptor aLevel = CountEvent.newBuilder();
            aLevel.copyOnWrite();
            CountEvent.setCount((CountEvent) aLevel.instance, count);
            return (CountEvent) aLevel.build();
        } catch (Exception e) {
            return null;
        }
    }
}
