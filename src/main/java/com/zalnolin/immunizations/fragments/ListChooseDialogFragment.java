/*
 * Shows a dialog that lets the user pick one entry of the current immunisation module and then
 * opens the screen for that entry. The caller sets the module, and optionally fullscreen mode,
 * before the view is created. onCreateView then takes the module's title and index, or restores
 * them from saved state, fills the parallel items and itemsId lists and binds them to the list
 * view. A row tap launches an activity with the module index, title and row data, logs a telemetry
 * event and dismisses the dialog; the OK button only dismisses.
 */
package com.zalnolin.immunizations.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.activity.Immunisation_Table;
import com.zalnolin.immunizations.bll.ImmunisationFactory;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.bll.TelemetryItem;
import com.zalnolin.immunizations.controll.ListChooseDialogAdapter;
import com.zalnolin.immunizations.model.Condition;
import com.zalnolin.immunizations.model.byProfile.Profile;
import com.zalnolin.immunizations.model.module.ByConditionModule;
import com.zalnolin.immunizations.model.module.ByProfileModule;
import com.zalnolin.immunizations.model.module.ChildCatchupScheduleModule;
import com.zalnolin.immunizations.model.module.ImmunizationModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListChooseDialogFragment extends DialogFragment implements
        View.OnClickListener {

	private View mInflateView;
	private ListView mListView ;

    private ImmunizationModule module;

	/**
	 * Row labels shown in the list; itemsId holds the matching key at the same position, but only
	 * the profile branch fills it.
	 */
	List<String> items = new ArrayList<String>();
	List<String> itemsId = new ArrayList<String>();

	private Button mConfirmationButton;
	private TextView mMessageView;
	private TextView mTitle;

	private String title;
	/**
	 * Module index, passed to launched activities as moduleIndex and used to look the module up
	 * again after recreation.
	 */
	private int index;

    /**
     * Read only in onCreateView, so it takes effect only if set before the dialog is shown.
     */
    private boolean fullscreen=false;

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * Must be called before the view is created; with no module and no saved state the list stays
     * empty and a tap only dismisses.
     */
    public void setModule(ImmunizationModule module) {
        this.module = module;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The transparent window background lets the inflated layout draw its own edges; the
        // no-title feature is requested here, before the dialog's content is set, since a window
        // rejects feature requests after that.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The inflated view is kept across calls; a reused view still attached to an old parent is
		// detached first, because Android refuses to add a view that already has a parent.
		if (mInflateView == null) {
			mInflateView = inflater.inflate(R.layout.list_choose_dialog_fragment,container, false);
		} else if (mInflateView != null && mInflateView.getParent() != null) {
			((ViewGroup)mInflateView.getParent()).removeView(mInflateView);
		}



		mConfirmationButton = mInflateView.findViewById(R.id.button_ok);
		mConfirmationButton.setOnClickListener(this);

		mTitle = mInflateView.findViewById(R.id.title);
		mMessageView = mInflateView.findViewById(R.id.message);

		// In fullscreen mode the main layout is stretched to fill the window and given an opaque
		// background in place of the transparent window.
		if(fullscreen){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			mInflateView.findViewById(R.id.main_layout).setLayoutParams(params);
			mInflateView.findViewById(R.id.main_layout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.imm_bg_color));
		}
        if(module != null){
            title = module.getTitle();
			index = module.getIndex();
        }

		// Saved state wins over the module passed in: the module is fetched again by its stored
		// index, so a dialog recreated after a configuration change still has its data although
		// the field set by setModule is gone.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			index = savedInstanceState.getInt("moduleIndex");
			module = ImmunisationManager.getInstance(getActivity()).getModuleByIndex(index);
		}

		// Both steps need the activity for strings and the manager; without it the view is
		// returned unfilled.
		if(getActivity()!=null){
            initDataByModule();
            initListView();
		}



		return mInflateView;
	}

	private void initDataByModule(){
		// Fresh lists on each call, so rows from an earlier call are not appended to.
		items = new ArrayList<String>();
		itemsId = new ArrayList<String>();
		// by profile
		if(module instanceof ByProfileModule){
			mTitle.setText(getString(R.string.profile_choose_selection_title));
			mMessageView.setText(getString(R.string.profile_choose_selection_msg));
			// Each profile's name becomes a row and its map key goes into itemsId at the same
			// index, which startProfileItem reads back by position.
			for (Map.Entry<String, Profile> entry : ImmunisationManager.getInstance(getActivity()).getProfileModel().getProfiles().entrySet()) {
				Profile p = entry.getValue();
				items.add(p.getName());
				itemsId.add(entry.getKey());
			}
		}
		// by condition
		else if(module instanceof ByConditionModule){
			mTitle.setText(getString(R.string.condition_choose_selection_title));
			mMessageView.setVisibility(View.GONE);
			items = new ArrayList<String>();
            // The category names replace the list wholesale; the row text itself is later sent as
            // the selected category name.
            items = Condition.ConditionCategory.getNames(getActivity());
		}

		// catchup schedule
		else if(module instanceof ChildCatchupScheduleModule){
			mTitle.setText(getString(R.string.schedule_catchup_selection_title));
			mMessageView.setText(getString(R.string.schedule_catchup_selection_msg));
			// Order matters: startChildCatchupItem treats position 0 as the younger schedule.
			items.add(getString(R.string.schedule_catchup_younger_title));
			items.add(getString(R.string.schedule_catchup_older_title));
		}

	}

	private void initListView(){

		// Guards against a null list, such as one returned in the condition branch, so the adapter
		// always gets a list.
		if(items == null)
			items = new ArrayList<String>();

		mListView = mInflateView.findViewById(R.id.listView);
		// Making instance of the adapter and passing in the items.

		ListChooseDialogAdapter customListAdapter = new ListChooseDialogAdapter(getActivity(), mListView, items);
		// Assigning the adapter to ListView.
		mListView.setAdapter(customListAdapter);
		// Defining a listener for clicking list items and using the position
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				// When user clicks on items and then the id or position for it is used to retrieve it from ListView
				if(module instanceof ByConditionModule){
					startConditionItem(position);
				}else if(module instanceof ByProfileModule){
					startProfileItem(position);
				}
				else if(module instanceof ChildCatchupScheduleModule){
					startChildCatchupItem(position);
				}

					// Dismisses after every tap, including on a module type that launches nothing.
					dismiss();
			}

		});
	}

	/**
	 * Opens the split screen for the profile whose key sits at this position; all three launch
	 * methods use request code 1.
	 */
	public void startProfileItem(int position){
        if(getActivity()!=null) {
            Intent intent = new Intent(getActivity(), Immunisation_SplitActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("lanchTitle", title);
            intent.putExtra("moduleIndex", index);
            intent.putExtra("selectedProfileId", itemsId.get(position));

            // The telemetry label joins the module's telemetry name and the row text with " - ".
            ImmunisationFactory.getInstance(getActivity()).addTelemetryLog(getActivity(), new TelemetryItem(TelemetryItem.TelemetryEventType.openedModule, module.getTelemetryName()
                    + " - " + items.get(position), ""));

            getActivity().startActivityForResult(intent, 1);
        }
	}

    public void startConditionItem(int position){
        if(getActivity()!=null) {
	        Intent intent = new Intent(getActivity(), Immunisation_SplitActivity.class);
	        intent.putExtra("title", title);
	        intent.putExtra("lanchTitle", title);
	        intent.putExtra("moduleIndex", index);

	        intent.putExtra("selectedConditionCategoryName", items.get(position));

	        ImmunisationFactory.getInstance(getActivity()).addTelemetryLog(getActivity(), new TelemetryItem(TelemetryItem.TelemetryEventType.openedModule, module.getTelemetryName()
			        + " - " + items.get(position), ""));

	        getActivity().startActivityForResult(intent, 1);
        }



    }

	public void startChildCatchupItem(int position){
		if(getActivity()!=null) {
			// This local title, the row text, shadows the field, so the table screen is titled
			// with the chosen schedule rather than the module title.
			String title = items.get(position);
			// Position 0 is the younger row, added first in initDataByModule; any other position
			// means older.
			boolean isYounger = position == 0 ? true : false;
			Intent intent = new Intent(getActivity(), Immunisation_Table.class);

			intent.putExtra("title", title);
			intent.putExtra("lanchTitle", title);
			intent.putExtra("isYounger", isYounger);
			intent.putExtra("moduleIndex", this.index);
			ImmunisationFactory.getInstance(getActivity()).addTelemetryLog(getActivity(), new TelemetryItem(TelemetryItem.TelemetryEventType.openedModule, module.getTelemetryName()
							+ " - " + title, ""));
			getActivity().startActivityForResult(intent, 1);
		}
	}

	

	
	/**
	 * Title and index are what onCreateView reads back to rebuild the module after recreation.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		outState.putString("title", title);
		outState.putString("lanchTitle", title);
		outState.putInt("moduleIndex", index);
		super.onSaveInstanceState(outState);
	}


    /**
     * Handles the click on the 'OK' button. Dismisses the dialog.
     */
    @Override
    public void onClick(final View v) {
		dismiss();
    }
}
