/*
 * One accessor each for settings, account, the getNavigator value, the Android Context and the
 * repository.
 */
package app.core;

import android.content.Context;

public interface AppComponentProvider {
    AppSettings getSettings();
    AccountInfo getAccount();
    g91 getNavigator();
    Context getContext();
    DataRepository getRepository();
}
