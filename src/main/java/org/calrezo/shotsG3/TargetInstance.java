/*
 * Supplies this build's settings to BaseTargetInstance. The brand name and bundle id come from
 * string resources, and the item background and library button are turned off. PDF reading and
 * component exit do nothing.
 */
package org.calrezo.shotsG3;

import android.content.Context;
import android.net.Uri;

import com.zalnolin.immunizations.bll.BaseTargetInstance;

public class TargetInstance extends BaseTargetInstance {

    @Override
    public String getBrandName(Context context) {
        return context.getString(R.string.Brand_Name);
    }
    @Override
    public String getBuildType() {
        return  "release";
    }
    @Override
    public boolean isNeedToUseItemBG() {
        return false;
    }
    @Override
    public boolean isShowLibraryBtn() {
        return false;
    }
    @Override
    public void startPdfReaderActivity(Context context, String bookTitle, String livePdfURL) {

    }
    @Override
    public void exitComponent(Context context) {
    }
    @Override
    public String getComponentActiveUrl(Context context, String remoteFileName) {
        // Takes the server base URL from resources and adds remoteFileName as one more path
        // segment; appendPath encodes the name, so a slash inside it is escaped instead of adding
        // a level.
        Uri.Builder builder = Uri.parse(context.getString(R.string.server_json_base_url)).buildUpon();
        builder.appendPath(remoteFileName);
        return builder.build().toString();
    }
    @Override
    public String getBundleIdentifier(Context context) {
        return context.getString(R.string.fms_appid);
    }

}
