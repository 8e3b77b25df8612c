package com.zalnolin.fmslib;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens file:///android_asset/... URIs from the app's assets and other file:// URIs from disk.
 */
public class FMSFile {

    private static final String ASSET_PREFIX = "/android_asset/";

    public static InputStream inputStreamForURL(Uri uri) throws IOException {
        String path = uri.getPath();
        if (path != null && path.startsWith(ASSET_PREFIX)) {
            return FMSApplication.getInstance().getAssets().open(path.substring(ASSET_PREFIX.length()));
        }
        return new FileInputStream(path);
    }
}
