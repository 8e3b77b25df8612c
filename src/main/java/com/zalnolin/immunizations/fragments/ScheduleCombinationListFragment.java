/*
 * Shows a dialog listing the combination vaccine schedules from the shared immunisation model.
 * Tapping a row opens the schedule table activity, logs a telemetry event and closes the dialog.
 * onCreateView inflates or reuses the layout and fills the list, and onResume then sizes the
 * window and places it, either centred or anchored beside a source view. setSourceView and
 * setFullscreen must be called before the dialog is shown, because the create and resume steps
 * read them.
 */
package com.zalnolin.immunizations.fragments;

import android.content.Context;
import android.content.Intent;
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
import com.zalnolin.immunizations.bll.ImmunisationFactory;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.bll.TelemetryItem;
import com.zalnolin.immunizations.model.ImmunizationModel;
import com.zalnolin.immunizations.model.VaccineSchedule;

import java.util.ArrayList;

public class ScheduleCombinationListFragment extends DialogFragment implements View.OnClickListener {
    private Button mConfirmationButton;
    private View mInflateView;
    /**
     * Read by both onCreateView and setDialogSize, so changing it after the dialog is shown has no
     * effect until the next create or resume.
     */
    private boolean fullscreen = false;
    /**
     * When null the dialog is centred; otherwise it is positioned relative to this view's
     * on-screen location.
     */
    private View source;
    LinearLayout dataContainer;
    private ArrayList<String> combinationSchedules;
    /**
     * Set by setDialogSize and read by setDialogPosition, which is why onResume sizes the dialog
     * before positioning it.
     */
    int width,height;
    public void setSourceView(View view){
        source=view;
    }
    public void setFullscreen(boolean fullscreen){
        this.fullscreen = fullscreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature has to run before the dialog gets its content view, and onCreateView runs
        // ahead of that.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The inflated view is kept across calls, so on reuse it is detached from its old parent,
        // since adding a view that still has a parent throws IllegalStateException.
        if (mInflateView == null)
            mInflateView = inflater.inflate(R.layout.schedule_combination_list_layout, container, false);
        else if (mInflateView != null && mInflateView.getParent() != null)
            ((ViewGroup)mInflateView.getParent()).removeView(mInflateView);

        mConfirmationButton = mInflateView.findViewById(R.id.button_cancel);
        mConfirmationButton.setOnClickListener(this);

        dataContainer= mInflateView.findViewById(R.id.container);

        // Fullscreen gives the main layout a solid background; otherwise only the title bar gets
        // the rounded gradient, and the window background stays transparent around it.
        if(fullscreen){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mInflateView.findViewById(R.id.main_layout).setLayoutParams(layoutParams);
            mInflateView.findViewById(R.id.main_layout).
                    setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.imm_bg_color));
        }else{
            mInflateView.findViewById(R.id.titlebar)
                    .setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.lancher_title_gradient_bg_rounded));
        }

        // initList dereferences getActivity, so the list is only built while attached.
        if(getActivity() != null)
            initList();

        return mInflateView;
    }

    /**
     * Builds one row per combination schedule id, in model order, before touching the container.
     */
    public void initList(){
        ImmunizationModel model = ImmunisationManager.getInstance(getActivity()).getModel();
        combinationSchedules =model.getCombinationSchedules();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ArrayList<View> viewArray =new ArrayList<>();

        for(String scheduleId:combinationSchedules ){
            VaccineSchedule schedule = model.getScheduleById(scheduleId);
            View v=inflater.inflate(R.layout.schedule_combination_list_item, null);
            this.setItemViewData(schedule,v);
            viewArray.add(v);
        }

        // The swap is posted to the container's queue, and it clears old rows first, so repeated
        // calls replace the list instead of appending to it.
        dataContainer.post(new Runnable() {
            @Override
            public void run() {
                dataContainer.removeAllViews();
                for(View view:viewArray){
                    dataContainer.addView(view);
                }
            }
        });
    }

    public void setItemViewData(VaccineSchedule schedule,View v){
        ((TextView)v.findViewById(R.id.titleLabel)).setText(schedule.getName());
        // The schedule is stored as the row's tag, so the click handler reads it back from the
        // clicked view.
        v.setTag(schedule);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null) {
                    // The row's displayed title is sent under both the title and lanchTitle
                    // extras.
                    String lanchTitle = (String)((TextView)view.findViewById(R.id.titleLabel)).getText();
                    VaccineSchedule schedule = (VaccineSchedule)view.getTag();
                    Intent intent = new Intent(getActivity(), Immunisation_Table.class);
                    intent.putExtra("title", lanchTitle);
                    intent.putExtra("lanchTitle", lanchTitle);
                    intent.putExtra("scheduleId", schedule.getId());
                    intent.putExtra("moduleIndex", 3);

                    ImmunisationFactory.getInstance(getActivity()).addTelemetryLog(getActivity(),
                            new TelemetryItem(TelemetryItem.TelemetryEventType.openedSchedule,
                                    schedule.getName(), schedule.getId()));

                    // Started from the activity, so the result for request code 1 goes to the
                    // activity, not to this fragment, which is dismissed right after.
                    getActivity().startActivityForResult(intent, 1);

                    dismiss();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    @Override
    public void onResume() {

        super.onResume();
        setDialogSize();
        setDialogPosition();

    }
    private void setDialogSize(){
        Window window = this.getDialog().getWindow();

        // These screen sizes minus a 100 px margin are only used for the 400 dp threshold test
        // below.
        width = this.getResources().getDisplayMetrics().widthPixels-100;
        height = this.getResources().getDisplayMetrics().heightPixels-100;

        if (fullscreen) {
            width = this.getResources().getDisplayMetrics().widthPixels;
            height = this.getResources().getDisplayMetrics().heightPixels;
        }else{
            // With a 1080x1920 px screen at density 3, the reduced size is 980x1820 px, which is
            // 327x607 dp. Width is not over 400 dp, so the dialog becomes 350x320 dp, which is
            // 1050x960 px.
            if(this.pxToDp(width) > 400 && this.pxToDp(height)>400){
                width = this.dpToPx(400);
                height = this.dpToPx(320);
            }else{
                width = this.dpToPx(350);
                height = this.dpToPx(320);
            }
        }
        window.setLayout(width, height);

        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims the content behind the dialog to 60 percent.
        windowParams.dimAmount = 0.6f;
        window.setAttributes(windowParams);

        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void setDialogPosition(){
        Window window = this.getDialog().getWindow();
        if(source==null) {
            window.setGravity(Gravity.CENTER);
        }else{
            int[] location = new int[2];
            source.getLocationOnScreen(location);

            int x= location[0];
            int y=location[1];

            // Place the dialog to the left of the source view, vertically centred around its top edge
            window.setGravity( Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params=window.getAttributes();
            // Example: a source at (900, 600) with a 1050x960 px dialog at density 3 gives x = 900
            // - 1050 + 105 = -45 and y = 600 - 480 - 30 = 90.
            params.x=  x - width +this.dpToPx(35);
            params.y=y-(height/2)-this.dpToPx(10);
            window.setAttributes(params);
        }

    }

    /**
     * Truncates the converted value and needs an attached activity for the display metrics.
     */
    private int dpToPx(int dp){
        return  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getActivity().getResources().getDisplayMetrics());
    }

    private int pxToDp(int px){
       // Rounds up, so 980 px at density 3 gives 327 dp rather than 326.
       return (int)Math.ceil((px / this.getResources().getDisplayMetrics().density));
    }
}
