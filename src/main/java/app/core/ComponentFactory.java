/*
 * Builds one of two components from a dependency container, chosen by kind. Kind 0 assembles a
 * heartbeat controller from the context, a session store key, a set, a provider and the executor
 * looked up under the stored qualified key. Any other kind delegates to the remote config
 * registrar with that same key.
 */
package app.core;

import android.content.Context;

import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

import java.util.concurrent.Executor;

public final class ComponentFactory implements InstanceFactory {
    public final int kind;
    public final QualifiedKey executorKey;

    public ComponentFactory(QualifiedKey executorKey, int kind) {
        this.kind = kind;
        this.executorKey = executorKey;
    }

    @Override
    public final Object create(DependencyContainer container) {
        switch (this.kind) {
            case 0:
                return new HeartBeatController(
                        (Context) container.get(Context.class),
                        ((SessionDataStore) container.get(SessionDataStore.class)).getKey(),
                        container.setOf(ClockHolder.class),
                        container.getProvider(UserAgentSource.class),
                        (Executor) container.getQualified(executorKey));
            default:
                return RemoteConfigRegistrar.a(executorKey, container);
        }
    }
}
