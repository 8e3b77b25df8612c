/*
 * Shows the section titles of one vaccine, info item or condition as a tappable list and reports
 * each tap to the hosting activity. onCreateView reads the fragment arguments, then initListView
 * calls initArrays to fill the parallel lists items (titles) and itemsIds (ids) from
 * ImmunisationManager, and binds the titles to a ListFragmentAdapter. The highlighted row is kept
 * by the adapter, and currentPosition lets it be restored after a configuration change. On tablets
 * the first row is highlighted when the view is created, and onResume sets the title bar text. The
 * host activity must implement ListFragment.OnSelectedDataChangeListener, because every tap is
 * cast to it.
 */
package com.zalnolin.immunizations.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolin.fmslib.FMSDevice;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.controll.ListFragmentAdapter;
import com.zalnolin.immunizations.model.Condition;
import com.zalnolin.immunizations.model.InfoItem;
import com.zalnolin.immunizations.model.VaccineSection;

import java.util.ArrayList;
import java.util.List;

public class VaccinesListViewFragment extends BaseFragment{

	View mInflateView;
	private String act_title;
	/**
	 * items and itemsIds are parallel: index i of both describes the same section, and initArrays
	 * always replaces them together.
	 */
	List<String> items = new ArrayList<String>();
	List<String> itemsIds = new ArrayList<String>();
	private ListView mListView;
	/**
	 * Stays INVALID_POSITION until the first tap, so onConfigurationChanged re-highlights only a
	 * row the user has chosen.
	 */
	private int currentPosition = AdapterView.INVALID_POSITION;
	private String lanchTitle;
	
	private String vaccineId;
	private String infoId;
	private String conditionId;
	
	public VaccinesListViewFragment() {
		super();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if (FMSDevice.isTablet()){
			if (mInflateView != null){
				TextView txt_titleBar = mInflateView.findViewById(R.id.TextView01_TitleBar);
				if (txt_titleBar != null && getFragmentTitle() != null){
					// If a vaccine or info id is set, the shared sections title is shown.
					// Otherwise the fragment title is shown, which includes condition lists.
					if (vaccineId == null && infoId == null){
						txt_titleBar.setText(getFragmentTitle());
					}
					else {
						txt_titleBar.setText(getString(R.string.sections_title));
					}
				}
			}
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The view is inflated only once and then reused. On later calls it is detached from its
		// old parent first, because a view can have only one parent.
		if (mInflateView == null){
			mInflateView = inflater.inflate(R.layout.list_fragment, container, false);
		}
		else if (mInflateView != null && mInflateView.getParent() != null){
			((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
		}
		
		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey("title")) {
			act_title = arguments.getString("title");
			// Keeps the first non-empty title; later titles update act_title but leave lanchTitle
			// unchanged.
			if (lanchTitle == null || lanchTitle.length() == 0){
				lanchTitle = act_title;
			} 
		}
		
		// These are else-if checks, so a bundle holding several ids yields only one: vaccine_id,
		// then info_id, then condition_id.
		if (arguments != null && arguments.containsKey("vaccine_id")) {
			vaccineId = arguments.getString("vaccine_id");
		}
		else if (arguments != null && arguments.containsKey("info_id")) {
			infoId = arguments.getString("info_id");
		}		
		else if (arguments != null && arguments.containsKey("condition_id")) {
			conditionId = arguments.getString("condition_id");
		}

		setFragmentTitle(act_title);
		
		initTitleBar();
		// This must run before highlightListItem, which reads the adapter that initListView sets.
		initListView();
		
		if (FMSDevice.isTablet()) {
			// The first row is only marked visually. onItemSelected is not called, and
			// currentPosition stays invalid.
			highlightListItem(0);			
		}
		
		return mInflateView;
	}

	private void initTitleBar() {
		mInflateView.findViewById(R.id.backButton).setVisibility(View.VISIBLE);
		mInflateView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});
	}
	
	private void initListView() {
		initArrays();
		mListView = mInflateView.findViewById(R.id.conditionsList);
		mListView.setAdapter(new ListFragmentAdapter(getActivity(), mListView, items));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					highlightListItem(position);
					currentPosition = position;
					onItemSelected(position);
				}
	    });
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  if (currentPosition != AdapterView.INVALID_POSITION){
	  	highlightListItem(currentPosition);
	  }
	}

	/**
	 * Setting the same adapter again makes the ListView reload its rows from it, so they are
	 * redrawn with the new selected item.
	 */
	private void highlightListItem(int position) {
		ListFragmentAdapter currentAdapter = (ListFragmentAdapter) mListView.getAdapter();
		currentAdapter.setSelectedItem(position);
		mListView.setAdapter(currentAdapter);
	}
	
	/**
	 * The title and id are taken at the same index of the parallel lists. When the fragment is
	 * detached and there is no activity, the tap is dropped.
	 */
	private void onItemSelected(int indexPos) {
		if (getActivity() != null) {
			((ListFragment.OnSelectedDataChangeListener) getActivity()).onItemVaccineSectionSelected(items.get(indexPos), indexPos, itemsIds.get(indexPos));
		}
	}
	
	/**
	 * Uses the same precedence as the argument checks: vaccine, then info, then condition. If no
	 * id is set, the lists stay as they were. For example, a vaccine with sections s1, s2 and s3
	 * gives items [s1.title, s2.title, s3.title] and itemsIds [s1.id, s2.id, s3.id].
	 */
	private void initArrays() {
		if (vaccineId != null && !vaccineId.isEmpty()){
			ArrayList<VaccineSection> sectionsList = ImmunisationManager.getInstance(getActivity())
					.getModel().getVaccineById(vaccineId).getInformation().getSections();
			items = new ArrayList<String>();
			itemsIds = new ArrayList<String>();
			for (int i = 0; i < sectionsList.size(); i++) {
				items.add(sectionsList.get(i).getTitle());
				itemsIds.add(sectionsList.get(i).getId());
			}
		}
		else if (infoId != null && !infoId.isEmpty()){
			InfoItem infoItem = ImmunisationManager.getInstance(getActivity()).getInfoItemById(infoId);
			ArrayList<VaccineSection> sectionsList = infoItem.getSections();
			items = new ArrayList<String>();
			itemsIds = new ArrayList<String>();
			for (int i = 0; i < sectionsList.size(); i++) {
				items.add(sectionsList.get(i).getTitle());
				itemsIds.add(sectionsList.get(i).getId());
			}
		}
		else if (conditionId != null && !conditionId.isEmpty()){
			// A condition is looked up within the category currently selected in the host, so the
			// host must be an Immunisation_SplitActivity.
			InfoItem infoItem = ImmunisationManager
					.getInstance(getActivity())
					.getConditionItemById(
							conditionId,
							Condition.ConditionCategory
									.getTypeByName(
											getActivity(),
											((Immunisation_SplitActivity) getActivity())
													.getSelectedConditionCategoryName()));
			ArrayList<VaccineSection> sectionsList = infoItem.getSections();
			
			items = new ArrayList<String>();
			itemsIds = new ArrayList<String>();
			for (int i = 0; i < sectionsList.size(); i++) {
				items.add(sectionsList.get(i).getTitle());
				itemsIds.add(sectionsList.get(i).getId());
			}
		}
		
	}
	
	
}
