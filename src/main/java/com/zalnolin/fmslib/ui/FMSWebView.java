package com.zalnolin.fmslib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The library's web view, usable in layouts.
 */
public class FMSWebView extends WebView {

    public FMSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
