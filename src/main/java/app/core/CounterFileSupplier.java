/*
 * Supplies one of two files under a coordinator's directory, chosen by kind. Kind 0 prepares a
 * counter file, truncates it and maps it through native calls, then returns a SharedCounter that
 * wraps the mapped address. Any other kind prepares the lock file and returns the File itself.
 * Both paths join the directory path and the file name by plain concatenation, so the names need a
 * leading separator to land inside the directory.
 */
package app.core;

import android.os.ParcelFileDescriptor;

import androidx.datastore.core.NativeSharedCounter;

import java.io.File;
import java.io.IOException;

public final class CounterFileSupplier extends LambdaBase implements Provider {
    public final ProcessCoordinator coordinator;
    public final int kind;

    public CounterFileSupplier(ProcessCoordinator coordinator, int kind) {
        super(0);
        this.kind = kind;
        this.coordinator = coordinator;
    }

    @Override
    public final Object call() {
        try {
            switch (this.kind) {
                case 0:
                    // The library must be loaded before the native counter calls below, and
                    // repeated loads in one process are ignored by the runtime.
                    System.loadLibrary("datastore_shared_counter");
                    ProcessCoordinator coordinator = this.coordinator;
                    String str = coordinator.counterFileName;
                    File file = new File(coordinator.directory.getAbsolutePath() + str);
                    ProcessCoordinator.prepareFile(coordinator, file);
                    ParcelFileDescriptor descriptor = null;
                    SharedCounter counter;
                    try {
                        // read-write, created if missing
                        descriptor = ParcelFileDescriptor.open(file, 939524096);
                        int fd = descriptor.getFd();
                        NativeSharedCounter nativeCounter = SharedCounter.NATIVE;
                        if (nativeCounter.nativeTruncateFile(fd) != 0) {
                            throw new IOException("Failed to truncate counter file");
                        }
                        long address = nativeCounter.nativeCreateSharedCounter(fd);
                        // Only a negative address counts as a failed mapping, and zero or positive
                        // values are wrapped as the counter.
                        if (address < 0L) {
                            throw new IOException("Failed to mmap counter file");
                        }
                        counter = new SharedCounter(address);
                    } catch (Throwable e) {
                        // The descriptor is closed before any failure is rethrown, and the success
                        // path closes it after building the counter, so neither path leaves it
                        // open.
                        if (descriptor != null) {
                            descriptor.close();
                        }
                        throw e;
                    }
                    descriptor.close();
                    return counter;
                default:
                    ProcessCoordinator coordinator2 = this.coordinator;
                    String str2 = coordinator2.lockFileName;
                    File file2 = new File(coordinator2.directory.getAbsolutePath() + str2);
                    ProcessCoordinator.prepareFile(coordinator2, file2);
                    return file2;
            }
        } catch (Throwable t) {
            // Any throwable, including a checked IOException, leaves call() unwrapped through the
            // generic rethrow below.
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
