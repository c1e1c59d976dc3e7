/* Stand-in for Firebase Remote Config, which is not served here. The console's values are a
 * setting of this machine: fetch() reads them from the JVM's system properties (for example
 * -DKEY_PREF_SHOW_OPTION_PRO=true), activating makes them what getBoolean returns, and a key
 * never set reads false. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private Properties fetched;
    private Properties active = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public static FirebaseRemoteConfig getInstance(FirebaseApp app) {
        return getInstance();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        fetched = (Properties) System.getProperties().clone();
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        fetch(0);
        active = fetched;
        return Tasks.forResult(true);
    }

    public synchronized boolean getBoolean(String key) {
        return Boolean.parseBoolean(active.getProperty(key));
    }
}
