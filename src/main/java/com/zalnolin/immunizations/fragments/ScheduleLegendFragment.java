/*
 * Shows a dialog listing a vaccine schedule's legend entries. Each ScheduleLegend gets one
 * inflated row, coloured by the ScheduleGridItemType looked up from the legend's name.
 * onCreateView builds the view, takes the legends from the hosting Immunisation_Table activity and
 * hands them to initList, which fills the container on a posted runnable. onResume then sizes the
 * window and, if a source view was set, places the dialog beside it. The shared width and height
 * fields carry the size from setDialogSize to setDialogPosition, so sizing must run first.
 */
package com.zalnolin.immunizations.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.Immunisation_Table;
import com.zalnolin.immunizations.model.ScheduleLegend;
import com.zalnolin.immunizations.model.VaccineSchedule;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridItemType;

import java.util.ArrayList;

/**
 * Modal pop-up to display Schedule Legend. Shows details on Legend Items on schedule table.
 */

public class ScheduleLegendFragment extends DialogFragment implements View.OnClickListener{

    public ScheduleLegendFragment() {
    }
    private Button mConfirmationButton;
    private View mInflateView;
    /**
     * Read in both onCreateView and setDialogSize, so it must be set before the dialog is shown;
     * true fills the screen and hides the pointer triangle.
     */
    private boolean fullscreen = false;
    /**
     * Anchor view; when null the dialog is centred instead of placed next to it.
     */
    private View source;
    int width, height;

    public void setSourceView(View source){
        this.source = source;
    }

    //Holds Legend objects.
    private ArrayList<ScheduleLegend> legends;

    //Container to hold data.
    LinearLayout dataContainer;
    /**
     * onCreateView replaces these legends with the hosting activity's schedule whenever an
     * activity is attached.
     */
    public void setData(VaccineSchedule data){
        legends = data.getLegends();
    }

    public void setFullscreen(boolean fullscreen){
        this.fullscreen = fullscreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Title removal is requested here, before the dialog gets its content view, since a Window
        // accepts feature requests only before content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The inflated view is kept across calls, and a reused view is first detached from its old
        // parent, because a view can have only one parent.
        if (mInflateView == null) {
            mInflateView = inflater.inflate(R.layout.schedule_legend_layout, container, false);
        } else if ((mInflateView != null) && (mInflateView.getParent() != null)) {
            ((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
        }

        mConfirmationButton = mInflateView.findViewById(R.id.button_close);
        mConfirmationButton.setOnClickListener(this);

        dataContainer = mInflateView.findViewById(R.id.container);

        if(fullscreen){
            mInflateView.findViewById(R.id.triangle).setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mInflateView.findViewById(R.id.main_layout).setLayoutParams(params);
            mInflateView.findViewById(R.id.main_layout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.imm_bg_color));
        }else{
            mInflateView.findViewById(R.id.titlebar).
                    setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.lancher_title_gradient_bg_rounded));
        }

        //Load legends from the hosting activity's schedule.
        if(getActivity()!=null){
            // The host must be an Immunisation_Table; any other activity makes this cast throw
            // ClassCastException.
            VaccineSchedule schedule = ((Immunisation_Table)getActivity()).getSchedule();
            legends = schedule.getLegends();
        }

        initList();

        return mInflateView;
    }

    public void initList(){
        LayoutInflater inflater = (LayoutInflater)getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ArrayList<View> viewArray = new ArrayList<>();
        for(ScheduleLegend legend:legends){
            View legendView = inflater.inflate(R.layout.schedule_legend_item, null);
            setItemViewData(legend, legendView);
            viewArray.add(legendView);
        }
        // The container is cleared before the rows are added, so repeated onCreateView calls do
        // not stack duplicate rows.
        dataContainer.post(new Runnable() {
            @Override
            public void run() {
                dataContainer.removeAllViews();
                for(View v:viewArray){
                    dataContainer.addView(v);
                }
            }
        });
    }

    public void setItemViewData(ScheduleLegend legend, View legendView){
        try {
            // Any exception in the type lookup or in styling is caught and printed, and the row is
            // still added with whatever styling was applied before the failure.
            ScheduleGridItemType type = ScheduleGridItemType.byName(legend.getName());
            //Set Legend Title
            ((TextView) legendView.findViewById(R.id.titleLabel)).setText(legend.getDescription());
            ((TextView) legendView.findViewById(R.id.titleLabel)).setTextColor(ContextCompat.getColor(getActivity(), type.cellTextColor()));
            ((TextView) legendView.findViewById(R.id.titleLabel)).
                    setBackgroundColor(ContextCompat.getColor(getActivity(), type.cellBackgroundColor()));
            legendView.setBackgroundColor(ContextCompat.getColor(getActivity(), type.cellBackgroundColor()));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Close dialog
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogSize();
        setDialogPosition();
    }

    private void setDialogSize(){
        Window window = getDialog().getWindow();
        //Calculate width and height
        width = getResources().getDisplayMetrics().widthPixels - 100;
        height = getResources().getDisplayMetrics().heightPixels - 100;

        // Outside fullscreen, one of two fixed sizes is chosen by testing the screen less 100 px.
        // On 1080 x 1920 px at density 3, 980 px is 327 dp, not over 400, so the dialog becomes
        // 350 x 320 dp (1050 x 960 px). On 1600 x 2560 px at density 2, both sides exceed 400 dp,
        // giving 400 x 320 dp (800 x 640 px).
        if(fullscreen){
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        }else if(pxToDp(width) > 400 && pxToDp(height) > 400){
            width = dpToPx(400);
            height = dpToPx(320);
        }else{
            width = dpToPx(350);
            height = dpToPx(320);
        }
        window.setLayout(width, height);

        WindowManager.LayoutParams param = window.getAttributes();
        //Dim the content behind the dialog
        param.dimAmount = 0.6f;
        window.setAttributes(param);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void setDialogPosition(){
        Window window = getDialog().getWindow();
        if(source == null){
            window.setGravity(Gravity.CENTER);
            return;
        }else {
            int[] location = new int[2];
            source.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            // With TOP|LEFT gravity, x and y are offsets from the screen's top-left. The window's
            // right edge lands 35 dp right of the source's left edge, and the window is vertically
            // centred 10 dp above the source's top. For a source at (1000, 800), an 800 x 640 px
            // dialog and density 2: x = 1000 - 800 + 70 = 270, y = 800 - 320 - 20 = 460.
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = x - width + dpToPx(35);
            params.y = y - height / 2 - dpToPx(10);
            window.setAttributes(params);
        }
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getActivity().getResources().getDisplayMetrics());
    }

    //convert pixel to density pixel
    private int pxToDp(int px) {
        // Float division by density, rounded up: 980 px at density 3 gives 327.
        return (int)Math.ceil((px/getResources().getDisplayMetrics().density));
    }
}
