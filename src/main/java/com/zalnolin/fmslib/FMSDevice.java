package com.zalnolin.fmslib;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.util.TypedValue;

/**
 * Tells the device class from the configuration's smallest width: under 600dp a phone, from 600dp
 * a tablet, narrow below 720dp and wide from it.
 */
public class FMSDevice {

    public enum DeviceClass {
        DeviceClassPhone,
        DeviceClassTablet
    }

    private static int smallestWidthDp() {
        return FMSApplication.getInstance().getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static DeviceClass deviceClass() {
        return smallestWidthDp() >= 600 ? DeviceClass.DeviceClassTablet : DeviceClass.DeviceClassPhone;
    }

    public static boolean isTablet() {
        return deviceClass() == DeviceClass.DeviceClassTablet;
    }

    public static boolean isWideTablet() {
        return smallestWidthDp() >= 720;
    }

    public static boolean isNarrowTablet() {
        return isTablet() && !isWideTablet();
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getSubscriptionId() {
        return SubscriptionManager.getDefaultSubscriptionId();
    }
}
