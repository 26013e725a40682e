/*
 * Runnable that hands one item to the RemoteService held by a SessionConnection: a user property,
 * an event or a conditional user property. run picks the branch by type and reads helper.service.
 * With no service it logs an error and drops the item. Otherwise it sends the callback, or null
 * when omitPayload is set, together with event, then calls recordActivity.
 */
package app.core;

import j$.util.Objects;

public final class EventTask implements Runnable {
    public final SessionConnection helper;
    public final TaskResult event;
    public final boolean omitPayload;
    public final BaseParcel callback;
    // 0: user property, 1: event, otherwise: conditional user property
    public final int type;

    /**
     * Fixes type at 2, so run always takes the conditional-user-property branch. A null helper is
     * rejected here at construction.
     */
    public EventTask(SessionConnection helper, TaskResult event, boolean omitPayload, ConditionalUserProperty callback) {
        this.type = 2;
        this.event = event;
        this.omitPayload = omitPayload;
        this.callback = callback;
        this.helper = Objects.requireNonNull(helper);
    }

    @Override public final void run() {
        SessionConnection helper = this.helper;
        switch (type) {
            case 0: {
                RemoteService service = helper.service;
                if (service == null) {
                    AppLogger logger = ((AppContext) helper.context).logger;
                    AppContext.ensureInitialized(logger);
                    logger.error.log("Discarding data. Failed to set user property");
                } else {
                    // callback is cast to the type this branch expects. A mismatched callback
                    // throws ClassCastException unless omitPayload skips the cast.
                    helper.sendUserProperty(service, omitPayload ? null : (UserProperty) callback, event);
                    helper.recordActivity();
                }
                return;
            }
            case 1: {
                RemoteService service = helper.service;
                if (service == null) {
                    AppLogger logger = ((AppContext) helper.context).logger;
                    AppContext.ensureInitialized(logger);
                    logger.error.log("Discarding data. Failed to send event to service");
                } else {
                    helper.sendEvent(service, omitPayload ? null : (EventData) callback, event);
                    helper.recordActivity();
                }
                return;
            }
            default: {
                RemoteService service = helper.service;
                if (service == null) {
                    AppLogger logger = ((AppContext) helper.context).logger;
                    AppContext.ensureInitialized(logger);
                    logger.error.log("Discarding data. Failed to send conditional user property to service");
                } else {
                    helper.sendConditionalUserProperty(service, omitPayload ? null : (ConditionalUserProperty) callback, event);
                    helper.recordActivity();
                }
                return;
            }
        }
    }

    /**
     * type 0 and 1 select the user-property and event branches, and any other value selects the
     * conditional one. callback must match that choice unless omitPayload is true. helper is
     * stored without a null check.
     */
    public EventTask(SessionConnection helper, TaskResult event, boolean omitPayload, BaseParcel callback, int type) {
        this.type = type;
        this.event = event;
        this.omitPayload = omitPayload;
        this.callback = callback;
        this.helper = helper;
    }
}
