/*
 * Shows a multiple-choice list of conditions or circumstances for the profile selected in the host
 * activity, and on Apply writes the ticked items into the shared ImmunisationManager. Call
 * setFragmentType before the view is created, because both the adapter and the apply step read
 * currentType. Row clicks only update the adapter's own checked set. The manager changes only when
 * Apply is pressed: it clears the matching list and re-adds each ticked item. Apply and Cancel
 * both notify the listener, if one is set, and then navigate back.
 */
package com.zalnolin.immunizations.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.controll.ConditionsAdapter;

public class ProfileSelectConditionsFragment extends BaseFragment
{
    public static String SELECT_CONDITIONS = "Conditions";
    public static String SELECT_CIRCUMSTANCES = "Circumstances";
    /**
     * Any value other than SELECT_CONDITIONS is treated as circumstances when the selection is
     * saved in updateCheckedInManager.
     */
    private String currentType = SELECT_CONDITIONS;

    private ListView mListView;
    private View mInflateView;
    private TextView mConfirmationButton;
    private TextView mCancelButton;
    private OnConditionsListener listener;

    public void setFragmentType(String type) {
        currentType = type;
    }

    public void setListener(OnConditionsListener listener) { this.listener = listener;}

    public interface OnConditionsListener
    {
        void conditionsChanged();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is cached across onCreateView calls, but the title bar, adapter and
        // click listener are rebuilt each time.
        if (mInflateView == null)
        {
            mInflateView = inflater.inflate(R.layout.profile_select_conditions_fragment, container, false);
        }
        else
        {
            // Detach the cached view from its previous parent before it is returned again
            if (mInflateView.getParent() != null) {
                ((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
            }
        }

        initTitleBar();
        // The host must be an Immunisation_SplitActivity, or this cast throws a
        // ClassCastException.
        String selectedProfileId = ((Immunisation_SplitActivity) getActivity()).getSelectedProfileId();

        mListView = mInflateView.findViewById(R.id.conditionsList);
        // In multiple-choice mode the ListView toggles a row's checked state before onItemClick
        // runs, so isChecked below already gives the new state.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        ConditionsAdapter adapter = new ConditionsAdapter(this.getActivity(), mListView, currentType, selectedProfileId);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener
                (
                        new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                String condition = (String) ((ConditionsAdapter) mListView.getAdapter()).getItem(position);
                                // Row views from ConditionsAdapter must implement Checkable, or
                                // this cast fails.
                                if (((Checkable) view).isChecked())
                                {
                                    ((ConditionsAdapter) mListView.getAdapter()).addCheckedConditions(condition);
                                } else {
                                    ((ConditionsAdapter) mListView.getAdapter()).removeCheckedCondition(condition);
                                }

                            }
                        }
                );
        return mInflateView;
    }

    /**
     * Replaces the stored list rather than merging into it: if the manager held A and B and the
     * user ticked B and C, it ends up holding B and C.
     */
    private void updateCheckedInManager(){
        if (currentType.equals(SELECT_CONDITIONS)) {
            ImmunisationManager.getInstance(getActivity()).clearAllCheckedConditions();
            for (String con : ((ConditionsAdapter) mListView.getAdapter()).getCheckedConditions()) {
                ImmunisationManager.getInstance(getActivity()).addChecked_Conditions(con);
            }
        } else {
            ImmunisationManager.getInstance(getActivity()).clearAllCheckedCircums();
            for (String con : ((ConditionsAdapter) mListView.getAdapter()).getCheckedConditions()) {
                ImmunisationManager.getInstance(getActivity()).addChecked_Circums(con);
            }
        }
    }

    private void initTitleBar()
    {
        mConfirmationButton = mInflateView.findViewById(R.id.applyButton);

        mConfirmationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The manager is updated before the listener is notified, so conditionsChanged
                // sees the new selection.
                updateCheckedInManager();
                if (listener != null) { listener.conditionsChanged();}
                getActivity().onBackPressed();
            }
        });

        mCancelButton = mInflateView.findViewById(R.id.cancelButton);
        mCancelButton.setOnClickListener((new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cancel writes nothing to the manager, so the listener reads the previously saved
                // selection.
                if (listener != null) { listener.conditionsChanged();}
                getActivity().onBackPressed();
            }
        }));
    }
}
