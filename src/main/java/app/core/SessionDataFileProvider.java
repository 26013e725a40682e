/*
 * A provider that builds a data store file under the context and prepares it with DataStoreFiles
 * before returning it. Variant 0 selects the session configs file, and any other value selects the
 * session data file.
 */
package app.core;

import android.content.Context;

import java.io.File;

public final class SessionDataFileProvider implements Provider
{
    public final int variant;
    public final Context context;

    public SessionDataFileProvider(Context context, int variant) {
        this.variant = variant;
        this.context = context;
    }

    @Override
    public final Object create() {
        File file;
        if (variant != 0) {
            file = Utils.dataStoreFile(context, "firebaseSessions/sessionDataStore.data");
            DataStoreFiles.prepare(file);
            return file;
        } else {
            file = Utils.dataStoreFile(context, "firebaseSessions/sessionConfigsDataStore.data");
            DataStoreFiles.prepare(file);
            return file;
        }
    }
}
