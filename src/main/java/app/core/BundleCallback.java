/*
 * Single-method interface for handing an Android Bundle to a listener.
 */
package app.core;

import android.os.Bundle;

public interface BundleCallback {
    void onBundleReady(Bundle bundle);
}
