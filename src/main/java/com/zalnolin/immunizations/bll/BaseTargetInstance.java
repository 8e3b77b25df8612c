/*
 * Holds one process-wide instance behind synchronized accessors, whose overridable methods supply
 * target-specific behaviour: opening a URL in WebActivity, the document cache path, an error
 * dialog and defaults that return empty strings, true, false or "release". When getInstance finds
 * no instance it creates an anonymous subclass that keeps every default. A later setTargetInstance
 * call replaces it for all following getInstance calls.
 */
package com.zalnolin.immunizations.bll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalnolin.fmslib.FMSApplication;
import com.zalnolin.fmslib.ui.FMSAlertAction;
import com.zalnolin.fmslib.ui.FMSAlertController;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.WebActivity;

/**
 * This is the base target instance from which all others will be derived.
 *
 */
public abstract class BaseTargetInstance {

    public static void createInstance() {
    }

    // SINGLETON
    protected static BaseTargetInstance targetInstance;

    public static synchronized BaseTargetInstance getInstance() {
        // Lazily creates a default-only instance so callers never receive null, even after
        // setTargetInstance(null).
        if (targetInstance == null) targetInstance = new BaseTargetInstance() {};
        return targetInstance;
    }

    public static synchronized void setTargetInstance(BaseTargetInstance _targetInstance) {
        targetInstance = _targetInstance;
    }

    // starts the web activity showing the given URL.
    public void startWebActivity(Context context, String urlToShow) {
        Intent webIntent = new Intent(context, WebActivity.class);
        webIntent.putExtra("urlToShow", urlToShow);
        context.startActivity(webIntent);
    }

    public void startPdfReaderActivity(Context context, String title, String url) {
    }

    public boolean isShowLibraryBtn() {
        return true;
    }

    public String getCacheFolder() {
        // Builds the path <filesDir>/Documents/Immunizations from the app's internal files
        // directory; getEncodedPath returns the percent-encoded form, so a character such as a
        // space appears escaped.
        return Uri.withAppendedPath(Uri.fromFile(FMSApplication.getInstance().getFilesDir()), "Documents/Immunizations").getEncodedPath();
    }

    /**
     * Method to return if a component needs to use a item background. This functionality is set to off (false) by default
     */
    public boolean isNeedToUseItemBG() {
        return false;
    }

    public String getBundleIdentifier(Context context) {
        return "";
    }

    public String getBrandName(Context context) {
        return "";
    }

    public String getBuildType() {
        return "release";
    }

    public String getComponentActiveUrl(Context context, String remoteFileName) {
        return "";
    }

    public void startErrorDialog(final Activity activity, final String errorTitle, final String errorMessage) {
        // Posts the work to the activity's UI thread, so this may be called from a background
        // thread; the dialog gets a single OK action in the cancel style with no handler passed.
        activity.runOnUiThread(() -> {
            FMSAlertController alertController = new FMSAlertController(activity, errorTitle, errorMessage, FMSAlertController.FMSAlertControllerStyle.FMSAlertControllerStyleAlert);
            FMSAlertAction okAction = new FMSAlertAction(
                    R.string.fms_ok,
                    FMSAlertAction.FMSAlertActionStyle.FMSAlertActionStyleCancel, null);
            alertController.addAction(okAction);
            alertController.show();
        });
    }

    public void exitComponent(final Context context) {
    }


}
