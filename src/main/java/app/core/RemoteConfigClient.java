/*
 * Client for remote configuration values held across several ConfigCache instances. getInstance
 * takes it from the RemoteConfigComponent registered in SessionDataStore. evaluateBoolean reads a
 * key through the ConfigValueStore, testing the store's defaultsCache and then its activeCache
 * against the store's true and false patterns. setDeveloperMode updates settings while holding the
 * ApiSpec lock. toMapList converts a JSON array of flat objects into string maps.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigClient {

    public final ConfigContext config;
    public final ConfigFetcher fetcher;
    public final Executor executor;
    public final ConfigCache defaultsCache;
    public final ConfigCache activeCache;
    public final ConfigCache fetchedCache;
    public final ConfigSettings settings;
    public final Throwable2 installations;
    public final ConfigValueStore valueStore;
    public final ApiSpec lock;
    public final ListenerRegistry listeners;

    public RemoteConfigClient(ConfigContext context, ConfigFetcher configFetcher,
                              Executor executor,
                              ConfigCache configCache, ConfigCache configCache2,
                              ConfigCache configCache3, ConfigSettings configSettings,
                              ConfigValueStore configValueStore,
                              ListenerRegistry boolExperimentPoller,
                              ApiSpec reentrantLock, Throwable2 partialObserver) {
        this.config = context;
        this.fetcher = configFetcher;
        this.executor = executor;
        this.defaultsCache = configCache;
        this.activeCache = configCache2;
        this.fetchedCache = configCache3;
        this.settings = configSettings;
        this.valueStore = configValueStore;
        this.listeners = boolExperimentPoller;
        this.lock = reentrantLock;
        this.installations = partialObserver;
    }

    /**
     * Get the default instance of this class.
     *
     * @return the default instance.
     */
    public static RemoteConfigClient getInstance() {
        // initialize is called on every lookup, before the component is fetched.
        SessionDataStore builder = SessionDataStore.getInstance();
        builder.initialize();
        RemoteConfigComponent component = (RemoteConfigComponent)builder.components.get(
                RemoteConfigComponent.class);
        return component.getRemoteConfig();
    }

    /**
     * Each array element must be a JSON object, otherwise getJSONObject throws JSONException and
     * the whole conversion aborts. For example, [{"a":"1"},{"b":"2"}] gives two maps, {a=1} and
     * {b=2}, and an empty array gives an empty list.
     */
    public static ArrayList<Map<String, String>> toMapList(JSONArray json) throws JSONException {
        ArrayList<Map<String, String>> mapList = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            Map<String, String> map = new HashMap<>();
            JSONObject jsonMap = json.getJSONObject(i);
            Iterator<String> iterator = jsonMap.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonMap.getString(key);
                map.put(key, value);
            }
            mapList.add(map);
        }
        return mapList;
    }

    /**
     * Returns true or false only when a cached value matches TRUE_PATTERN or FALSE_PATTERN. A
     * missing key, or values matching neither pattern in both caches, yields false. For example,
     * "maybe" in defaultsCache and "true" in activeCache falls through to the second cache and
     * returns true.
     */
    public final boolean evaluateBoolean(String key) {
        Pattern falsePattern = ConfigValueStore.FALSE_PATTERN;
        Pattern truePattern = ConfigValueStore.TRUE_PATTERN;
        ConfigValueStore valueStore = this.valueStore;
        ConfigCache cache;
        cache = valueStore.defaultsCache;
        String value;
        value = ConfigValueStore.readCachedValue(cache, key);
        if (value != null) {
            if (truePattern.matcher(value).matches()) {
                Map<String,  String> values;
                values = cache.getValues();
                // Only a match in the store's defaultsCache passes the key and that cache's full
                // value map to storeValues. A match in activeCache returns without storing
                // anything.
                valueStore.storeValues(key, values);
                return true;
            } else if (falsePattern.matcher(value).matches()) {
                Map<String,  String> values;
                values = cache.getValues();
                valueStore.storeValues(key, values);
                return false;
            }
        }
        cache = valueStore.activeCache;
        value = ConfigValueStore.readCachedValue(cache, key);
        if (value != null) {
            if (truePattern.matcher(value).matches()) {
                return true;
            }
            if (falsePattern.matcher(value).matches()) {
                return false;
            }
        }
        return false;
    }

    /**
     * Set the developer mode.
     *
     * @param developerMode true to enable developer mode.
     */
    public final void setDeveloperMode(final boolean developerMode) {
        ApiSpec lock = this.lock;
        synchronized (lock) {
            // The lock object's builder is cast and changed inside the same synchronized block, so
            // concurrent calls are applied one at a time.
            SettingsBuilder builder = (SettingsBuilder)lock.builder;
            builder.setDeveloperModeEnabled(developerMode);
            // Turning developer mode off also clears the lock object's cache, while turning it on
            // leaves the cache untouched.
            if (!developerMode) {
                lock.clearCache();
            }
        }
    }

}
