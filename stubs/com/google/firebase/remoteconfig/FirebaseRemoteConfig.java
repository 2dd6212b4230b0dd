// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here): only
// the members app/experiment calls. Its backend is the content-server stand-in: fetch() reads the
// {key: value} object at v1/remoteconfig under the app's base URL, activate() makes it active;
// tasks are the real play-services-tasks ones.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import flipboard.service.Repository;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> activeValues = new ConcurrentHashMap<>();
    private volatile Map<String, String> fetchedValues;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Fetches the remote values off the main thread; the task fails when the server can't answer. */
    public Task<Void> fetch() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Every call asks the server again; the library throttles fetches with a minimum fetch
        // interval, twelve hours by default, and answers from its cache within it.
        new Thread(() -> {
            try {
                JSONObject json = new JSONObject(Repository.Companion.http("GET", Repository.Companion.url("v1/remoteconfig", Collections.emptyMap()), null));
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, json.getString(key));
                }
                fetchedValues = values;
                source.setResult(null);
            } catch (Exception e) {
                source.setException(e);
            }
        }).start();
        return source.getTask();
    }

    /** Makes the last fetched values active; true when that changed the active values. */
    public Task<Boolean> activate() {
        Map<String, String> fetched = fetchedValues;
        // Fetched values equal to the active ones give false here; the library gives true for any
        // newly fetched set that has not been activated, equal or not.
        boolean changed = fetched != null && !fetched.equals(activeValues);
        if (changed) {
            activeValues.clear();
            activeValues.putAll(fetched);
        }
        return Tasks.forResult(changed);
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : activeValues.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** The active value, or "" for a key that has none. */
    public String getString(String key) {
        // This stub has no in-app defaults, so an unset key always gets the fallback below; the
        // library checks defaults set with setDefaultsAsync first.
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }
}
