/*
 * Fetches consent configuration for a list of publisher ids off the main thread, then applies
 * consent on the main thread. doInBackground builds a query from the ids and the ConsentManager's
 * consent info, adds a debug geography parameter only on emulators or listed test devices, and
 * performs an HTTP GET. A 200 response body goes to ConsentManager.saveResponse. The outcome
 * travels as a ConsentResult message and success flag to onPostExecute, which on success records
 * EEA status and request time in preferences and may clear a stored crash-reporting choice. Both
 * outcomes end with applyConsent on the GservicesLoader held in callback.first.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class ConsentConfigFetchTask extends AsyncTask<Void, Void, ConsentResult> {
    public final String PUB_VENDORS_URL = "https://adservice.google.com/getconfig/pubvendors";
    /**
     * Joined with commas into the pubs parameter and passed again to saveResponse with the
     * response; an empty list gives an empty pubs value.
     */
    public final List publisherIds;
    public final ConsentManager consentManager;
    /**
     * As cast in onPostExecute, first holds a GservicesLoader and second an ApiSpec whose first is
     * a Context and whose second is SharedPreferences.
     */
    public final ApiSpec callback;

    public ConsentConfigFetchTask(ConsentManager consentManager, List publisherIds, ApiSpec callback) {
        this.callback = callback;
        this.publisherIds = publisherIds;
        this.consentManager = consentManager;
    }

    /**
     * Reads to the end in 1024-byte chunks and closes the stream in every case. A read failure is
     * logged and yields null rather than partial text, while a close failure is only logged.
     */
    public static String readStream(InputStream inputStream) {
        byte[] buffer = new byte[1024];
        int bytesRead;
        StringBuilder contents = new StringBuilder();
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        try {
            while ((bytesRead = bufferedInputStream.read(buffer)) != -1) {
                contents.append(new String(buffer, 0, bytesRead));
            }
        } catch (IOException iOException) {
            Log.e("ConsentInformation", iOException.getLocalizedMessage());
            contents = null;
        } finally {
            try {
                bufferedInputStream.close();
            } catch (IOException iOException) {
                Log.e("ConsentInformation", iOException.getLocalizedMessage());
            }
        }
        if (contents != null) {
            return contents.toString();
        }
        return null;
    }

    @Override
    public final ConsentResult doInBackground(Void ... params) {
        ConsentResult result;
        String commaSeperatedPublisherIds = TextUtils.join(",", publisherIds);

        ConsentInfo consentInfo = consentManager.getConsentInfo();
        Uri.Builder url = Uri.parse(PUB_VENDORS_URL).buildUpon()
            .appendQueryParameter("pubs", commaSeperatedPublisherIds)
            .appendQueryParameter("", "2")
            .appendQueryParameter("plat", consentInfo.getPlatform())
            .appendQueryParameter("", consentInfo.getVersion());

        // debug_geo is added only for an emulator or a device whose hashed id is in testDevices,
        // and only when debugGeography is not 1.
        if (ConsentManager.isEmulator()
                || ((ArrayList) consentManager.testDevices).contains((String) consentManager.hashedDeviceId)) {
            if (consentManager.debugGeography != 1) {
                url.appendQueryParameter("debug_geo", Integer.valueOf(EnumCodes.geoCode(consentManager.debugGeography)).toString());
            }
        }

        try {
            HttpURLConnection urlConnection = (HttpURLConnection)new URL(url.build().toString()).openConnection();
            // Only status 200 counts as success; any other status becomes a failure carrying the
            // server's response message.
            if (urlConnection.getResponseCode() == 200) {
                String consentResponse = readStream(urlConnection.getInputStream());
                urlConnection.disconnect();
                // The response is saved before the result is marked successful, so a failure
                // inside saveResponse lands in the catch below instead.
                ConsentManager.saveResponse(consentManager, consentResponse, publisherIds);
                result = new ConsentResult("Consent update successful.", true);
            }
            else {
                result = new ConsentResult(urlConnection.getResponseMessage(), false);
            }
        }
        catch (Exception e) {
            result = new ConsentResult(e.getLocalizedMessage(), false);
        }
        return result;
    }

    @Override
    public final void onPostExecute(ConsentResult consentResult) {
        if (consentResult.success) {
            ApiSpec second = callback;
            ConsentManager consentManager = this.consentManager;
            ConsentState consentState;
            // The consent state is read while holding the manager's monitor.
            synchronized (consentManager) {
                consentState = consentManager.getConsentInfo().getConsentState();
            }

            ApiSpec apiSpec = (ApiSpec)second.second;
            // The EEA flag comes from the manager obtained for the callback's Context, not from
            // this.consentManager.
            boolean isInEeaOrUnknown = ConsentManager.forContext((Context)apiSpec.first).getConsentInfo().isInEeaOrUnknown();
            consentState.toString();

            // The flag and the current time are written together; apply commits them
            // asynchronously.
            long currentTimeMillis = System.currentTimeMillis();
            ((SharedPreferences)apiSpec.second).edit()
                .putBoolean("is_request_in_eea_or_unknown", isInEeaOrUnknown)
                .putLong("mobile_ads.request_time", currentTimeMillis).apply();

            GservicesLoader gservicesLoader = (GservicesLoader)second.first;
            consentState.toString();

            // The crash-reporting choice is touched only when listenerState's preferences already
            // hold the flag, the new flag differs from gservicesLoader.registered, and the new
            // flag is false. Even then, only a stored false choice is removed with its time; a
            // stored true choice stays.
            if (((SharedPreferences)((ApiSpec)gservicesLoader.listenerState).second)
                .contains("is_request_in_eea_or_unknown") && isInEeaOrUnknown != gservicesLoader.registered) {
                if (!isInEeaOrUnknown) {
                    PrefsStore crashReporting = CrashReportingPrefs.instance;
                    if (((SharedPreferences)crashReporting.prefs).contains("consent.crash_reporting.choice")) {
                        if (!((SharedPreferences)crashReporting.prefs).getBoolean("consent.crash_reporting.choice", false)) {
                            ((SharedPreferences)crashReporting.prefs).edit()
                                .remove("consent.crash_reporting.choice")
                                .remove("consent.crash_reporting.time").apply();
                        }
                    }
                }
            }

            // applyConsent runs on both success and failure, so the loader proceeds whether or not
            // the fetch worked.
            gservicesLoader.applyConsent();
        }
        else {
            ((GservicesLoader)callback.first).applyConsent();
        }
    }
}
