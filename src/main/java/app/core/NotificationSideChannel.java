/*
 * Binder interface that exposes a descriptor name, built by turning each '$' into '.'.
 */
package app.core;

import android.os.IInterface;

public interface NotificationSideChannel extends IInterface {
   String notificationSideChannelName = "android$support$v4$app$INotificationSideChannel".replace('$', '.');
}
