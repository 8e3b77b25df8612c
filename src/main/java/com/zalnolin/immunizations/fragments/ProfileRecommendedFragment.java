/*
 * Shows a standalone list of the vaccines recommended for the stored age and profile, marking
 * precautions with a warning prefix and an alert line. The age comes from the ImmunisationManager
 * singleton and the profile id from the host Immunisation_SplitActivity. updateRecommended writes
 * into the views found in onCreateView, so it must run after that. Tapping a row looks up the
 * vaccine id by name and passes it to the host through ListFragment.OnSelectedDataChangeListener.
 */
package com.zalnolin.immunizations.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolin.fmslib.FMSDevice;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.model.byProfile.Recommendation;

import java.util.ArrayList;
import java.util.Collections;

public class ProfileRecommendedFragment extends BaseFragment {
    Context mContext;
    LinearLayout recommendedListContainer;
    View mInflateView;
    private TextView precautionAlertTextView;
    String selectedProfileId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once and reused; a reused view is detached from its old parent first, since a
        // View can have only one parent.
        if( mInflateView == null ) {
            mInflateView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_recomended_fragment, null, false);
            mContext = getActivity();
        }else if( mInflateView.getParent() != null ){
            ((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
        }

        // The context and profile id are refreshed on each view creation, so a reused view works
        // with the current activity.
        if(getActivity() != null ){
            mContext = getActivity();
            selectedProfileId  = ((Immunisation_SplitActivity) getActivity()).getSelectedProfileId();
        }

        recommendedListContainer = mInflateView.findViewById(R.id.recommended_container);
        precautionAlertTextView = mInflateView.findViewById(R.id.tv_textPrecautionAlert);

        initTitleBar();
        return mInflateView;
    }
    private void initTitleBar(){
        // Back is shown only on phones. The legend button is always INVISIBLE, which keeps its
        // space in the title bar.
        if( FMSDevice.deviceClass() == FMSDevice.DeviceClass.DeviceClassPhone) {
            mInflateView.findViewById(R.id.backButton).setVisibility(View.VISIBLE);
            mInflateView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }else{
            mInflateView.findViewById(R.id.backButton).setVisibility(View.GONE);
        }

        mInflateView.findViewById(R.id.legendButton).setVisibility(View.INVISIBLE);
    }
    public void updateRecommended() {
        String selectedAge = ImmunisationManager.getInstance(getActivity()).getSelectedAge();

        // A null or empty age leaves the current rows unchanged.
        if (selectedAge != null && !selectedAge.equals("")) {
            ArrayList<Recommendation> recommendations = ImmunisationManager.getInstance(mContext).recommendedVaccines( selectedAge, selectedProfileId);
            Collections.sort(recommendations);
            if (recommendations.size() != 0) {
                recommendedListContainer.removeAllViews();
                recommendedListContainer.setVisibility(View.VISIBLE);
                precautionAlertTextView.setVisibility(View.GONE);


                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < recommendations.size(); i++) {
                    View v = inflater.inflate(R.layout.profile_recomended_list_item, null);
                    // The last row hides its view_1 separator; a single row counts as the last.
                    if (recommendations.size()==1 || i==recommendations.size() - 1) v.findViewById(R.id.view_1).setVisibility(View.INVISIBLE);
                    final TextView tv = v.findViewById(R.id.tv_name_vaccina);

                    Recommendation item = recommendations.get(i);
                    String sTitle = item.vaccineName;

                    if( item.isPrecaution ) {
                        // Precautions get a warning-sign prefix and reveal the alert text, which
                        // was hidden before the loop.
                        sTitle = "\u26A0\uFE0F " + sTitle;
                        precautionAlertTextView.setVisibility(View.VISIBLE);
                    }

                    tv.setText(sTitle);

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The prefix is stripped so the name lookup receives the plain vaccine
                            // name.
                            showVaccineInformation( tv.getText().toString().replace("\u26A0\uFE0F ", "") );
                        }
                    });
                    recommendedListContainer.addView(v);
                }

                recommendedListContainer.invalidate();
            }else {
                recommendedListContainer.removeAllViews();
                // An empty result clears the rows and makes the container INVISIBLE, so it keeps
                // its layout space.
                recommendedListContainer.setVisibility(View.INVISIBLE);
                precautionAlertTextView.setVisibility(View.GONE);
            }
        }
    }

    public void showVaccineInformation( String recomendedName ){
        // The selection always goes to the host listener with position 0; this fragment never
        // starts a new activity.
        String selectedVaccine = ImmunisationManager.getInstance(getActivity()).getVaccineIdByRecommendedName( recomendedName );

        if(getActivity() == null || !(getActivity() instanceof ListFragment.OnSelectedDataChangeListener) ){
            return;
        }

        String vaccineName = ImmunisationManager.getInstance( getActivity() ).getModel().getVaccineById( selectedVaccine ).getShortName();

        ListFragment.OnSelectedDataChangeListener listener = (ListFragment.OnSelectedDataChangeListener) getActivity();

        listener.onItemVaccineSelected(vaccineName, 0, selectedVaccine);

    }

}
