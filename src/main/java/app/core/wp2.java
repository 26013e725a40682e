/*
 * Creates two static jj2 values at class load from one ft2 factory, each by calling o with a key
 * string and true.
 */
package app.core;

public final class wp2 implements up2 {
    public static final jj2 a;
    public static final jj2 b;

    static {
        ft2 factory = new ft2(hj2.a(), true, true);
        a = factory.o("measurement.set_default_event_parameters_propagate_clear.client.dev", true);
        b = factory.o("measurement.set_default_event_parameters_propagate_clear.service", true);
    }
}
