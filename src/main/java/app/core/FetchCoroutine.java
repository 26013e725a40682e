/*
 * A two-argument suspend lambda over a FetchState, whose variant field selects one of two bodies.
 * invoke builds a fresh instance through create, which stores the state as input and the
 * continuation as completion, then runs invokeSuspend at once. Variant 0 returns a copy of the
 * state carrying owner.valueProvider's current value. Any other variant checks the stored values
 * against owner.registry and normalizes them. When a refresh is due or the values are stale, it
 * also maps and saves a new config and marks the registry initialized.
 */
package app.core;

import java.util.ArrayList;
import java.util.Map;

public final class FetchCoroutine extends ArityLambda
    implements TwoArgFunction {

    /**
     * The FetchState passed to invoke; only create sets it, on the new instance.
     */
    public Object input;
    public final int variant;
    public final FetchController owner;

    public FetchCoroutine(final FetchController owner, final Builder completion, final int variant) {
        super(2, completion);
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final Object invoke(final Object value, final Object continuation) {
        // Both arms are the same; the variant reaches the body through create instead.
        final int i = this.variant;
        final FetchState fetchState = (FetchState) value;
        final Builder builder = (Builder) continuation;
        switch (i) {
            case 0:
                return ((FetchCoroutine) this.create(fetchState, builder)).invokeSuspend(UnitValue.INSTANCE);
            default:
                return ((FetchCoroutine) this.create(fetchState, builder)).invokeSuspend(UnitValue.INSTANCE);
        }
    }

    @Override
    public final Builder create(final Object value, final Builder builder) {
        // Any variant other than 0 yields a variant-1 instance that shares this owner.
        switch (this.variant) {
            case 0: {
                final FetchCoroutine coroutine = new FetchCoroutine(this.owner, builder, 0);
                coroutine.input = value;
                return coroutine;
            }

            default: {
                final FetchCoroutine coroutine = new FetchCoroutine(this.owner, builder, 1);
                coroutine.input = value;
                return coroutine;
            }
        }
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        switch (this.variant) {
            case 0: {
                // A failed result is rethrown before the state is read.
                Checks.rethrowFailure(result);
                return FetchState.copy((FetchState) this.input, null, this.owner.valueProvider.get(), null, 5);
            }

            default: {
                Checks.rethrowFailure(result);
                FetchState state = (FetchState) this.input;
                final FetchController owner = this.owner;
                final boolean refresh = owner.shouldRefresh(state);
                final KeyRegistry registry = owner.registry;
                Map values = state.values;
                // stale is true when no stored value matches the registry's current entries
                boolean stale;
                check: {
                    // An initialized registry skips the scan and treats the values as current; a
                    // null map is always stale.
                    if (values != null) {
                        stale = false;
                        if (!registry.initialized) {
                            // Each registry entry is paired with the stored value under its key,
                            // and entries without one are dropped. For the current key, both the
                            // version and registry.currentValue must match; for other keys, only
                            // the version. Example: entries A v2 and B v1, stored A at version 2,
                            // current key B: A matches on version alone, so stale stays false.
                            final ArrayList entries = CollectionUtil.toList(registry.entries);
                            final ArrayList pairs = new ArrayList<>();
                            for (int size = entries.size(), i = 0; i < size; ++i) {
                                final KeyEntry entry = (KeyEntry) entries.get(i);
                                final StoredValue stored = (StoredValue) values.get(entry.key);
                                final ValuePair pair;
                                if (stored != null) {
                                    pair = new ValuePair(entry, stored);
                                } else {
                                    pair = null;
                                }
                                if (pair != null) {
                                    pairs.add(pair);
                                }
                            }
                            if (!pairs.isEmpty()) {
                                for (int size = pairs.size(), n = 0; n < size; ++n) {
                                    final ValuePair pair = (ValuePair) pairs.get(n);
                                    final KeyEntry entry = (KeyEntry) pair.first;
                                    final StoredValue stored = (StoredValue) pair.second;
                                    final String currentKey = registry.currentKey();
                                    final String key = entry.key;
                                    final int version = entry.version;
                                    if (EqualityUtil.areEqual(currentKey, key)
                                            ? version == stored.version && EqualityUtil.areEqual((String) registry.currentValue.getValue(), stored.value)
                                            : version == stored.version) {
                                        break check;
                                    }
                                }
                            }
                            stale = true;
                        }
                    } else {
                        stale = true;
                    }
                }
                final boolean normalize = owner.shouldNormalize(state);
                if (stale) {
                    // Stale values are replaced by the registry's normalization of an empty map,
                    // and the old config is dropped below.
                    values = registry.normalize(EmptyMapHolder.EMPTY);
                } else if (normalize) {
                    values = registry.normalize(values);
                }
                final FetchConfig config = stale ? null : state.config;
                // Without refresh or staleness the old config is kept, and the state changes only
                // when normalize is set.
                if (!refresh && !stale) {
                    if (normalize) {
                        state = FetchState.copy(state, null, null, registry.normalize(values), 3);
                    }
                } else {
                    // The mapped config is saved by a ConfigSaveTask launched in the store's
                    // context scope. Setting initialized makes later calls skip the matching scan,
                    // and the new state pairs the new config with the chosen values.
                    final FetchConfig newConfig = owner.configMapper.map(config);
                    final ConfigStore store = (ConfigStore) owner.store;
                    Coroutines.launch(Scopes.of(store.context), null, null, new ConfigSaveTask(store, newConfig, null), 3);
                    registry.initialized = true;
                    state = new FetchState(newConfig, null, values);
                }
                return state;
            }
        }
    }
}
