/*
 * Main menu screen of an immunisation app. Each time it resumes, it shows a progress dialog and
 * runs a background task that requests five JSON data sets in turn, stores any that changed, and
 * then fills up to eight grid tiles with module titles and click handlers. A click sends each
 * module to a dialog fragment or to another activity, depending on its type. Separately, onStart
 * and configuration changes size the grid container from the screen metrics, and one second later
 * size every tile to a 165:115 width-to-height ratio. The worker thread hands results to the UI
 * thread through handlerpostback and the needToResetInstance flag.
 */
package com.zalnolin.immunizations.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zalnolin.fmslib.FMSDate;
import com.zalnolin.fmslib.FMSDevice;
import com.zalnolin.fmslib.net.FMSRestClient;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.bll.BaseTargetInstance;
import com.zalnolin.immunizations.bll.ImmunisationFactory;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.bll.TelemetryItem;
import com.zalnolin.immunizations.fragments.ListChooseDialogFragment;
import com.zalnolin.immunizations.fragments.ScheduleCombinationListFragment;
import com.zalnolin.immunizations.model.module.ByConditionModule;
import com.zalnolin.immunizations.model.module.ByProfileModule;
import com.zalnolin.immunizations.model.module.ByTypeModule;
import com.zalnolin.immunizations.model.module.ChildCatchupScheduleModule;
import com.zalnolin.immunizations.model.module.CombinationScheduleModule;
import com.zalnolin.immunizations.model.module.ImmunizationGridSection;
import com.zalnolin.immunizations.model.module.ImmunizationModule;
import com.zalnolin.immunizations.model.module.ImmunizationScheduleModule;
import com.zalnolin.immunizations.model.module.InformationModule;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Immunisation extends PoppedActivity {

    /**
     * Created on the thread that builds the activity, the UI thread, so runnables posted from the
     * worker thread run where views can be touched.
     */
    Handler handlerpostback = new Handler();
    /**
     * Created in onCreate, shown by getImmunisation and onPreExecute, and dismissed by whichever
     * finishing path runs first; each path checks isShowing before dismissing.
     */
    private ProgressDialog dialogprogress = null;

    /**
     * Raw display pixels, read only by initDeviceMetrics in onCreate;
     * editLayoutAccordingToConfiguration compares the two to pick portrait or landscape sizing.
     */
    private int deviceHeight;
    private int deviceWidth;
    /**
     * Set from the current configuration in onCreate; the delayed sizing runnable can only switch
     * it to true, never back to false.
     */
    private boolean isLand=false;
    int containerWidth;
    int containerHeight;
    /**
     * Eight title views in grid-slot order, so index i here matches module index i in
     * buildComponentsGrid.
     */
    private ArrayList<TextView> chapterTitleViews;
    /**
     * Set on the worker thread by saveResponse when a downloaded JSON replaced the cached one;
     * onPostExecute resets the manager once and clears it.
     */
    private boolean needToResetInstance = false;
    /**
     * Set to true on the UI thread when a data request returns a non-successful response.
     */
    private boolean anErrorWasOccured = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.immunisation_main);
        setTitle(R.string.app_title);

        ImmunisationFactory.getInstance(this);

        // Requested before any layout work, so phones are already locked to portrait when the grid
        // is sized.
        set_orientation_according_to_screen();

        initBottomBar();
        // Must run before onStart, because editLayoutAccordingToConfiguration reads deviceWidth
        // and deviceHeight.
        initDeviceMetrics();

        ImmunisationFactory.getInstance(this).innitVisualViewHead(this);
        ImmunisationFactory.getInstance(this).innitVisualViewBody(this);
        chapterTitleViews = new ArrayList<>();
        chapterTitleViews.add(findViewById(R.id.chapter_title_0));
        chapterTitleViews.add(findViewById(R.id.chapter_title_1));
        chapterTitleViews.add(findViewById(R.id.chapter_title_2));
        chapterTitleViews.add(findViewById(R.id.chapter_title_3));
        chapterTitleViews.add(findViewById(R.id.chapter_title_4));
        chapterTitleViews.add(findViewById(R.id.chapter_title_5));
        chapterTitleViews.add(findViewById(R.id.chapter_title_6));
        chapterTitleViews.add(findViewById(R.id.chapter_title_7));
        // The dialog cannot be cancelled by back or touch; the key listener consumes only the
        // first, non-repeated press of the search key and lets every other key through.
        dialogprogress = new ProgressDialog(this);
        dialogprogress.setCancelable(false);
        dialogprogress.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if((keyCode ==  KeyEvent.KEYCODE_SEARCH) && event.getRepeatCount() == 0)
                {

                    return true; // Pretend we processed it
                }
                return false; // Any other keys are still processed as normal
            }
        });

        // Initial orientation flag, later read by the delayed tile-sizing code.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        { isLand = true; }
        else
        { isLand = false; }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is re-checked on every resume, including returns from the split and table
        // activities started with request code 1.
        getImmunisation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The grid is re-sized on every start, so tiles follow the current metrics after the
        // activity returns to the foreground.
        editLayoutAccordingToConfiguration();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity.
        if (dialogprogress != null) {
            dialogprogress.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Forwards a click on a tile container to its first child, the view that carries the module
     * tag and listener set by configurateComponents; v must be a ViewGroup.
     */
    public void clickOnGridItem(View v){
        ((ViewGroup)v).getChildAt(0).performClick();
    }


    @Override
    public void set_orientation_according_to_screen() {
        // Phones stay in portrait; every other device class follows the sensor and is flagged as a
        // tablet through the inherited it_is_tab field.
        if (FMSDevice.deviceClass() == FMSDevice.DeviceClass.DeviceClassPhone) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            this.it_is_tab = true;
        }
    }


    public void editLayoutAccordingToConfiguration() {
        // The container is hidden while its size is set, then shown only after the delayed
        // runnable has sized all eight tiles.
        final LinearLayout table_Calc   = findViewById(R.id.table_Calc);

        table_Calc.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutCalcParams = (RelativeLayout.LayoutParams) table_Calc.getLayoutParams();
        // On screens larger than 700dp the container takes a fraction of the display. For example,
        // a portrait height of 2000 px gives 1500 px (3/4), and in landscape the width becomes the
        // display width minus 100dp.
        if(deviceHeight>deviceWidth){

            if (deviceHeight>FMSDevice.dpToPx(this, 700)){ layoutCalcParams.height = 3*deviceHeight/4; }
            if ( deviceWidth> FMSDevice.dpToPx(this, 700))  { layoutCalcParams.width =  3*deviceWidth/4; }
        }else{
            if (deviceHeight>FMSDevice.dpToPx(this, 700)){ layoutCalcParams.height = 5*deviceHeight/6; }
            if (deviceWidth>FMSDevice.dpToPx(this, 700)){ layoutCalcParams.width = deviceWidth - FMSDevice.dpToPx(this, 100); }

        }
        layoutCalcParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        table_Calc.setLayoutParams(layoutCalcParams);
        table_Calc.invalidate();
        table_Calc.requestLayout();
        table_Calc.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);

        // Head views are set up again on each layout pass, before the delayed tile sizing runs.
        ImmunisationFactory.getInstance(this).innitVisualViewHead(this);
        // Size the grid items once the container has been laid out
        table_Calc.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (deviceHeight < deviceWidth) {
                    isLand = true;
                }

                int maxHeight = table_Calc.getMeasuredHeight();
                int maxWight = table_Calc.getMeasuredWidth();
                int itemHeight;
                int itemWidht;

                // Landscape puts four tiles across and two rows down. Example at 2 px/dp with a
                // 1600x900 container: refWidth=(1600-60)/2=770, itemWidht=(770-100)/2=335,
                // itemHeight=(900-20-60)/2=410.
                if (isLand) {
                    int refWidth = (maxWight - FMSDevice.dpToPx(Immunisation.this, 30)) / 2;
                    itemHeight = (maxHeight - FMSDevice.dpToPx(Immunisation.this, 10) - FMSDevice.dpToPx(Immunisation.this, 30)) / 2;
                    itemWidht = (refWidth - FMSDevice.dpToPx(Immunisation.this, 50)) / 2;

                    // Keeps the 165:115 width-to-height ratio by keeping the limiting side. In the
                    // example, 410*165/115=588 and 588*2+20=1196 exceeds 770, so the height
                    // becomes 335*115/165=233 and the tile is 335x233.
                    int heigthWithWidth = (itemWidht * 115) / 165;
                    int widthWithHeigth = (itemHeight * 165) / 115;
                    if ((widthWithHeigth * 2 + FMSDevice.dpToPx(Immunisation.this, 10)) > refWidth) {
                        itemHeight = heigthWithWidth;
                    } else {
                        itemWidht = widthWithHeigth;
                    }

                } else {
                    // Portrait uses two tiles per row, each row in half the container height. That
                    // half is trimmed by 1/15 on tablets or 1/13 otherwise, for example
                    // 800-800/13=739 px.
                    int marginBetweebViews;
                    int refWidth = maxWight;
                    int refheight = maxHeight / 2;
                    if (FMSDevice.isTablet()) {
                        refheight -= (refheight / 15);
                    } else {
                        refheight -= (refheight / 13);
                    }
                    // Tall screens (height/width at least 1.9) get a 30dp gap between tiles and
                    // others 10dp. Example at 2 px/dp, 1000x1600 container, 2000x1000 display: gap
                    // 60, itemHeight=(739-30-60)/2=324, itemWidht=(1000-60)/2=470.
                    double ratio = ((double)deviceHeight / deviceWidth);
                    if (ratio >=  1.9) {
                        marginBetweebViews = FMSDevice.dpToPx(Immunisation.this, 30);
                    } else {
                        marginBetweebViews = FMSDevice.dpToPx(Immunisation.this, 10);
                    }
                    itemHeight = (refheight - FMSDevice.dpToPx(Immunisation.this, 15) - FMSDevice.dpToPx(Immunisation.this, 30)) / 2;
                    itemWidht = (refWidth - marginBetweebViews) / 2;

                    if (FMSDevice.isTablet()) {
                        itemHeight -= FMSDevice.dpToPx(Immunisation.this, 10);
                    }

                    // Same ratio rule as landscape. In the example, 324*165/115=464 and
                    // 464*2+60=988 fits within 1000, so the width becomes 464 and the tile is
                    // 464x324.
                    int heigthWithWidth = (itemWidht * 115) / 165;
                    int widthWithHeigth = (itemHeight * 165) / 115;
                    if ((widthWithHeigth * 2 + marginBetweebViews) > refWidth) {
                        itemHeight = heigthWithWidth;
                    } else {
                        itemWidht = widthWithHeigth;
                    }
                }
                // A throwaway two-line, 14sp TextView is measured at the tile width to get the
                // height of a tile caption.
                TextView textReference = new TextView(Immunisation.this);
                textReference.setLines(2);
                textReference.setText(R.string.immunisaton_read_tools);
                textReference.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
                textReference.measure(
                        View.MeasureSpec.makeMeasureSpec(itemWidht, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
                boolean landscape = false;
                // This flag uses the measured container shape, independent of isLand.
                if (maxHeight < maxWight) {
                    landscape = true;
                }
                int textHeight = textReference.getMeasuredHeight();
                // Tiles 0 to 3 have a grid icon view that is scaled with the tile; tiles 4 to 7
                // pass null, so only the tile itself is resized. Each tile also gets its icon and
                // its background from the factory.
                ImageButton AppletButton1 = Immunisation.this.findViewById(R.id.Imm_applet_0);
                ImageView AppletButton1Icon = findViewById(R.id.Imm_grid_icon0);

                ImmunisationFactory mImunizationingleton = ImmunisationFactory.getInstance(Immunisation.this);
                mBitmapOptions = mImunizationingleton.initAppletsIcons(AppletButton1, 0);
                setLayoutParamsForItemGrid(itemWidht, itemHeight, AppletButton1, mBitmapOptions, landscape, textHeight, AppletButton1Icon);
                mImunizationingleton.setItemBg((ViewGroup) AppletButton1.getParent());

                ImageButton AppletButton2 = Immunisation.this.findViewById(R.id.Imm_applet_1);
                ImageView AppletButton2Icon = findViewById(R.id.Imm_grid_icon1);
                mBitmapOptions = mImunizationingleton.initAppletsIcons(AppletButton2, 1);
                setLayoutParamsForItemGrid(itemWidht, itemHeight, AppletButton2, mBitmapOptions, landscape, textHeight, AppletButton2Icon);
                mImunizationingleton.setItemBg((ViewGroup) AppletButton2.getParent());

                ImageButton AppletButton3 = Immunisation.this.findViewById(R.id.Imm_applet_2);
                ImageView AppletButton3Icon = findViewById(R.id.Imm_grid_icon2);
                mBitmapOptions = mImunizationingleton.initAppletsIcons(AppletButton3, 2);
                setLayoutParamsForItemGrid(itemWidht, itemHeight, AppletButton3, mBitmapOptions, landscape, textHeight, AppletButton3Icon);
                mImunizationingleton.setItemBg((ViewGroup) AppletButton3.getParent());

                ImageButton AppletButton4 = Immunisation.this.findViewById(R.id.Imm_applet_3);
                ImageView AppletButton4Icon = findViewById(R.id.Imm_grid_icon3);
                mBitmapOptions = mImunizationingleton.initAppletsIcons(AppletButton4, 3);
                setLayoutParamsForItemGrid(itemWidht, itemHeight, AppletButton4, mBitmapOptions, landscape, textHeight, AppletButton4Icon);
                mImunizationingleton.setItemBg((ViewGroup) AppletButton4.getParent());

                ImageButton AppletButton5 = Immunisation.this.findViewById(R.id.Imm_applet_4);
                mBitmapOptions = mImunizationingleton.initAppletsIcons(AppletButton5, 4);
                setLayoutParamsForItemGrid(itemWidht, itemHeight, AppletButton5, mBitmapOptions, landscape, textHeight, null);
                mImunizationingleton.setItemBg((ViewGroup) AppletButton5.getParent());

                ImageButton AppletButton6 = Immunisation.this.findViewById(R.id.Imm_applet_5);
                mBitmapOptions = mImunizationingleton.initAppletsIcons(AppletButton6, 5);
                setLayoutParamsForItemGrid(itemWidht, itemHeight, AppletButton6, mBitmapOptions, landscape, textHeight, null);
                mImunizationingleton.setItemBg((ViewGroup) AppletButton6.getParent());

                ImageButton AppletButton7 = Immunisation.this.findViewById(R.id.Imm_applet_6);
                mBitmapOptions = mImunizationingleton.initAppletsIcons(AppletButton7, 6);
                setLayoutParamsForItemGrid(itemWidht, itemHeight, AppletButton7, mBitmapOptions, landscape, textHeight, null);
                mImunizationingleton.setItemBg((ViewGroup) AppletButton7.getParent());

                ImageButton AppletButton8 = Immunisation.this.findViewById(R.id.Imm_applet_7);
                mBitmapOptions = mImunizationingleton.initAppletsIcons(AppletButton8, 7);
                setLayoutParamsForItemGrid(itemWidht, itemHeight, AppletButton8, mBitmapOptions, landscape, textHeight, null);
                mImunizationingleton.setItemBg((ViewGroup) AppletButton8.getParent());

                // Revealed only after every tile has its final size.
                table_Calc.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * Both branches apply the same sizes, so the landscape flag does not change the result. The
     * button's parent and grandparent get the tile size, and the icon, if present, gets a seventh
     * of each side, for example 464x324 gives 66x46.
     */
    private void setLayoutParamsForItemGrid(int itemWidht, int itemHeigh, ImageButton button, BitmapFactory.Options imagesOptions, boolean landscape, int textHeight, ImageView imageView) {
        if (landscape) {
            ((ViewGroup)button.getParent()).getLayoutParams().width = itemWidht;
            ((ViewGroup)button.getParent().getParent()).getLayoutParams().width = itemWidht;
            ((ViewGroup)button.getParent()).getLayoutParams().height = itemHeigh;
            ((ViewGroup)button.getParent().getParent()).getLayoutParams().height = itemHeigh;
            button.getParent().requestLayout();

            if (imageView != null) {
                imageView.getLayoutParams().width = itemWidht / 7;
                imageView.getLayoutParams().height = itemHeigh / 7;
                imageView.requestLayout();
            }


        } else {
            ((ViewGroup)button.getParent()).getLayoutParams().width = itemWidht;
            ((ViewGroup)button.getParent().getParent()).getLayoutParams().width = itemWidht;
            ((ViewGroup)button.getParent()).getLayoutParams().height = itemHeigh;
            ((ViewGroup)button.getParent().getParent()).getLayoutParams().height = itemHeigh;
            button.getParent().requestLayout();

            if (imageView != null) {
                imageView.getLayoutParams().width = itemWidht / 7;
                imageView.getLayoutParams().height = itemHeigh / 7;
                imageView.requestLayout();
            }

        }


    }




    private void initDeviceMetrics() {
        // Full display size in pixels, kept for the portrait/landscape comparison and the 700dp
        // thresholds.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        deviceWidth = metrics.widthPixels;
        deviceHeight= metrics.heightPixels;
    }


    /**
     * Opens a list-based module, either in a choose dialog or in the split activity.
     *
     * @param module the module to open.
     */
    private void startSplitComponent(ImmunizationModule module) {


        // Profile and condition modules open a non-fullscreen choose dialog that receives the
        // module. Any other module logs an openedModule telemetry entry and opens the split
        // activity with its title and index.
        if (module instanceof ByProfileModule) {
            FragmentManager fm = getSupportFragmentManager();
            ListChooseDialogFragment mListChooseProfileDialogFragment = new ListChooseDialogFragment();
            mListChooseProfileDialogFragment.setFullscreen(false);
            mListChooseProfileDialogFragment.setModule(module);
            mListChooseProfileDialogFragment.show(fm, "mListChooseProfileDialogFragment");

        } else if (module instanceof ByConditionModule) {
            FragmentManager fm = getSupportFragmentManager();
            ListChooseDialogFragment mListChooseConditionDialogFragment = new ListChooseDialogFragment();
            mListChooseConditionDialogFragment.setFullscreen(false);
            mListChooseConditionDialogFragment.setModule(module);
            mListChooseConditionDialogFragment.show(fm,"mListChooseConditionDialogFragment");

        } else {
            ImmunisationFactory.getInstance(this).addTelemetryLog(this, new TelemetryItem(TelemetryItem.TelemetryEventType.openedModule, module.getTelemetryName(), ""));
            Intent intent = new Intent(this, Immunisation_SplitActivity.class);
            intent.putExtra("title", module.getTitle());
            intent.putExtra("lanchTitle", module.getTitle());
            intent.putExtra("moduleIndex", module.getIndex());
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Opens a schedule module, either in a dialog or in the table activity.
     *
     * @param module the module to open.
     */
    private void startSchedulerComponent(ImmunizationModule module) {
        // Combination schedules log telemetry and show a list fragment, fullscreen only on
        // tablets, which is not given the module. Catch-up schedules open the choose dialog
        // instead.
        if (module instanceof CombinationScheduleModule) {
            ImmunisationFactory.getInstance(this).addTelemetryLog(this, new TelemetryItem(TelemetryItem.TelemetryEventType.openedModule, module.getTelemetryName(), ""));
            FragmentManager fm = getSupportFragmentManager();
            final ScheduleCombinationListFragment mCombinationListFragment = new ScheduleCombinationListFragment();
            mCombinationListFragment.setFullscreen(FMSDevice.isTablet());
            mCombinationListFragment.show(fm, "mCombinationListFragment");
        } else if (module instanceof ChildCatchupScheduleModule) {
            FragmentManager fm = getSupportFragmentManager();
            ListChooseDialogFragment mListChooseCatchupDialogFragment = new ListChooseDialogFragment();
                mListChooseCatchupDialogFragment.setFullscreen(false);

            mListChooseCatchupDialogFragment.setModule(module);
            mListChooseCatchupDialogFragment.show(fm,"mListChooseCatchupDialogFragment");
        } else {
            ImmunisationFactory.getInstance(this).addTelemetryLog(this, new TelemetryItem(TelemetryItem.TelemetryEventType.openedModule, module.getTelemetryName(), ""));

            // The cast requires an ImmunizationScheduleModule, which startComponent guarantees for
            // this branch. This path logs two entries, openedModule and openedSchedule, the second
            // carrying the schedule identifier that is also passed to the table activity.
            ImmunizationScheduleModule scheduleModule = (ImmunizationScheduleModule) module;
            ImmunisationFactory.getInstance(this).addTelemetryLog(this, new TelemetryItem(TelemetryItem.TelemetryEventType.openedSchedule,
                    module.getTelemetryName(), scheduleModule.getScheduleIdentifier()));
            Intent intent = new Intent(this, Immunisation_Table.class);
            intent.putExtra("title", module.getTitle());
            intent.putExtra("lanchTitle", module.getTitle());
            intent.putExtra("scheduleId", scheduleModule.getScheduleIdentifier());
            intent.putExtra("moduleIndex", scheduleModule.getIndex());
            startActivityForResult(intent, 1);
        }
    }

    private void startPDFComponent() {
    }

    private void onImmunisationInit() {
        // Posted so that dismissing the dialog and building the grid happen on the UI thread,
        // whatever thread calls this.
        handlerpostback.post(new Runnable() {
            @Override
            public void run() {
                if(dialogprogress != null) {
                    if (dialogprogress.isShowing()) {
                        dialogprogress.dismiss();
                    }
                }
                buildComponentsGrid();
            }
        });
    }

    private void startComponent(ImmunizationModule module) {
        // Dispatches by type in this order, so a module matching an earlier check takes that
        // route. ByTypeModule and InformationModule fall into startSplitComponent's activity
        // branch, and a module of any other type is ignored.
        if (module instanceof ByConditionModule) {
            startSplitComponent(module);
        }
        else if (module instanceof ByProfileModule) {
            startSplitComponent(module);
        }
        else if (module instanceof ByTypeModule) {
            startSplitComponent(module);
        }
        else if (module instanceof ChildCatchupScheduleModule) {
            startSchedulerComponent(module);
        }
        else if (module instanceof CombinationScheduleModule) {
            startSchedulerComponent(module);
        }
        else if (module instanceof ImmunizationScheduleModule) {
            startSchedulerComponent(module);
        }
        else if (module instanceof InformationModule) {
            startSplitComponent(module);
        }
    }

    /**
     * Callable from any thread; the post moves the dismissal and the error dialog onto the UI
     * thread.
     */
    public void onImmunisationError(final String header, final String body)
    {
        handlerpostback.post(new Runnable() {
            @Override
            public void run() {
                if(dialogprogress.isShowing()) {dialogprogress.dismiss();}
                BaseTargetInstance.getInstance().
                        startErrorDialog(Immunisation.this,header,body);
            }
        });
    }



    private void getImmunisation()
    {
        // Every call starts a fresh UpdateJson task; the loading message is set just after the
        // dialog is shown.
        dialogprogress.show();
        dialogprogress.setMessage(getString(R.string.dialog_loading));
        new UpdateJson().execute();
    }

    /**
     * The worker thread requests each data set in sequence, then the UI thread resets the manager
     * if anything changed and builds the grid.
     */
    private class UpdateJson extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            if (dialogprogress!=null) {
               dialogprogress.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(dialogprogress!=null) {
                if (dialogprogress.isShowing()) {
                    dialogprogress.dismiss();
                }
            }

            // Resetting once, after all five requests, means the manager reloads all changed data
            // in a single step.
            if (needToResetInstance) {
                ImmunisationManager.resetInstance(Immunisation.this);
                needToResetInstance = false;
            }

            onImmunisationInit();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Each call blocks on its network request, so the five data sets are fetched one after
            // another in this order.
            checkForUpdatesIfNeed(ImmunisationFactory.JsonFileName.Schedule);
            checkForUpdatesIfNeed(ImmunisationFactory.JsonFileName.Profile);
            checkForUpdatesIfNeed(ImmunisationFactory.JsonFileName.Info);
            checkForUpdatesIfNeed(ImmunisationFactory.JsonFileName.ConditionsAdult);
            checkForUpdatesIfNeed(ImmunisationFactory.JsonFileName.ConditionsChild);

            return null;
        }
    }

    /* REST ADDITIONS */
    private void saveResponse(Response response, ImmunisationFactory.JsonFileName jsonName) {
        // The update time is recorded before the body is read. A response with an empty or
        // unparseable body still moves the next If-Modified-Since date forward.
        setLastDateUpdate(jsonName);
        String newJson;
        try {
            newJson = response.body().string();
            // An empty body returns at once and leaves the cache and the reset flag untouched.
            if (newJson.length() == 0) {return;}
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        JSONObject newJsonObject = null;
        try {
            newJsonObject = new JSONObject(newJson);
            // If the worker thread was interrupted after parsing, nothing is stored.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An unparseable body falls back to reading the cached file. A parsed body is written and
        // flags a reset when there is no cache or its text differs; otherwise the file is re-read.
        if (newJsonObject == null) {
            ImmunisationManager.getInstance(this).readJsonFromFile(jsonName);
        } else {
            String oldJson = ImmunisationManager.getInstance(this).getCachedJson(jsonName);
            if ((oldJson == null) || (oldJson.isEmpty())) {
                ImmunisationManager.getInstance(this).writeJsonToFile(newJson, jsonName);
                needToResetInstance = true;
            } else {
                if (compareString(oldJson, newJson)) {
                    ImmunisationManager.getInstance(this).readJsonFromFile(jsonName);
                } else {
                    ImmunisationManager.getInstance(this).writeJsonToFile(newJson, jsonName);
                    needToResetInstance = true;
                }
            }
        }
    }

    private Request getRequestByJsonFile(ImmunisationFactory.JsonFileName jsonName) {
        // The URL comes from BaseTargetInstance for this data set, and If-Modified-Since carries
        // the stored update time for it, formatted as an HTTP date.
        return new Request.Builder().url(BaseTargetInstance.getInstance().getComponentActiveUrl(Immunisation.this, jsonName.getUrl()))
                .header("Content-Encoding", "gzip")
                .addHeader("If-Modified-Since", getLastDateUpdateString(jsonName))
                .addHeader("CONNECTION", "keep-alive")
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .addHeader("X-Accept","application/json")
                .build();
    }

    private void checkForUpdatesIfNeed(final ImmunisationFactory.JsonFileName jsonName) {
        FMSRestClient mClient = new FMSRestClient();
        String cachedJson = ImmunisationManager.getInstance(this).getCachedJson(jsonName);
        // Without cached text the stored date is dropped to the distant past, so the request
        // cannot be answered as unmodified against data the device does not have.
        if ((cachedJson == null) || (cachedJson.isEmpty())) {
            dropLastDateUpdate(jsonName);
        }
        Response response = mClient.sendRequestSync(getRequestByJsonFile(jsonName));

        // Only a successful response reaches saveResponse. Anything else dismisses the dialog on
        // the UI thread and sets the error flag, and the remaining data sets are still requested.
        if (response.isSuccessful()) {
            saveResponse(response, jsonName);
        } else {
            handlerpostback.post(() -> {
                if(dialogprogress.isShowing()) {dialogprogress.dismiss();}
                anErrorWasOccured = true;
            });

        }
    }

    private boolean compareString(String old, String newString) {
        try {
            // Compares the UTF-8 bytes of both strings. If the encoding lookup throws, false is
            // returned, so the data counts as changed and gets rewritten.
            return Arrays.equals(old.getBytes("UTF-8"), newString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void dropLastDateUpdate(ImmunisationFactory.JsonFileName jsonName){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The key is "updated_date" plus the data set's file name, so each data set keeps its own
        // timestamp.
        prefs.edit().putLong("updated_date"+jsonName.getFileName(), FMSDate.distantPast().getTime()).apply();
    }

    private void setLastDateUpdate(ImmunisationFactory.JsonFileName jsonName){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long millis = System.currentTimeMillis();
        // Stores the current wall-clock time in milliseconds under the same per-file key.
        prefs.edit().putLong("updated_date"+jsonName.getFileName(),millis).apply();
    }

    private long getLastDateUpdate(ImmunisationFactory.JsonFileName jsonName){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A data set with no stored entry reads as the distant past, so its first request asks for
        // everything.
        return prefs.getLong("updated_date"+jsonName.getFileName(), FMSDate.distantPast().getTime());
    }

    private String getLastDateUpdateString(ImmunisationFactory.JsonFileName jsonName){
        long updateDate = getLastDateUpdate(jsonName);
        // The US locale keeps day and month names in English, and GMT is the zone, as HTTP dates
        // require.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        // With GMT and the US locale, a stored value of 0 formats as "Thu, 01 Jan 1970 00:00:00
        // GMT".
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(updateDate);
        return dateFormat.format(calendar.getTime());
    }

    public void buildComponentsGrid(){
        //Set titles and click handlers of the components
        ImmunizationGridSection section = ImmunisationManager.getInstance(this).getGrid();

        // Without grid data no tile is filled, and nothing changes.
        if(section==null)
            return;

        // chapterTitleViews holds eight slots, so the module count must not exceed eight.
        for(int i =0; i<section.getModulesCount();i++){
            configurateComponents(section.getModuleByIndex(i),i);
        }
    }

    public void configurateComponents(ImmunizationModule module,int i){
        // The slot is made visible and titled, and its first child stores the module as a tag. The
        // listener reads the tag back at click time, so a later call for the same slot replaces
        // both the module and the listener.
        LinearLayout parentLayout = (LinearLayout)chapterTitleViews.get(i).getParent();
        parentLayout.setVisibility(View.VISIBLE);
        chapterTitleViews.get(i).setText(module.getTitle());
        parentLayout.getChildAt(0).setTag(module);
        parentLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImmunizationModule mod = (ImmunizationModule)view.getTag();
                startComponent(mod);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the container and tile sizing for the new configuration, still using the display
        // size read in onCreate.
        editLayoutAccordingToConfiguration();
    }
}
