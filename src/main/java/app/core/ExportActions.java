/*
 * Two entry points to one export, differing only in whether notifications are used.
 */
package app.core;

/**
 * A host that exports: NotifyPermissionFragment calls it once the notification permission is
 * settled, with notifications when granted and without them when denied.
 */
public interface ExportActions {
    void startExportWithNotification();

    void startExport();
}
