/*
 * Draws the vaccination schedule for one condition as a scrollable grid. It uses a
 * `ByConditionScheduleGridModel` built from the condition id and category that the hosting split
 * activity holds. Each grid row has a tappable header that opens that vaccine in a new split
 * activity, and a content row of indication cells stacked in a `FrameLayout`. Tapping a cell that
 * has a note asks the activity to show that note. `initCellSize` must run before the builders,
 * because they size views from `rowHeight` and `minCellWidth`. Each builder creates its views
 * first and adds them to the screen later, in a posted `Runnable`. The row-header and content
 * scroll views copy each other's scroll offsets.
 */
package com.zalnolin.immunizations.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnolin.fmslib.FMSDevice;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.activity.Immunisation_Table;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.controll.schedulerView.ScrollViewWithCallback;
import com.zalnolin.immunizations.model.Condition;
import com.zalnolin.immunizations.model.ConditionIndications;
import com.zalnolin.immunizations.model.ImmunizationModel;
import com.zalnolin.immunizations.model.VaccineSchedule;
import com.zalnolin.immunizations.model.module.ImmunizationModule;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridModel;
import com.zalnolin.immunizations.model.scheduleGrid.byConditionScheduleGrid.ByConditionScheduleGridModel;
import com.zalnolin.immunizations.model.scheduleGrid.byConditionScheduleGrid.ByConditionScheduleGridRow;

import java.util.ArrayList;
import java.util.Iterator;

public class ConditionsScheduleFragment extends BaseFragment {

	View mInflateView;
	ImmunizationModule module;
	String selectedConditionId;
	String selectedConditionCategoryName;

	VaccineSchedule schedule;
	ScheduleGridModel scheduleModel;

	/**
	 * These are starting values only. `initCellSize` replaces them with pixel sizes from the
	 * display.
	 */
	float rowHeight = 56.f;
	float columnWidth = 83.f;

	/**
	 * These are replaced by 56 dp and 83 dp converted to pixels. Row headers use `minCellWidth` as
	 * their width.
	 */
	float minCellHeight = 56.f;
	float minCellWidth = 83.f;

	LinearLayout rowHeaderDataContainer;
	LinearLayout columnHeaderDataContainer;
	LinearLayout contentRowsDataContainer;

	LinearLayout contentHorizontalContainer;
	LinearLayout columnHeader;
	ScrollViewWithCallback rowHeader;
	ScrollViewWithCallback contentVerticalContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mInflateView == null) {
			mInflateView = inflater.inflate(R.layout.schedule_condition_fragment, container, false);
		} else {
			if (mInflateView != null && mInflateView.getParent() != null)
				((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
		}

		columnHeaderDataContainer = mInflateView.findViewById(R.id.columnHeaderDataContainer);
		rowHeaderDataContainer = mInflateView.findViewById(R.id.rowHeaderDataContainer);
		contentRowsDataContainer = mInflateView.findViewById(R.id.contentRowsDataContainer);


		if(getActivity()!=null){
			ImmunizationModel model = ImmunisationManager.getInstance(getActivity()).getModel();
			module = ((Immunisation_SplitActivity)getActivity()).getModule();

			selectedConditionId = ((Immunisation_SplitActivity)getActivity()).getSelectedConditionId();
			selectedConditionCategoryName = ((Immunisation_SplitActivity)getActivity()).getSelectedConditionCategoryName();
			// The grid model exists only when an activity is attached. Otherwise the null check
			// below skips building the grid.
			scheduleModel = new ByConditionScheduleGridModel(getActivity(),selectedConditionId,model, Condition.ConditionCategory.getTypeByName(getActivity(),selectedConditionCategoryName));
		}

		initTitleBar();

		if (scheduleModel != null) {
			initCellSize((ByConditionScheduleGridModel)scheduleModel);
			initRowHeaders();
			initColumnHeaders();
			initContentCells();
			setupAdditionalBehaviours();
		}

		return mInflateView;
	}

	/**
	 * On phones the fragment title is the condition's name. On other devices the title is "Adult
	 * Conditions", "Child Conditions" or "By Conditions", and the condition's name goes into the
	 * title-bar text view instead.
	 */
	private void setupTitles(){

		Condition.ConditionCategory category =  Condition.ConditionCategory.getTypeByName(getActivity(),selectedConditionCategoryName);
		Condition condition = ImmunisationManager.getInstance(getActivity()).getModel().getConditionById(selectedConditionId);
		condition.getName();

		if(FMSDevice.deviceClass() == FMSDevice.DeviceClass.DeviceClassPhone){
			setFragmentTitle(condition.getName());
		}else {

			String pageTitle = "By";
			if(category == Condition.ConditionCategory.adult) pageTitle = "Adult";
			else if(category == Condition.ConditionCategory.child) pageTitle = "Child";
			pageTitle += " Conditions";
			setFragmentTitle(pageTitle);
			((TextView) mInflateView.findViewById(R.id.TextView01_TitleBar)).setText(condition.getName());
		}

	}

	/**
	 * Based on the dimentions pre-defined initializes the size of the cells
	 * @param model ByConditionScheduleGridModel
     */
	public void initCellSize(ByConditionScheduleGridModel model) {

		// Without an activity the earlier sizes are kept.
		if (getActivity() == null) return;

		minCellHeight = FMSDevice.dpToPx(getActivity(),56);
		minCellWidth = FMSDevice.dpToPx(getActivity(),83);

		Activity activity = getActivity();
        DisplayMetrics realMetrics = new DisplayMetrics();

        // `getRealMetrics` gives the full display size, including areas covered by system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        int orientation = activity.getResources().getConfiguration().orientation;

		int height = realMetrics.heightPixels;
		int configOri = activity.getResources().getConfiguration().orientation;
		int width = realMetrics.widthPixels;
		int numberOfColumns = model.getColumnCount();

		// One column's worth of width is reserved for the row header. For example, with a 1080 px
		// display, an 83 dp width of 249 px and 3 columns: 4 × 249 = 996 < 1080, so each column
		// gets (1080 − 249) / 3 = 277 px. Otherwise the minimum width is used.
		if((numberOfColumns+1)*minCellWidth < width){
			columnWidth = (width - (minCellWidth))/ (float) numberOfColumns;
		}else
			columnWidth = minCellWidth;

		// All rows share this height, so the row headers and content rows line up.
		rowHeight = minCellHeight;

	}

	private void initTitleBar() {

		if(FMSDevice.deviceClass() == FMSDevice.DeviceClass.DeviceClassPhone){
			mInflateView.findViewById(R.id.backButton).setVisibility(View.VISIBLE);
			mInflateView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//if on phone just call the back button action. If on tablet should do nothing
					getActivity().onBackPressed();
				}
			});

		}else mInflateView.findViewById(R.id.backButton).setVisibility(View.INVISIBLE);

		setupTitles();



		// The legend button is shown and wired only when a schedule with at least one legend is
		// present.
		if (schedule != null && schedule.getLegends().size() > 0) {
			mInflateView.findViewById(R.id.legendButton).setVisibility(View.VISIBLE);
			mInflateView.findViewById(R.id.legendButton).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openLegends();
				}
			});
		} else {
			mInflateView.findViewById(R.id.legendButton).setVisibility(View.INVISIBLE);
		}

	}

	private void initRowHeaders() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ArrayList<ByConditionScheduleGridRow> items = ((ByConditionScheduleGridModel)scheduleModel).getConditionRows();
		final ArrayList<View> viewArray = new ArrayList();

		for (int i = 0; i < items.size(); i++) {

			ByConditionScheduleGridRow row = items.get(i);

			View v = inflater.inflate(R.layout.schedule_fragment_row_header_item, null);
			setRowViewData(row, v);
			viewArray.add(v);

		}

		// Views are added in a posted `Runnable`, which runs later on the UI thread. Clearing the
		// container first keeps rows from doubling when a reused view is built again.
		rowHeaderDataContainer.post(new Runnable() {
			public void run() {
				rowHeaderDataContainer.removeAllViews();
				Iterator it = viewArray.iterator();
				while (it.hasNext()) {
					View v = (View) it.next();
					rowHeaderDataContainer.addView(v);
				}
			}
		});

	}

	public void setRowViewData(ByConditionScheduleGridRow vdata, View view) {


		// The header is as tall as a content row, so both columns stay aligned row by row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) minCellWidth, (int) rowHeight);

		view.setLayoutParams(params);

		TextView title = view.findViewById(R.id.titleLabel);
		title.setText(vdata.getTitle());
		// The underline flag is ORed into the existing paint flags, so the flags already set on
		// the label stay.
		title.setPaintFlags(title.getPaintFlags() |    Paint.UNDERLINE_TEXT_FLAG);

		// The vaccine id is stored on the view so the shared click handler can read it back
		// without holding the row.
		view.setTag(vdata.getVaccineId());


		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String vaccineId = (String) v.getTag();
				// The new activity gets the module's title under both title keys, the module
				// index, and the vaccine id. It is started for a result with `RESULT_FIRST_USER`
				// as the request code.
				Intent i = new Intent(getActivity(), Immunisation_SplitActivity.class);
				i.putExtra("title", module.getTitle());
				i.putExtra("lanchTitle", module.getTitle());
				i.putExtra("moduleIndex", module.getIndex());
				i.putExtra("vaccineId", vaccineId);
				getActivity().startActivityForResult(i, Activity.RESULT_FIRST_USER);
			}
		});


	}


	private void initColumnHeaders() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ArrayList<View> viewArray = new ArrayList();
		// The header has a single empty, full-width item whose height matches a row. Its click
		// handler does nothing.
		View view = inflater.inflate(R.layout.schedule_fragment_column_header_item, null);
		setColumnViewData(view);
		viewArray.add(view);


		columnHeaderDataContainer.post(new Runnable() {
			public void run() {
				columnHeaderDataContainer.removeAllViews();
				Iterator it = viewArray.iterator();
				while (it.hasNext()) {
					View v = (View) it.next();
					columnHeaderDataContainer.addView(v);
				}
			}
		});



	}

	public void setColumnViewData(View view) {

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) rowHeight);

		view.setLayoutParams(params);
		TextView title = view.findViewById(R.id.titleLabel);
		title.setText("");
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

			}
		});


	}


	private void initContentCells() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ArrayList<View> viewArray = new ArrayList();
		ArrayList<ByConditionScheduleGridRow> contentRows = ((ByConditionScheduleGridModel)scheduleModel).getConditionRows();

		for (int j = 0; j < contentRows.size(); j++) {

			ByConditionScheduleGridRow rowData = contentRows.get(j);

			// Each row is a `FrameLayout` whose children overlap. The first child is a plain
			// full-size cell that acts as the row background.
			FrameLayout contentRowContainer = new FrameLayout(getActivity());
			FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) rowHeight);
			contentRowContainer.setLayoutParams(frameLayoutParams);

			View aCell = inflater.inflate(R.layout.schedule_fragment_cell_item, null);
			aCell.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) rowHeight));
			contentRowContainer.addView(aCell);

			ArrayList<ByConditionScheduleGridModel.ConditionScheduleCell> rCells = rowData.getIndications();

			// Cells are added last to first, so the first indication ends up as the top child,
			// because `FrameLayout` draws later children above earlier ones.
			for (int i = rCells.size() - 1; i >= 0 ; i--) {

				ByConditionScheduleGridModel.ConditionScheduleCell cell = rCells.get(i);

				aCell = inflater.inflate(R.layout.schedule_fragment_cell_item, null);

				setCellViewData(cell, aCell);
				contentRowContainer.addView(aCell);
			}

			viewArray.add(contentRowContainer);

		}

		contentRowsDataContainer.post(new Runnable() {
			public void run() {
				contentRowsDataContainer.removeAllViews();
				Iterator it = viewArray.iterator();
				while (it.hasNext()) {
					View v = (View) it.next();
					contentRowsDataContainer.addView(v);
				}
			}
		});


	}

	public void setCellViewData(ByConditionScheduleGridModel.ConditionScheduleCell vdata, View view) {

		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) rowHeight);
		// The first term evaluates to 0, so all four margins are 2 px and the background cell
		// shows around each indication.
		params.setMargins((int) minCellWidth*0 + 2, 2, 2, 2);

		view.setLayoutParams(params);
		// If reading the indication or its drawable throws, the error is printed and the cell
		// keeps its default look. The note click below is still attached.
		try {
			ConditionIndications.ConditionIndication indication = vdata.getIndicationItemType();

			TextView title = view.findViewById(R.id.titleLabel);

			Drawable background = ContextCompat.getDrawable(getActivity(),indication.cellBackground());

			view.setBackground(background);

			title.setText(indication.cellName());
			title.setVisibility(View.VISIBLE);

			// An underline marks cells that carry a note. Tapping such a cell shows the note.
			if(vdata.hasNote())
				title.setPaintFlags(title.getPaintFlags() |    Paint.UNDERLINE_TEXT_FLAG);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (vdata.hasNote()) {

			final String noteText = vdata.getNote();

			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The click can arrive after the fragment is detached, when `getActivity`
					// returns null. In that case nothing is shown.
					if (getActivity() != null) {
						((Immunisation_SplitActivity) getActivity()).showNotesFragment(noteText);
					}
				}
			});
		}

	}

	/**
	 * The host activity must be an `Immunisation_Table`, or this cast throws.
	 */
	private void openLegends() {
		((Immunisation_Table)getActivity()).showLegendFragment();
	}

	private void setupAdditionalBehaviours() {

		contentHorizontalContainer = mInflateView.findViewById(R.id.contentHorizontalContainer);
		contentVerticalContainer = mInflateView.findViewById(R.id.content);
		columnHeader = mInflateView.findViewById(R.id.columnHeader);
		rowHeader = mInflateView.findViewById(R.id.rowHeader);

		// The two listeners mirror each other. When the other view's offset already matches,
		// `scrollTo` changes nothing, so the pair does not bounce back and forth.
		rowHeader.setOnCustomScrollChangedListener(new ScrollViewWithCallback.OnCustomScrollChangedListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				final int scrollX = rowHeader.getScrollX();
				final int scrollY = rowHeader.getScrollY();
				contentVerticalContainer.scrollTo(scrollX, scrollY);
			}
		});
		contentVerticalContainer.setOnCustomScrollChangedListener(new ScrollViewWithCallback.OnCustomScrollChangedListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				final int scrollX = contentVerticalContainer.getScrollX();
				final int scrollY = contentVerticalContainer.getScrollY();
				rowHeader.scrollTo(scrollX, scrollY);
			}
		});


	}
}
