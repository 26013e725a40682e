/*
 * Runs one of four requests chosen by kind. Kinds 0, 1 and 2 look up a value, a setting or a flag
 * for the current owner id through the app settings, store the result in the shared
 * AtomicReference, and notify a thread waiting on it. notify sits in finally, so a waiter wakes
 * even if the lookup throws. Any other kind submits a DeferredTask to the service client and
 * passes the reference along.
 */
package app.core;

import j$.util.Objects;

import java.util.concurrent.atomic.AtomicReference;

public final class RequestRunnable implements Runnable {

	public final int kind;
	public final AtomicReference lock;
	public final ClientWrapper owner;

	public RequestRunnable(ClientWrapper owner, AtomicReference lock, int kind) {
		this.kind = kind;
		this.lock = lock;
		if (kind != 3) {
			Objects.requireNonNull(owner);
		}
		this.owner = owner;
	}

	private final void fetchSetting() {
		AtomicReference lock = this.lock;
		// Both set and notify run while holding the reference's monitor, as notify requires, so a
		// waiter must synchronize on the same AtomicReference.
		synchronized (lock) {
			try {
				AppContext app = (AppContext) owner.context;
				lock.set(app.settings.lookupSetting(app.getOwnerInfo().getOwnerId(), RequestKeys.settingKey));
			} finally {
				this.lock.notify();
			}
		}
	}

	private final void fetchFlag() {
		AtomicReference lock = this.lock;
		synchronized (lock) {
			try {
				AppContext app = (AppContext) owner.context;
				lock.set(app.settings.lookupFlag(app.getOwnerInfo().getOwnerId(), RequestKeys.flagKey));
			} finally {
				this.lock.notify();
			}
		}
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0: {
				AtomicReference lock = this.lock;
				synchronized (lock) {
					try {
						AppContext app = (AppContext) owner.context;
						lock.set(app.settings.lookupValue(app.getOwnerInfo().getOwnerId(), RequestKeys.valueKey));
					} finally {
						this.lock.notify();
					}
				}
				return;
			}
			case 1:
				fetchSetting();
				return;
			case 2:
				fetchFlag();
				return;
			default: {
				ServiceClient client = ((AppContext) owner.context).getServiceClient();
				ClientOptions options = ClientOptions.forType(ClientType.SGTM_CLIENT);
				AtomicReference lock = this.lock;
				client.verifyThread();
				client.verifyReady();
				RequestInfo info = client.createRequestInfo(false);
				client.submit(new DeferredTask(client, lock, info, options, 9, false));
				return;
			}
		}
	}
}
