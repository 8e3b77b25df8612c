/*
 * Reads and writes booleans in a named private SharedPreferences file of the running
 * FMSApplication, looking the file up again on each call. A missing key reads as false, so
 * preferenceExists is what tells "unset" from "false".
 */
package com.zalnolin.fmslib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named shared preferences of the running application.
 */
public class FMSPreferences {

    public static final String DEFAULT_PREFERENCES_NAME = "fms_preferences";

    private static SharedPreferences preferences(String name) {
        return FMSApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean preferenceExists(String name, String key) {
        return preferences(name).contains(key);
    }

    public static boolean preferenceBoolean(String name, String key) {
        return preferences(name).getBoolean(key, false);
    }

    public static void setPreferenceBoolean(String name, String key, boolean value) {
        // apply writes to disk in the background; reads in the same process see the new value at
        // once.
        preferences(name).edit().putBoolean(key, value).apply();
    }
}
