/*
 * Runs one of three deferred result deliveries chosen by kind. Kind 0 hands a result to a
 * ResultRegistry callback by request index, kind 1 turns an IntentSender failure into a result
 * Intent, and any other kind forwards payload to a ResultHolder's sink. target and payload are
 * cast according to kind, so a mismatched pair fails with ClassCastException when run.
 */
package app.core;

import android.content.Intent;
import android.content.IntentSender;

import java.io.Serializable;

public final class DispatchTask implements Runnable {
    public final Object target;
    public final Object payload;
    public final int index;
    public final int kind;

    public DispatchTask(int index, int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ResultRegistry registry = (ResultRegistry) target;
                Serializable result = (Serializable) ((CameraUiBridge) payload).owner;
                // The index is mapped to a registered key; an index with no key makes this task do
                // nothing.
                String key = (String) registry.keys.get(index);
                if (key != null) {
                    CallbackPair pair = (CallbackPair) registry.callbacks.get(key);
                    ResultCallback callback = pair != null ? pair.primary : null;
                    // With no primary callback yet, the result is parked in pendingResults and the
                    // key leaves pendingKeys, so it can be picked up once a callback registers.
                    if (callback == null) {
                        registry.pendingKeys.remove(key);
                        registry.pendingResults.put(key, result);
                    } else {
                        ResultCallback callback2 = pair.primary;
                        // Delivery happens only if the key was still awaiting a result; remove
                        // returning true makes it happen at most once per pending entry.
                        if (registry.pendingCallbacks.remove(key)) {
                            callback2.deliver(result);
                        }
                    }
                }
                break;
            }
            case 1: {
                ResultRegistry registry = (ResultRegistry) target;
                IntentSender.SendIntentException e = (IntentSender.SendIntentException) payload;
                Intent intent = new Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", e);
                // The exception reaches the registry as result code 0 with an Intent that carries
                // it as an extra.
                registry.dispatchResult(index, 0, intent);
                break;
            }
            default:
                ((ResultSink) ((ResultHolder) target).callback).onResult(index, payload);
                break;
        }
    }
}
