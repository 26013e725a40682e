/*
 * Declares two methods that each return wt1, so calls can chain and may throw IOException.
 */
package app.core;

import java.io.IOException;

public interface wt1 {
    wt1 c(String value) throws IOException;

    wt1 d(boolean value) throws IOException;
}
