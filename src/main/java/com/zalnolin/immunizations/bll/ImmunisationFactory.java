/*
 * Keeps per-component state read from the launching activity's intent extras (name, unique ID and
 * base URL) and derives a cache folder under the target's cache path. Its methods load header,
 * icon and background images from that base URL and scale them to the screen. They also map JSON
 * data kinds to local cache names and remote names, and pass telemetry to the analytics manager,
 * tagged with the component ID when one is set. The singleton is built from the first context
 * given to getInstance; later calls only refresh the shared display metrics. innitVisualViewHead
 * stores the header height that initAppletsIcons uses.
 */
package com.zalnolin.immunizations.bll;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalnolin.fmslib.FMSFile;
import com.zalnolin.fmslib.analytics.FMSAnalyticsManager;
import com.zalnolin.immunizations.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImmunisationFactory {
    private static ImmunisationFactory instance;
    private File componetnCachFolder;
    private Uri componentURL;
    private String componntName;
    private String componentUniqueID = "";
    /**
     * Shared by all callers and replaced on every getInstance call; initAppletsIcons reads it, so
     * getInstance must have run with an activity first.
     */
    static DisplayMetrics displaymetrics;
    /**
     * Header view height in pixels; stays 0 until innitVisualViewHead runs.
     */
    private static int head_height;

    private ImmunisationFactory(Context context) {
        // The context must be an Activity whose intent carries the componentName, UniqueID and
        // componentURL string extras.
        componntName = ((Activity) context).getIntent().getExtras().getString("componentName");
        componentUniqueID = ((Activity) context).getIntent().getExtras().getString("UniqueID");
        // The folder is <target cache folder>/<componentName>, created along with any missing
        // parent folders.
        componetnCachFolder = new File(BaseTargetInstance.getInstance().getCacheFolder(), componntName);

        if (!componetnCachFolder.exists()) {
            componetnCachFolder.mkdirs();
        }
        componentURL = Uri.parse(((Activity) context).getIntent().getExtras().getString("componentURL"));

    }


    /**
     * Only the first context's extras build the instance; a later context with different extras
     * still gets the first component's data.
     */
    public static ImmunisationFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ImmunisationFactory(context);

        }
        displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        return instance;
    }

    public String getComponentID(){
        return this.componentUniqueID;
    }

    public void addTelemetryLog(Context context, TelemetryItem item) {
        Log.i("addTelemetryLog event", item.getEvent()+" "+getComponentID());
        Log.i("addTelemetryLog details", item.getDetails().toString());


        // A null or empty ID uses the overload without a component ID.
        if (getComponentID() == null || getComponentID().isEmpty()) {
            FMSAnalyticsManager.addEntry(item.getEvent(), item.getDetails());
        } else {
            FMSAnalyticsManager.addEntry(item.getEvent(), getComponentID(), item.getDetails());
        }
    }

    /**
     * getFileName gives the local cache name and getUrl the remote name. They differ for Profile
     * (profile.json vs profiles.json) and for Schedule, which reaches the default branches
     * (vaccine-model.json vs immunization-schedules.json).
     */
    public enum JsonFileName {
        Profile, Info, Schedule, ConditionsAdult, ConditionsChild;

        public String getFileName() {
            switch (this) {
                case ConditionsAdult:
                    return "adult-conditions.json";
                case ConditionsChild:
                    return "child-conditions.json";
                case Profile:
                    return "profile.json";
                case Info:
                    return "info.json";
                default:
                    return "vaccine-model.json";
            }
        }

        public String getUrl() {
            switch (this) {
                case ConditionsAdult:
                    return "adult-conditions.json";
                case ConditionsChild:
                    return "child-conditions.json";
                case Profile:
                    return "profiles.json";
                case Info:
                    return "info.json";
                default:
                    return "immunization-schedules.json";
            }
        }
    }

    /**
     * For example, Info gives <componentCacheFolder>/info.json; the file does not need to exist
     * yet.
     */
    public String getChachJsonFilePath(JsonFileName fileName) {

        File jsonFile = new File(componetnCachFolder, fileName.getFileName());
        return jsonFile.getAbsolutePath();
    }

    /**
     * Decodes with the caller's options, so outWidth and outHeight are filled for makereSize.
     * Returns null if opening or decoding throws, or if closing the stream fails.
     */
    public Bitmap decodedeHeaderImage(Context context, BitmapFactory.Options options) {

        String imageFileName;

        final int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageFileName = "immune_header_land.png";
        } else {
            imageFileName = "immune_header.png";
        }

        Uri imageHeaderURL = Uri.withAppendedPath(componentURL, imageFileName);

        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = FMSFile.inputStreamForURL(imageHeaderURL);
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            bitmap = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // a failed close counts as a failed decode
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }


    public void innitVisualViewHead(Activity activity) {
        ImageView imageVieW = activity.findViewById(R.id.HeaderImage);

        final Display display = activity.getWindowManager().getDefaultDisplay();

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        Bitmap bmpImmHead = decodedeHeaderImage(activity, bmOptions);
        if (bmpImmHead != null) {
            imageVieW.setImageBitmap(bmpImmHead);
            // Sizes the layout params from the dimensions the decode wrote into bmOptions.
            makereSize(display, bmOptions, imageVieW.getLayoutParams());
            imageVieW.requestLayout();
            imageVieW.invalidate();
        }

        // Read right after requestLayout, so this is the height from the last completed layout
        // pass, or 0 if the view has not been laid out yet.
        head_height = imageVieW.getHeight();
    }

    /**
     * Returns the options, whose out fields hold the decoded icon size, or stay unset if opening
     * failed.
     */
    public BitmapFactory.Options initAppletsIcons(ImageButton button, int iconIndex) {

        BitmapFactory.Options options = new BitmapFactory.Options();


        String iconPath = "imm_" + iconIndex + ".png";
        Uri iconUri = Uri.withAppendedPath(componentURL, iconPath);

        InputStream in = null;

        try {
            in = FMSFile.inputStreamForURL(iconUri);

            Bitmap btnBitmap = BitmapFactory.decodeStream(in, null, options);

            // icons share the height left below the header, three rows
            float heightLeft = (displaymetrics.heightPixels - head_height - 50 * displaymetrics.density) / 3;


            // Keeps the aspect ratio. heightLeft is truncated first, so a 200x100 bitmap with
            // heightLeft 430 gets 200 * 430 / 100 = 860.
            int btnWidth = btnBitmap.getWidth() * (int) heightLeft / btnBitmap.getHeight();
            try {
                button.setImageBitmap(Bitmap.createScaledBitmap(btnBitmap, btnWidth, (int) heightLeft, true));
            } catch (OutOfMemoryError error) {
                System.gc();
            }
        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    //do nothing    
                }
            }
        }


        return options;
    }


    public void setItemBg(ViewGroup itemView) {


        // Without item backgrounds the view is only made visible; the tiled-background path below
        // never changes visibility.
        if (!BaseTargetInstance.getInstance().isNeedToUseItemBG()) {
            itemView.setVisibility(View.VISIBLE);
            return;
        }


        String bgFileName = "imm_item_bg.png";
        Uri bgUri = Uri.withAppendedPath(componentURL, bgFileName);

        InputStream in = null;

        try {
            in = FMSFile.inputStreamForURL(bgUri);

            Bitmap bgBitmap = BitmapFactory.decodeStream(in);

            BitmapDrawable bitmapDrawable = new BitmapDrawable(bgBitmap);
            // Repeats the image in both directions so it fills the whole view.
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            itemView.setBackgroundDrawable(bitmapDrawable);


        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    //do nothing    
                }
            }
        }


    }


    public void innitVisualViewBody(Activity activity) {
    }


    /**
     * Scales to the display width and keeps the aspect ratio. For a 1080x540 image on a 720-wide
     * display, ratio = 1.5, so the size becomes 720x360. Equal widths keep the natural size.
     */
    public void makereSize(Display display, BitmapFactory.Options bmOptions, ViewGroup.LayoutParams params) {

        if (display.getWidth() != bmOptions.outWidth) {
            float ratio = bmOptions.outWidth / ((float) display.getWidth());
            params.width = display.getWidth();
            params.height = (int) (bmOptions.outHeight / ratio);

        } else {
            params.width = bmOptions.outWidth;
            params.height = bmOptions.outHeight;

        }


    }


    public File getComponetnCachFolder() {
        return componetnCachFolder;
    }

    public Uri getComponentURL() {
        return componentURL;
    }

}
