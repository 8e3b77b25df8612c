package com.zalnolin.fmslib.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the library's analytics service, which is not rebuilt here: it sends nothing and
 * only records each entry in the log under the tag "FMSAnalyticsManager".
 */
public class FMSAnalyticsManager {

    private static final String TAG = "FMSAnalyticsManager";

    public static void addEntry(String event, Map<String, String> details) {
        Log.i(TAG, event + " " + details);
    }

    public static void addEntry(String event, String componentId, Map<String, String> details) {
        Log.i(TAG, event + " " + componentId + " " + details);
    }
}
