/*
 * Lets the user build an immunisation profile from an age spinner plus lists of chosen conditions
 * and circumstances, and shows the vaccines recommended for that profile. Each selection is kept
 * in the ImmunisationManager singleton, not in the fragment. After the age changes or a selected
 * row is deleted, the host activity is told through OnSelectedDataChangeListener, and when called,
 * updateRecommended rebuilds the recommended list from the stored age and profile id. Conditions
 * and circumstances are picked in ProfileSelectConditionsFragment, which calls conditionsChanged
 * so the selected rows are redrawn. The host must be an Immunisation_SplitActivity that also
 * implements OnSelectedDataChangeListener, since the code casts to both.
 */
package com.zalnolin.immunizations.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnolin.fmslib.FMSApplication;
import com.zalnolin.fmslib.FMSDevice;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.model.byProfile.Recommendation;
import com.zalnolin.immunizations.model.module.ImmunizationModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileFragment extends BaseFragment implements ProfileSelectConditionsFragment.OnConditionsListener {
    private LinearLayout selectedCircumList;
    private LinearLayout selectedConditionList;
    private Spinner spinnerAge;
    private String act_title;
    private String lanchTitle;
    private LinearLayout recommendedContainer, recommendedListContainer;
    View mInflateView;
    /**
     * The host activity implements this; it is called after the age changes or after a selected
     * condition or circumstance is deleted.
     */
    public interface OnSelectedDataChangeListener{
        void onSelectedDataChanged();
    }

    /**
     * Read from the host activity on each onCreateView and passed to the manager when looking up
     * ages and recommendations.
     */
    private String selectedProfileId;

    private TextView  precautionAlertTextView;

    /**
     * Index of the hint item appended by make_spinner; INVALID_POSITION until the spinner has been
     * built.
     */
    private int hintPosition = AdapterView.INVALID_POSITION;

    @Override
    public void onResume() {
        super.onResume();
        // onPause detached the listener; age selections are stored again from here on.
        if( spinnerAge!=null ) {
            spinnerAge.setOnItemSelectedListener(agaAdapterListener);
        }
        // onCreate stores the hint text as the selected age, so on a new fragment this branch runs
        // and the spinner shows the hint instead of the first real age.
        if (ImmunisationManager.getInstance(getActivity()).getSelectedAge().equals(getString(R.string.ultra_select_age))) {
            // The selection is posted to the spinner's message queue, so it runs after onResume
            // returns.
            spinnerAge.post(new Runnable() {
                @Override
                public void run() {
                    spinnerAge.setSelection(hintPosition);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation; the manager is a shared singleton, so an age chosen earlier
        // would otherwise carry over.
        ImmunisationManager.getInstance(getActivity()).setSelectedAge(getString(R.string.ultra_select_age));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached while paused so selection callbacks from the spinner neither write the stored
        // age nor notify the activity; onResume reattaches it.
        if( spinnerAge!=null ) {
            spinnerAge.setOnItemSelectedListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept across view recreations. When it is reused, it is
        // first removed from its old parent because a View can be attached to only one parent.
        if( mInflateView == null ) {
            mInflateView = inflater.inflate(R.layout.profile_fragment, container, false);
        }else if( mInflateView != null && mInflateView.getParent() != null ){
            ((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
        }

        // lanchTitle keeps the first non-empty title seen; later titles only update act_title.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("title")) {
                act_title = extras.getString("title");
                if (lanchTitle == null || lanchTitle.length() == 0) {
                    lanchTitle = act_title;
                }
            }
        }
        if(getActivity() != null ){
            selectedProfileId  = ((Immunisation_SplitActivity) getActivity()).getSelectedProfileId();
        }

        int index=0;

        Log.i(FMSApplication.APP_LOG_TAG, "act_title: calc index:" + index);


        recommendedContainer = mInflateView.findViewById(R.id.recommended_container_fragment);
        // Starts visible only on phones; updateRecommended can still show it later when there are
        // recommendations.
        recommendedContainer.setVisibility( FMSDevice.deviceClass() != FMSDevice.DeviceClass.DeviceClassPhone ? View.GONE : View.VISIBLE);
        recommendedListContainer = mInflateView.findViewById(R.id.recommended_container);
        precautionAlertTextView = mInflateView.findViewById(R.id.tv_textPrecautionAlert);
        // setConfigurations builds the spinner, which relies on mInflateView and selectedProfileId
        // being set above.
        setConfigurations();
        initTitleBar();

        selectedConditionList = mInflateView.findViewById(R.id.checked_conditions_list_container);
        selectedCircumList    = mInflateView.findViewById(R.id.checked_circumstances_list_container);
        // Both list containers are looked up before this call because updateSelectedLists writes
        // rows into them.
        updateSelectedLists();


        return mInflateView;
    }

    /**
     * Rebuilds the spinner with the profile's ages plus the hint text as an extra last item.
     * HintAdapter hides that last item from the drop-down, and hintPosition is its index. With 3
     * ages there are 4 items, getCount() returns 3, and setSelection(3) shows the hint.
     */
    private void make_spinner() {
        ArrayList<String> items = ImmunisationManager.getInstance(getActivity()).getAgesStringArray(selectedProfileId);

        String hint = getString(R.string.ultra_select_age);


        items.add(hint);

        spinnerAge = mInflateView.findViewById(R.id.spinnerAge);

        HintAdapter adapter = new HintAdapter(
                getActivity(), items,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAge.setAdapter(adapter);

        hintPosition = adapter.getCount();

        spinnerAge.setOnItemSelectedListener(agaAdapterListener);
    }

    /**
     * Reports one item fewer than it holds, so the last entry (the hint) is never offered in the
     * drop-down but can still be selected by index.
     */
    public class HintAdapter extends ArrayAdapter<String> {

        public HintAdapter(Context theContext, List<String> objects,int resource) {
            super(theContext,resource,  objects);
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            // An empty list stays at 0 instead of going to -1.
            return count > 0 ? count - 1 : count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            ((TextView)v).setTextColor(Color.BLACK);
            return v;
        }
    };

    /**
     * Stores the shown text of the picked row as the selected age, so picking the hint stores the
     * hint text itself. The activity is notified even when no view was passed, and the cast fails
     * unless the activity implements OnSelectedDataChangeListener.
     */
    AdapterView.OnItemSelectedListener agaAdapterListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            if(v!=null){
                String age = ((TextView) v).getText().toString();
                ImmunisationManager.getInstance(getActivity()).setSelectedAge(age);
            }
            OnSelectedDataChangeListener listener = (OnSelectedDataChangeListener) getActivity();
            listener.onSelectedDataChanged();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public void conditionsChanged() {
        updateSelectedLists();
    }

    private void initTitleBar(){
        mInflateView.findViewById(R.id.backButton).setVisibility(View.VISIBLE);
        mInflateView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mInflateView.findViewById(R.id.resetButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanSelectedData();
            }
        });
    }
    private void setConfigurations(){
        make_spinner();

        mInflateView.findViewById(R.id.ll_AddConditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConditionsDialogFragment(ProfileSelectConditionsFragment.SELECT_CONDITIONS);
            }
        });

        mInflateView.findViewById(R.id.ll_AddCircumstances).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConditionsDialogFragment(ProfileSelectConditionsFragment.SELECT_CIRCUMSTANCES);
            }
        });
    }

    /**
     * Rebuilding the spinner gives it a new adapter. The checked lists are cleared in the manager
     * before the rows are redrawn, and the hint is selected last so the spinner shows it.
     */
    private void cleanSelectedData(){
        make_spinner();
        ImmunisationManager.getInstance(getActivity()).setChecked_Conditions(null);
        ImmunisationManager.getInstance(getActivity()).setChecked_Circums(null);
        updateSelectedLists();
        spinnerAge.setSelection(hintPosition);
    }
    private void updateSelectedLists(){
        // A hidden container is skipped, so its rows are not rebuilt while it is not shown.
        if( mInflateView.findViewById(R.id.conditions_container).getVisibility() == View.VISIBLE ){
            updateConditionsList();
        }
        if( mInflateView.findViewById(R.id.circumtances_container).getVisibility() == View.VISIBLE ){
            updateCircumtancesList();
        }
    }

    /**
     * Inflates one row per checked condition, then clears and refills the container in a single
     * posted runnable, so the old rows are replaced in one step.
     */
    public void updateConditionsList() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ArrayList<View> viewArray=new ArrayList<View>();
        ArrayList<String> checked_Conditions = ImmunisationManager.getInstance(getActivity()).getChecked_Conditions();

        for (final String item : checked_Conditions) {
            View v = inflater.inflate(R.layout.profile_checked_conditions_list_item, null);

            setViewData(ProfileSelectConditionsFragment.SELECT_CONDITIONS, item, v, checked_Conditions.indexOf(item) == (checked_Conditions.size() - 1) ? false : true );

            viewArray.add(v);
        }

        selectedConditionList.post(new Runnable() {
            @Override
            public void run() {
                selectedConditionList.removeAllViews();
                for(View v:viewArray){
                    selectedConditionList.addView(v);
                }
            }
        });

    }

    /**
     * Same flow as updateConditionsList, applied to the checked circumstances and their container.
     */
    public void updateCircumtancesList() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ArrayList<View> viewArray=new ArrayList<View>();

        ArrayList<String> checked_Circums = ImmunisationManager.getInstance(getActivity()).getChecked_Circums();

        for (final String item : checked_Circums) {
            View v = inflater.inflate(R.layout.profile_checked_conditions_list_item, null);

            setViewData(ProfileSelectConditionsFragment.SELECT_CIRCUMSTANCES, item, v, checked_Circums.indexOf(item) == (checked_Circums.size() - 1) ? false : true );

            viewArray.add(v);
        }

        selectedCircumList.post(new Runnable() {
            @Override
            public void run() {
                selectedCircumList.removeAllViews();
                for(View v:viewArray){
                    selectedCircumList.addView(v);
                }
            }
        });




    }

    /**
     * Fills one selected row and wires its delete button; the item text is stored as the button's
     * tag and read back on click.
     */
    private void setViewData(final String selectedType, String curItem, View rowView, Boolean isDivider ){
        ((TextView)rowView.findViewById(R.id.title)).setText(curItem);
        rowView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
        rowView.findViewById(R.id.delete).setTag(curItem);

        rowView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSelectedDataChangeListener listener = (OnSelectedDataChangeListener) getActivity();
                String checkedItem=(String)v.getTag();
                // A condition row is removed only while its text is still in the conditions list;
                // otherwise the circumstances list is checked. Each removal redraws only its own
                // list and then notifies the activity.
                if( selectedType.equals(ProfileSelectConditionsFragment.SELECT_CONDITIONS) && ImmunisationManager.getInstance(getActivity()).getChecked_Conditions().contains(checkedItem) ){
                    ImmunisationManager.getInstance(getActivity()).removeChecked_Condition(checkedItem);
                    updateConditionsList();
                    listener.onSelectedDataChanged();
                }else if( ImmunisationManager.getInstance(getActivity()).getChecked_Circums().contains(checkedItem) ){
                    ImmunisationManager.getInstance(getActivity()).removeChecked_Circums(checkedItem);
                    updateCircumtancesList();
                    listener.onSelectedDataChanged();
                }
            }
        });
    }

    /**
     * Opens the picker in the activity's left frame. The type is passed to both newInstance and
     * setFragmentType, and this fragment is set as the listener that gets conditionsChanged.
     */
    public void showConditionsDialogFragment(String fragmentType) {
        if(getActivity() == null ){
            return;
        }
        ProfileSelectConditionsFragment fragment = (ProfileSelectConditionsFragment) ProfileSelectConditionsFragment.newInstance(ProfileSelectConditionsFragment.class, fragmentType, new Bundle());
        fragment.setFragmentType(fragmentType);
        fragment.setListener(this);
        ((Immunisation_SplitActivity) getActivity()).makeTransactionInLeftFrame(fragment);
    }

    /**
     * A null or empty stored age does nothing, so the rows already shown stay on screen.
     */
    public void updateRecommended() {
        String selectedAge = ImmunisationManager.getInstance(getActivity()).getSelectedAge();

        if (selectedAge != null && !selectedAge.equals("")){
            ArrayList<Recommendation> recommendations = ImmunisationManager.getInstance(getActivity()).recommendedVaccines( selectedAge, selectedProfileId );
            // Uses Recommendation's own natural ordering.
            Collections.sort(recommendations);
            if (recommendations.size() != 0) {
                recommendedListContainer.removeAllViews();
                recommendedContainer.setVisibility(View.VISIBLE);
                precautionAlertTextView.setVisibility(View.GONE);

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < recommendations.size(); i++) {
                    View v = inflater.inflate(R.layout.profile_recomended_list_item, null);
                    // The last row hides its view_1 separator; with a single recommendation, that
                    // row is also the last.
                    if( recommendations.size() == 1 || i == recommendations.size() - 1 ){
                        v.findViewById(R.id.view_1).setVisibility(View.INVISIBLE);
                    }
                    final TextView tv = v.findViewById(R.id.tv_name_vaccina);
                    Recommendation item = recommendations.get(i);
                    String sTitle = item.vaccineName;

                    // Precautions get a warning-sign prefix and reveal the alert text, which was
                    // hidden before the loop.
                    if( item.isPrecaution ) {
                        sTitle = "\u26A0\uFE0F " + sTitle;
                        precautionAlertTextView.setVisibility(View.VISIBLE);
                    }

                    tv.setText(sTitle);

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The prefix is stripped so the lookup receives the plain vaccine
                            // name.
                            showVaccineInformation( tv.getText().toString().replace("\u26A0\uFE0F ", "") );
                        }
                    });
                    recommendedListContainer.addView(v);
                }

                recommendedListContainer.invalidate();
            }else {
                recommendedListContainer.removeAllViews();
                recommendedContainer.setVisibility(View.GONE);
                precautionAlertTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resolves the vaccine id from the shown name, then either starts a new split activity for it
     * or hands the selection to the host.
     */
    public void showVaccineInformation( String recomendedName ){
        String selectedVaccine = ImmunisationManager.getInstance(getActivity()).getVaccineIdByRecommendedName( recomendedName );

        // The host must implement ListFragment's listener interface even when the intent branch is
        // taken.
        if(getActivity() == null || !(getActivity() instanceof ListFragment.OnSelectedDataChangeListener) ){
            return;
        }
        // On narrow tablets the detail opens in a new Immunisation_SplitActivity carrying the
        // module title, module index and vaccine id; request code 1 lets the host identify the
        // result.
        if( ((Immunisation_SplitActivity) getActivity()).isNarrowTablet() ){
            Intent intent = new Intent(getActivity(), Immunisation_SplitActivity.class);
            ImmunizationModule immunizationModule = ((Immunisation_SplitActivity) getActivity()).getModule();
            intent.putExtra("title", immunizationModule.getTitle());
            intent.putExtra("lanchTitle", immunizationModule.getTitle());
            intent.putExtra("moduleIndex", immunizationModule.getIndex());
            intent.putExtra("vaccineId", selectedVaccine);

            getActivity().startActivityForResult(intent, 1);
        }else{
            // On other devices, the vaccine's short name, position 0 and the id go to the host
            // listener.
            String vaccineName = ImmunisationManager.getInstance( getActivity() ).getModel().getVaccineById( selectedVaccine ).getShortName();

            ListFragment.OnSelectedDataChangeListener listener = (ListFragment.OnSelectedDataChangeListener) getActivity();

            listener.onItemVaccineSelected(vaccineName, 0, selectedVaccine);
        }
    }

}
