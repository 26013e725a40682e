/*
 * Holds a tagged logger and a raw set of listeners, so adding the same listener twice keeps a
 * single entry.
 */
package app.core;

import java.util.HashSet;
import java.util.Set;

/**
 * The in-app update install-state listeners that ActionReceiver kind 4 hands each install-state
 * broadcast to.
 */
public final class InstallListenerRegistry {
    public final PlayLogger logger = new PlayLogger("ListenerRegistry");
    public final Set listeners = new HashSet();
}
