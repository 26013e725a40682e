/*
 * Holds the remote-config provider and Play's AppUpdateInfo. When info is non-null it wins, and
 * playInfo is only read when info is null.
 */
package app.core;

import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * Decides whether an available update is offered now, from the remote-config update info or,
 * when there is none, from Play's update info.
 */
public final class UpdatePolicy {
    public final UpdateInfoProvider info;
    public final AppUpdateInfo playInfo;

    public UpdatePolicy(UpdateInfoProvider info, AppUpdateInfo playInfo) {
        this.info = info;
        this.playInfo = playInfo;
    }

    public int updatePriority() {
        return info != null ? info.getPriority() : playInfo.updatePriority();
    }

    /**
     * True when the update applies and a network is there to fetch it; an update below priority 4
     * is offered at most once a day. Records the time of the offer.
     */
    public boolean isReadyForPrompt() {
        // The values of AppUpdateType's FLEXIBLE (0) and IMMEDIATE (1). For example, priority 5
        // gives 1, which also skips the once-a-day limit below.
        int updateType = updatePriority() >= 4 ? 1 : 0;
        if (info == null) {
            // Without remote info, Play alone decides whether that type is allowed; no network,
            // day or time check is made and no time is recorded.
            return playInfo.isUpdateTypeAllowed(updateType);
        }
        if (info.getUpdateType() != 2 || !info.isNetworkAvailable(updateType)) {
            return false;
        }
        Integer days = info.getDaysSinceCheck();
        // Only a same-day repeat (0 whole days) blocks a flexible offer; -1 (never offered) and
        // null both pass.
        if (updateType == 0 && days != null && days == 0) {
            return false;
        }
        // Written only on the path that returns true, so refused offers leave the last offer time
        // unchanged.
        UpdatePreferences.getPreferences().edit().putLong("update_time", System.currentTimeMillis()).apply();
        return true;
    }
}
