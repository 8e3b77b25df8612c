/*
 * Shows the conditions of the category chosen in the hosting activity as a list and passes each
 * choice back to that activity. onCreateView reads the title argument and the activity's module
 * and category name. It then sets up the header, whose title `BaseFragment.onStart` later shows,
 * and then fills the list through `initArrays`. `items` and `itemsIds` are parallel lists:
 * position i holds one condition's name and its identifier. A tapped row, or the first row on a
 * tablet, is highlighted in the adapter and its identifier and position go to the activity.
 */
package com.zalnolin.immunizations.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnolin.fmslib.FMSDevice;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.controll.ListFragmentAdapter;
import com.zalnolin.immunizations.model.Condition;
import com.zalnolin.immunizations.model.module.ImmunizationModule;

import java.util.ArrayList;
import java.util.List;

public class ConditionsListFragment extends BaseFragment {
	/**
	 * `lanchTitle` keeps the first non-empty title this fragment received, while `act_title` is
	 * replaced by every new title argument.
	 */
	private String lanchTitle, act_title;
	View mInflateView;

	private Condition.ConditionCategory selectedCategory;
	private String selectedConditionCategoryName;
	ImmunizationModule module;

	/**
	 * Both lists are replaced in `initArrays`. `onItemSelected` depends on their indexes matching
	 * row positions in the adapter.
	 */
	List<String> items = new ArrayList<>(), itemsIds = new ArrayList<>();
	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept across calls. On reuse it is first detached from its old
		// parent, because a view with a parent cannot be added to another container.
		if (mInflateView == null) {
			mInflateView = inflater.inflate(R.layout.list_fragment, container, false);
		} else {
			if (mInflateView != null && mInflateView.getParent() != null) {
				((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
			}
		}

		Bundle extras = getArguments();
		if (extras != null) {
			if (extras.containsKey("title")) {
				act_title = extras.getString("title");
				if (lanchTitle == null || lanchTitle.length() == 0) {
					lanchTitle = act_title;
				}
			}
		}


		// Without an activity, `selectedCategory` keeps its earlier value, which is null on the
		// first call. `initArrays` then leaves the lists empty.
		if(getActivity()!=null){
			ImmunisationManager.getInstance(getActivity()).getModel();
			module = ((Immunisation_SplitActivity)getActivity()).getModule();

			selectedConditionCategoryName = ((Immunisation_SplitActivity)getActivity()).getSelectedConditionCategoryName();
			selectedCategory = Condition.ConditionCategory.getTypeByName(getActivity(),selectedConditionCategoryName);
		}

		// `setupTitles` needs `selectedCategory` from the block above. The list must be built
		// before the tablet auto-select below reads `itemsIds`.
		initTitleBar();
		initListView();

		// On tablets the first condition, if there is one, is selected at once.
		if(FMSDevice.isTablet() && !itemsIds.isEmpty())
			onItemSelected(0);

		return mInflateView;
	}

	/**
	 * Initializes the header controls of the page
	 */
	private void initTitleBar() {

		mInflateView.findViewById(R.id.resetButton).setVisibility(View.GONE);

		mInflateView.findViewById(R.id.backButton).setVisibility(View.VISIBLE);
		mInflateView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		setupTitles();

	}

	/**
	 * Initializes the list
     */
	private void initListView() {
		initArrays();
		mListView = mInflateView.findViewById(R.id.conditionsList);
		mListView.setAdapter(new ListFragmentAdapter(getActivity(), mListView, items));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				view.setSelected(true);
				onItemSelected(position);
			}
		});
	}

    /**
     * Adds the titles to the page
     */
    private void setupTitles(){

        // For example, `adult` gives "Adult Conditions", `child` gives "Child Conditions", and any
        // other or null category gives "By Conditions".
        String pageTitle = "By";
        if(selectedCategory == Condition.ConditionCategory.adult) pageTitle = "Adult";
        else if(selectedCategory == Condition.ConditionCategory.child) pageTitle = "Child";
        pageTitle += " Conditions";
        setFragmentTitle(pageTitle);
    }

	/**
	 * The activity must implement `ListFragment.OnSelectedDataChangeListener`, or the cast throws
	 * `ClassCastException`.
	 */
	private void onItemSelected(int position){

		ListFragmentAdapter adapter = ((ListFragmentAdapter)mListView.getAdapter());
		// The adapter stores the selected position, and `notifyDataSetChanged` redraws the rows so
		// the highlight moves.
		adapter.setSelectedItem(position);
		adapter.notifyDataSetChanged();

		((ListFragment.OnSelectedDataChangeListener) getActivity()).onItemConditionsSelected(itemsIds.get(position), position);
	}

	/**
	 * Builds up the array that will be passed into the list used to render the content
     */
	private void initArrays() {

		if(selectedCategory!=null){

			ArrayList<Condition> conditions = ImmunisationManager.getInstance(getActivity()).getModel().getConditionsByCategory(selectedCategory);

			// These new lists are what `initListView` hands to the adapter, so the adapter and
			// `onItemSelected` see the same data.
			items = new ArrayList();
			itemsIds = new ArrayList();
			for(int i = 0; i<conditions.size();i++){
				items.add(conditions.get(i).getName());
				itemsIds.add(conditions.get(i).getIdentifier());
			}
		}
	}

}
