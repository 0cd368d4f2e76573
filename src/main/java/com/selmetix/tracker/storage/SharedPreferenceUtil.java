package com.selmetix.tracker.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences, read statically once a screen has handed in its Context.
 */
public class SharedPreferenceUtil {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
