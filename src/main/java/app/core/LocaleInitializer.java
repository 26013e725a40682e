/*
 * Runnable whose mode picks one of three jobs. On API 33 and later, mode 0 copies the stored app
 * locales into the platform locale service once, using the enabled state of the
 * AppLocalesMetadataHolderService component as the marker that this is done, and then sets
 * AppLocaleManager.localesInitialized. Mode 1 starts a new mode-2 instance on a single background
 * thread. Any other mode registers a ReadCallback with ProtoEnums.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LocaleInitializer implements Runnable {
    public final int mode;
    public final Context context;

    public LocaleInitializer(
            Context context,
            int mode
    ) {
        this.mode = mode;
        this.context = context;
    }

    public final void run() {
        LocaleListHolder appLocales;

        switch (mode) {
            case 0:
                Context context = this.context;
                if (
                        Build.VERSION.SDK_INT >= 33
                ) {
                    ComponentName componentName = new ComponentName(
                            context,
                            "androidx.appcompat.app.AppLocalesMetadataHolderService"
                    );
                    // 1 is COMPONENT_ENABLED_STATE_ENABLED. The component is enabled at the end of
                    // this block, so later runs skip the whole transfer.
                    if (
                            context.getPackageManager().getComponentEnabledSetting(componentName) != 1
                    ) {
                        int sdk = Build.VERSION.SDK_INT;
                        Object localeManager = null;
                        if (sdk >= 33) {
                            // The first live delegate, reached through its WeakReference, that
                            // still has a context supplies the "locale" system service. Cleared
                            // references and delegates without a context are passed over, and if
                            // none is found, LocaleListHolder.EMPTY is used.
                            DelegateSet activeDelegates = AppLocaleManager.activeDelegates;
                            activeDelegates.getClass();
                            DelegateIterator iterator = new DelegateIterator(activeDelegates);
                            while (iterator.hasNext()) {
                                AppLocaleManager delegate = (AppLocaleManager) ((WeakReference) iterator.next()).get();
                                if (delegate != null) {
                                    AppLocaleDelegate impl = (AppLocaleDelegate) delegate;
                                    if (impl.context != null) {
                                        localeManager = impl.context.getSystemService("locale");
                                        break;
                                    }
                                }
                            }
                            if (localeManager != null) {
                                LocaleList systemLocales = LocaleManagerApi.getSystemLocales(localeManager);
                                LocaleListWrapper wrapper = new LocaleListWrapper(systemLocales);
                                appLocales = new LocaleListHolder(wrapper);
                            } else {
                                appLocales = LocaleListHolder.EMPTY;
                            }
                        } else {
                            appLocales = AppLocaleManager.appLocales;
                            if (appLocales == null) {
                                appLocales = LocaleListHolder.EMPTY;
                            }
                        }
                        // Stored tags are written only when the service's list is empty, so
                        // locales already present are not overwritten. If the service can't be
                        // obtained here, the write is skipped but the component is still enabled
                        // below.
                        if (appLocales.list.isEmpty()) {
                            String localeTags = Utils.getAppLocale(context);
                            Object localeManager2 = context.getSystemService("locale");
                            if (localeManager2 != null) {
                                LocaleManagerApi.setSystemLocales(
                                        localeManager2,
                                        LocaleConverter.convert(localeTags)
                                );
                            }
                        }
                        // State 1 enables the component, and flag 1 is DONT_KILL_APP, so the app
                        // keeps running after the change.
                        context.getPackageManager().setComponentEnabledSetting(
                                componentName,
                                1,
                                1
                        );
                    }
                }
                // Set on every mode-0 run, including below API 33 and when the transfer was
                // already done.
                AppLocaleManager.localesInitialized = true;
                return;
            case 1:
                // Core size 0 with a maximum of 1 gives one worker thread, which ends after the
                // task because no core thread is kept. The same context is handed to the mode-2
                // instance.
                new ThreadPoolExecutor(
                        0,
                        1,
                        0L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue()
                ).execute(new LocaleInitializer(this.context, 2));
                break;
            default:
                ReadCallback listener = new ReadCallback(1);
                AudioSink sink = ProtoEnums.sink;
                ProtoEnums.register(
                        this.context,
                        listener,
                        sink,
                        false
                );
                break;
        }
    }
}
