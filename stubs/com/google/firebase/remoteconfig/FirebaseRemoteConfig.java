// Stand-in for Firebase Remote Config: no config server exists, so values come from the defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings;
    private Map<String, Object> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults = new HashMap<>(defaults);
    }

    // There is no config server to fetch from, so the fetch always fails.
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>(new IllegalStateException("No config server: remote config cannot be fetched"));
    }

    // Activates fetched values; nothing is ever fetched, so there is nothing to activate.
    public boolean activateFetched() {
        return false;
    }

    // The default's text, or "" when the key has no default.
    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    // True only when the default's text is "true"; a missing key is false.
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
