/*
 * Declares four accessors: a ClipData, a ContentInfo and two ints.
 */
package app.core;

import android.content.ClipData;
import android.view.ContentInfo;

public interface wr {
    ClipData a();

    int b();

    ContentInfo c();

    int e();
}
