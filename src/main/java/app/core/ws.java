/*
 * Builds the static list a once, at class load, from an iterator over a single new q3. A Throwable
 * while making that iterator is rethrown as ServiceConfigurationError.
 */
package app.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public abstract class ws {
    public static final List a;

    static {
        Iterator iterator;
        try {
            iterator = Arrays.asList(new q3[]{new q3()}).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
        zi0.j(iterator, "<this>");
        a = cc1.W(new bq(new ec1(iterator)));
    }
}
