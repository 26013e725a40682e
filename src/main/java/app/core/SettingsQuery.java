/*
 * Carries the app and OS identity sent with a crash-reporting settings request, as plain public
 * fields that the caller fills in. The installation id is not held as a field; it comes from
 * idProvider.
 */
package app.core;

/**
 * What a crash-reporting settings request sends about the app and the device.
 */
public final class SettingsQuery {
    public String appId;
    public String deviceModel;
    public String osBuildVersion;
    public String osDisplayVersion;
    public String buildVersion;
    public String displayVersion;
    public int source;
    public String instanceId;
    public IdProvider idProvider;

    /** Gives the installation ids of the app. */
    public interface IdProvider {
        InstallIds fetchIds();
    }

    public static final class InstallIds {
        public final String installId;

        public InstallIds(String installId) {
            this.installId = installId;
        }
    }
}
