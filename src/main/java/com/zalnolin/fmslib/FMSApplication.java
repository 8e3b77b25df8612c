package com.zalnolin.fmslib;

import android.app.Application;

import org.json.JSONObject;

/**
 * Base application of the library: keeps the running instance for the static helpers and lets the
 * app register its local broadcast receivers at start.
 */
public abstract class FMSApplication extends Application {

    public static final String APP_LOG_TAG = "FMS";

    private static FMSApplication instance;

    public static FMSApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerLocalBroadcastReceivers();
    }

    public String getAppId() {
        return getPackageName();
    }

    public abstract void registerLocalBroadcastReceivers();

    public abstract String getNotificationsListURL();

    public abstract JSONObject getAdditionalTelemetryInformation();

    public abstract String getApplicationFLAVOR();

    public abstract String getGitCommit();

    public abstract String getBuildType();

    public abstract JSONObject getPushNotificationAppData();
}
