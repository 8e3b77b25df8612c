/*
 * Shows a placeholder message chosen by the type of the module that the hosting
 * Immunisation_SplitActivity reports: no vaccine, no profile setting or no info item selected. Any
 * other module, or none, leaves the layout's own text in place.
 */
package com.zalnolin.immunizations.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.model.module.ByProfileModule;
import com.zalnolin.immunizations.model.module.ByTypeModule;
import com.zalnolin.immunizations.model.module.ImmunizationModule;
import com.zalnolin.immunizations.model.module.InformationModule;

public class TextFragment extends BaseFragment {

    ImmunizationModule module;
    View mInflateView;

    public TextFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused, and a reused view is first detached from its old parent,
        // since a view may have only one parent.
        if (mInflateView == null) {
            mInflateView = inflater.inflate(R.layout.text_fragment, container, false);
        } else if ((mInflateView != null) && (mInflateView.getParent() != null)) {
            ((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
        }

        if(getActivity() != null){
            // The host must be an Immunisation_SplitActivity, or this cast throws
            // ClassCastException.
            module = ((Immunisation_SplitActivity)getActivity()).getModule();
        }

        // The three checks are independent; since instanceof is false for null, the null tests
        // decide nothing extra.
        if(module != null && module instanceof ByTypeModule){
            TextView message = mInflateView.findViewById(R.id.tv_right_fragment_title);
            message.setText(getString(R.string.no_vaccine_selected));
        }

        if(module != null && module instanceof ByProfileModule){
            TextView message = mInflateView.findViewById(R.id.tv_right_fragment_title);
            message.setText(getString(R.string.no_profile_settings_selected));
        }

        if(module != null && module instanceof InformationModule){
            TextView message = mInflateView.findViewById(R.id.tv_right_fragment_title);
            message.setText(getString(R.string.no_info_item_selected));
        }

        return mInflateView;
    }
}
