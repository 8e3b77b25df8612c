/*
 * Sets up the app-level BaseApplication subclass. On create it runs the base setup and then calls
 * FMSDevice.getSubscriptionId. It installs a TargetInstance as the shared target instance. It
 * builds the notifications registration URL from the webservice protocol and hostname plus this
 * app's id.
 */
package org.calrezo.shotsG3;

import android.net.Uri;

import com.zalnolin.fmslib.FMSDevice;
import com.zalnolin.fmslib.net.webservice.FMSWebservice;
import com.zalnolin.immunizations.bll.BaseApplication;
import com.zalnolin.immunizations.bll.BaseTargetInstance;

import org.json.JSONObject;

public class Application extends BaseApplication {
    @Override
    public void onCreate() {
        // The base setup runs before the subscription id lookup.
        super.onCreate();
        FMSDevice.getSubscriptionId();
    }
    @Override
    public void registerLocalBroadcastReceivers() {
    }
    @Override
    public void createTargetInstance() {
        BaseTargetInstance.setTargetInstance(new TargetInstance());
    }
    @Override
    public String getNotificationsListURL() {
        return getNotificationsBaseURL().buildUpon().appendPath("register").build().toString();
    }

    private Uri getNotificationsBaseURL() {
        return new Uri.Builder()
                .scheme(FMSWebservice.FMSWebserviceProtocol())
                .authority(FMSWebservice.FMSWebserviceHostname())
                .appendPath("notifications").appendPath(getAppId()).appendPath("1").build();
    }
    @Override
    public JSONObject getAdditionalTelemetryInformation() {
        return null;
    }
    @Override
    public  String getApplicationFLAVOR() { return "production"; }
    @Override
    public  String getGitCommit() { return "f657142"; }
    @Override
    public String getBuildType() { return "release"; }
    @Override
    public JSONObject getPushNotificationAppData() {
        return null;
    }
}
