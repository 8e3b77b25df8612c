/*
 * Lists the entries of the current immunisation module inside Immunisation_SplitActivity and
 * reports the chosen entry back to that activity. onCreateView takes the module from the activity
 * and the title from its launch intent, sets up the back button and fills the list by module type:
 * condition titles for a category, vaccine titles with their ids, or info titles. When the vaccine
 * or info module has exactly one entry, that entry is reported at once and no list is built.
 * Selection goes through OnSelectedDataChangeListener, and the tapped position is kept so the
 * highlight can be redrawn after a configuration change.
 */
package com.zalnolin.immunizations.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnolin.fmslib.FMSApplication;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.controll.ListFragmentAdapter;
import com.zalnolin.immunizations.model.Condition;
import com.zalnolin.immunizations.model.InfoItem;
import com.zalnolin.immunizations.model.Vaccine;
import com.zalnolin.immunizations.model.module.ByConditionModule;
import com.zalnolin.immunizations.model.module.ByTypeModule;
import com.zalnolin.immunizations.model.module.ImmunizationModule;
import com.zalnolin.immunizations.model.module.InformationModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListFragment extends BaseFragment  {

	View mInflateView;
	private ListView mListView ;

	List<String> items = new ArrayList<String>();
	List<String> itemsId = new ArrayList<String>();

    /**
     * vaccinesMap only decides whether there is a single vaccine; infoList and conditionList are
     * indexed by row position to find the id of a tapped row.
     */
    private HashMap<String, Vaccine> vaccinesMap;
	private ArrayList<InfoItem> infoList;
	private ArrayList<InfoItem> conditionList;
    private String act_title;
	private String lanchTitle;

	private ImmunizationModule module;

	/**
	 * Last tapped row; it stays INVALID_POSITION until a tap, which can only happen once the list
	 * view exists.
	 */
	private int currentPosition=AdapterView.INVALID_POSITION;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		if (mInflateView == null) {
			mInflateView = inflater.inflate(R.layout.list_fragment,container, false);
		} else if (mInflateView != null && mInflateView.getParent() != null) {
			((ViewGroup)mInflateView.getParent()).removeView(mInflateView);
		}


		if(getActivity()!=null) {
			// The cast means this fragment works only inside Immunisation_SplitActivity.
			module = ((Immunisation_SplitActivity) getActivity()).getModule();
		}

		Bundle args = getActivity().getIntent().getExtras();
		if(args!=null && args.containsKey("title")){
			act_title = args.getString("title");
			// lanchTitle is taken once from the intent title and kept on later calls.
			if(lanchTitle == null || lanchTitle.length() == 0){
				lanchTitle = act_title;
			}
		}

        int index = 0;

		Log.i(FMSApplication.APP_LOG_TAG, "act_title: calc index:"+index);

		initTitleBar();

		// Without a module the view shows only its back button.
		if(module != null) {
            initModuleContent();
        }

		return mInflateView;
	}

	private void initModuleContent(){
		if(module instanceof ByConditionModule){
			if(getActivity() != null && getActivity() instanceof Immunisation_SplitActivity){
                String name = ((Immunisation_SplitActivity) getActivity()).getSelectedConditionCategoryName();
                // The category name chosen earlier is turned back into a category, and its titles
                // and condition objects are loaded; rows map to conditionList by position, so both
                // lists must share an order.
                Condition.ConditionCategory category = Condition.ConditionCategory.getTypeByName(getContext(),name);
                items = new ArrayList<String>();
                items = ImmunisationManager.getInstance(getActivity()).getConditionTitlesList(category);
                conditionList = ImmunisationManager.getInstance(getActivity()).getConditionsList(category);
            }
			initListView();
		}
		else if(module instanceof ByTypeModule){
			vaccinesMap = ImmunisationManager.getInstance(getActivity()).getModel().getVaccines();
			// With one vaccine the ids are loaded and that vaccine is reported straight away;
			// initListView is not run, so mListView stays null.
			if(vaccinesMap.size() == 1){
				// the single vaccine is opened directly, so its id has to be known
				itemsId = ImmunisationManager.getInstance(getActivity()).getVaccinesListIds();
				startVaccineItem(0);
			}
			else{
				items = ImmunisationManager.getInstance(getActivity()).getVaccinesListTitle();
				itemsId = ImmunisationManager.getInstance(getActivity()).getVaccinesListIds();
				initListView();}
		}else if(module instanceof InformationModule){
			infoList = ImmunisationManager.getInstance(getActivity()).getInfo();

			// A single info item is likewise reported directly without building the list.
			if(infoList.size() == 1){
				startInfoItem(0);
			}else{
				items = ImmunisationManager.getInstance(getActivity()).getInfoTitles();
				initListView();
			}
		}
	}

	private void initListView(){

		if(items == null)
			items = new ArrayList<String>();

		mListView = mInflateView.findViewById(R.id.conditionsList);
		// Making instance of the adapter and passing in the items.

		ListFragmentAdapter customListAdapter = new ListFragmentAdapter(getActivity(), mListView, items);
		// Assigning the adapter to ListView.
		mListView.setAdapter(customListAdapter);
		// Defining a listener for clicking list items and using the position
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				// When user clicks on items and then the position for it is used to retrieve it from ListView
				highlightListItem(position);
				// Remembered so onConfigurationChanged can redraw this highlight.
				currentPosition = position;

				// Vaccine rows are not marked selected on the view; the adapter's highlight alone
				// shows them.
				if(module instanceof ByTypeModule){
					startVaccineItem(position);
				}
				else if (module instanceof InformationModule) {
					v.setSelected(true);
					startInfoItem(position);
				}
				else if(module instanceof ByConditionModule){
					v.setSelected(true);
					startConditionItem(position);
				}
			}



		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// INVALID_POSITION means no row has been tapped yet.
		if ( currentPosition != AdapterView.INVALID_POSITION ) {
			highlightListItem(currentPosition);
		}
	}

	/**
	 * Notifying the change makes the ListView rebind its rows where they are, so the new selection
	 * is drawn and the list keeps its scroll position.
	 */
	private void highlightListItem(int position ) {
		// Relies on the adapter set in initListView; it is reached only after a row tap, so the
		// list exists.
		ListFragmentAdapter adapter = (ListFragmentAdapter) mListView.getAdapter();
		adapter.setSelectedItem( position );
		adapter.notifyDataSetChanged();
	}

	private void initTitleBar() {

		mInflateView.findViewById(R.id.backButton).setVisibility(View.VISIBLE);
		mInflateView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back button defers to the activity's own back handling.
				getActivity().onBackPressed();
			}
		});
	}



	private void startVaccineItem(int position){
        if(getActivity()==null)
            return;
		// The row's id is looked up in the model to get the short name, which is passed with the
		// position and id to the activity.
		String shortName = ImmunisationManager.getInstance(getActivity()).getModel().getVaccineById(itemsId.get(position)).getShortName();
        OnSelectedDataChangeListener selectedDataChangeListener = (OnSelectedDataChangeListener) getActivity();
        selectedDataChangeListener.onItemVaccineSelected(shortName, position, itemsId.get(position));
    }



	private void startInfoItem(int position){
        if(getActivity()==null)
            return;
        OnSelectedDataChangeListener selectedDataChangeListener = (OnSelectedDataChangeListener) getActivity();
        // The position indexes infoList directly, so the info titles must come in the same order
        // as getInfo returns the items.
        selectedDataChangeListener.onItemInfoSelected(position, infoList.get(position).getId());

    }

	private void startConditionItem(int position){
        if(getActivity()==null)
            return;
		OnSelectedDataChangeListener selectedDataChangeListener = (OnSelectedDataChangeListener) getActivity();
		// Only the condition id is sent, through the one-argument overload.
		selectedDataChangeListener.onItemConditionsSelected(conditionList.get(position).getId());

	}



	/**
	 * Callbacks the host activity implements; the fragment casts the activity to this type, so a
	 * host without it fails with a ClassCastException on the first selection.
	 */
	public interface OnSelectedDataChangeListener {
		void onItemVaccineSelected(String vaccineTitle, int position, String vaccineId);
		void onItemVaccineSectionSelected(String sectionTitle, int sectionIndex, String sectionId);
		void onItemInfoSelected(int position, String infoId);
		void onItemConditionsSelected(String conditionId);
		void onItemConditionsSelected(String conditionId, int position);
	}

}
