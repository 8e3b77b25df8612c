/*
 * Sets global AQuery request and bitmap cache limits at startup, has the subclass run
 * createTargetInstance before the parent application's own onCreate, and empties the bitmap cache
 * when memory runs low.
 */
package com.zalnolin.immunizations.bll;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalnolin.fmslib.FMSApplication;

/**
 * Base application: configures the AQuery network and bitmap cache limits and creates the target instance.
 */
public abstract class BaseApplication extends FMSApplication {

    @Override
    public void onCreate() {
        AjaxCallback.setNetworkLimit(3);
        BitmapAjaxCallback.setIconCacheLimit(40);
        BitmapAjaxCallback.setCacheLimit(40);
        // 400 * 400 allows 160000 pixels per bitmap under the normal limit.
        BitmapAjaxCallback.setPixelLimit(400 * 400);
        BitmapAjaxCallback.setMaxPixelLimit(2000000);
        // Runs before super.onCreate(), so whatever the subclass sets up here is in place before
        // the parent's startup code runs.
        this.createTargetInstance();
        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BitmapAjaxCallback.clearCache();
    }

    public abstract void createTargetInstance();

}
