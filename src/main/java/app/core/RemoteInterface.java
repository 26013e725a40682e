package app.core;

import android.os.IInterface;

/**
 * Minimal remote interface.
 */
public interface RemoteInterface extends IInterface {
}
