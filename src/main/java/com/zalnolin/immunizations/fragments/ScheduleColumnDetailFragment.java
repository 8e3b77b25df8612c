/*
 * Shows one column of a vaccination schedule grid as its own screen, with a row header per
 * vaccine, a single column header and each row's dose cells placed inside the column by age.
 * onCreateView takes the model, module and schedule from the host activity, builds a
 * VaccinationScheduleGridModel and restores the column index. It then runs the build steps in a
 * fixed order: cell sizing comes first because every later step sizes views from columnWidth and
 * rowHeight. Header and content views are built off-screen and added to their containers in posted
 * runnables. The row header and the content scroll views copy each other's scroll position so that
 * rows stay aligned.
 */
package com.zalnolin.immunizations.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.zalnolin.immunizations.controll.schedulerView.HorizontalScrollViewWithCallback;
import com.zalnolin.immunizations.controll.schedulerView.ScrollViewWithCallback;
import com.zalnolin.immunizations.model.AgeRange;
import com.zalnolin.immunizations.model.ImmunizationModel;
import com.zalnolin.immunizations.model.VaccineSchedule;
import com.zalnolin.immunizations.model.module.ImmunizationModule;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleCell;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridColumn;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridModel;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridRow;
import com.zalnolin.immunizations.model.scheduleGrid.vaccinationSchedulerGrid.VaccinationScheduleGridModel;
import com.zalnolin.immunizations.model.scheduleGrid.vaccinationSchedulerGrid.VaccinationScheduleGridRow;

import java.util.ArrayList;
import java.util.Collections;

public class ScheduleColumnDetailFragment extends BaseFragment {

	/**
	 * Built in onCreateView from the host activity's data; it stays null when there is no
	 * activity, and then every build step is skipped.
	 */
	ScheduleGridModel scheduleModel;
	/**
	 * Indexes scheduleModel.getColumns(); it comes from setColumnIndex or from saved state, and
	 * the saved value wins.
	 */
	int columnIndex;

	// layout
	View mInflateView;

	LinearLayout columnHeaderDataContainer;
	LinearLayout rowHeaderDataContainer;
	LinearLayout contentRowsDataContainer;

	/**
	 * Placeholder sizes; initCellSize replaces all four with pixel values before any view is
	 * sized.
	 */
	float rowHeight = 56;
	float columnWidth = 83;

	float minCellHeight = 56;
	float minCellWidth = 83;

	VaccineSchedule schedule;
	ScheduleGridColumn columnItem;
	ImmunizationModule module;

	/**
	 * Must be called before the view is created, since onCreateView reads the index right away.
	 */
	public void setColumnIndex(int index) {
		this.columnIndex = index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached across onCreateView calls; a reused view still attached to
		// an old parent must be removed first, because Android refuses to add a view that already
		// has a parent.
		if (mInflateView == null) {
			mInflateView = inflater.inflate(R.layout.schedule_fragment, container, false);
		}
		else if (mInflateView != null) { // detach the cached view from its previous parent
			if (mInflateView.getParent() != null) {
				((ViewGroup)mInflateView.getParent()).removeView(mInflateView);
			}
		}

		columnHeaderDataContainer = mInflateView.findViewById(R.id.columnHeaderDataContainer);
		rowHeaderDataContainer = mInflateView.findViewById(R.id.rowHeaderDataContainer);
		contentRowsDataContainer = mInflateView.findViewById(R.id.contentRowsDataContainer);

		if (getActivity() != null) {
			// The host must be an Immunisation_Table, or these casts throw ClassCastException.
			ImmunizationModel model = ((Immunisation_Table) getActivity()).getModel();
			module = ((Immunisation_Table) getActivity()).getModule();
			schedule = ((Immunisation_Table) getActivity()).getSchedule();
			this.scheduleModel = new VaccinationScheduleGridModel(model, schedule);
		}

		if (savedInstanceState != null && savedInstanceState.containsKey("columnIndex")) {
			columnIndex = savedInstanceState.getInt("columnIndex");
		}

		// Runs after schedule is assigned, because it decides legend button visibility from
		// schedule.
		initTitleBar();

		if (this.scheduleModel != null) {
			// A columnIndex outside the column list throws IndexOutOfBoundsException here.
			this.columnItem = this.scheduleModel.getColumns().get(columnIndex);

			setFragmentTitle(columnItem.getTitle());
			initCellSize((VaccinationScheduleGridModel) scheduleModel);
			initRowHeaders();
			initColumnHeaders();
			initContentCells();
			setupAdditionalBehaviours();
		}

		return mInflateView;
	}

	/**
	 * Converts the 56dp and 83dp minimums to pixels and fixes the cell size from the full display
	 * width that getRealMetrics reports, including system bars.
	 */
	public void initCellSize(VaccinationScheduleGridModel gridModel) {
		if (getActivity() == null)
			return;

		minCellHeight = FMSDevice.dpToPx(getActivity(), 56);
		minCellWidth = FMSDevice.dpToPx(getActivity(), 83);

		int orientation;
		Activity activity = getActivity();

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

		orientation = activity.getResources().getConfiguration().orientation;
		int screenHeightInPixels = dm.heightPixels;

		orientation = activity.getResources().getConfiguration().orientation;
		int screenWidthInPixels = dm.widthPixels;

		float columnPixelSize = minCellWidth;

		// Example: with minCellWidth at 218 px on a 1080 px wide screen, 436 < 1080, so
		// columnWidth becomes 1080 - 218 = 862 px; one minimum width is left over for the row
		// header beside the column.
		if ((columnPixelSize * 2) < screenWidthInPixels) { // the minimum is easily satisfied for columnWidth.
			columnWidth = (screenWidthInPixels - columnPixelSize) / 1;
		}
		else {
			columnWidth = columnPixelSize;
		}

		// Row height never grows past the minimum, whatever the screen height.
		rowHeight = minCellHeight;
	}

	/**
	 * Initialize the back and the legend button
	 */
	private void initTitleBar() {
		// Back
		mInflateView.findViewById(R.id.backButton).setVisibility(View.VISIBLE);

		mInflateView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		// INVISIBLE rather than GONE keeps the legend button's space in the title bar when there
		// are no legends.
		if (schedule != null && schedule.getLegends().size() > 0) {
			mInflateView.findViewById(R.id.legendButton).setVisibility(View.VISIBLE);

			mInflateView.findViewById(R.id.legendButton).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openLegends();
				}
			});
		}
		else {
			mInflateView.findViewById(R.id.legendButton).setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Inflates one header view per grid row, in row order, so header positions match the content
	 * rows built by initContentCells.
	 */
	private void initRowHeaders() {
		final LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ArrayList<View> viewArray = new ArrayList<View>();
		// Init Rows
		for (int index = 0; index < this.scheduleModel.getRows().size(); index++) {

			ScheduleGridRow row = this.scheduleModel.getRows().get(index);

			View rowDataItem = layoutInflater.inflate(R.layout.schedule_fragment_row_header_item, null);
			setRowViewData(row, rowDataItem);
			viewArray.add(rowDataItem);
		}

		// Adding is deferred to the container's message queue. removeAllViews runs first, so a
		// cached view rebuilt by a later onCreateView does not collect duplicate headers.
		this.rowHeaderDataContainer.post(new Runnable() {
			public void run() {
				rowHeaderDataContainer.removeAllViews();
				for (View view : viewArray) {
					rowHeaderDataContainer.addView(view);
				}
			}
		});
	}

	/**
	 * Sizes the header like a content cell, underlines the title and stores the row's vaccine id
	 * as the tag; the click handler reads that tag back to open the vaccine.
	 */
	public void setRowViewData(final ScheduleGridRow rawData, View viewObject) {
		// sets layout params on linear layout.

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) columnWidth, (int) rowHeight);
		viewObject.setLayoutParams(params);
		
		TextView titleLabel = viewObject.findViewById(R.id.titleLabel);
		titleLabel.setText(rawData.getTitle());	
		titleLabel.setPaintFlags(titleLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		viewObject.setTag(rawData.getVaccineId());
		
		viewObject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startVaccineDetail((String) v.getTag());
			}
		});
	}

	/**
	 * Opens the vaccine detail activity for the current module. module is set in onCreateView, so
	 * this works only after that has run. The request goes through the activity, so the result
	 * with request code 1 arrives at the activity, not at this fragment.
	 */
	private void startVaccineDetail(String vaccineId) {
		Intent vaccineDetailIntent = new Intent(getActivity(), Immunisation_SplitActivity.class);
		vaccineDetailIntent.putExtra("title", module.getTitle());
		vaccineDetailIntent.putExtra("lanchTitle", module.getTitle());
		vaccineDetailIntent.putExtra("moduleIndex", module.getIndex());
		vaccineDetailIntent.putExtra("vaccineId", vaccineId);
		getActivity().startActivityForResult(vaccineDetailIntent, 1);
	}

	/**
	 * The detail screen shows a single column, so only the selected column's header is built.
	 */
	private void initColumnHeaders() {
		final LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ArrayList<View> viewArray = new ArrayList<View>();
		View columnDataItem = layoutInflater.inflate(R.layout.schedule_fragment_column_header_item, null);
		setColumnViewData(this.columnItem, columnDataItem);
		viewArray.add(columnDataItem);

		this.columnHeaderDataContainer.post(new Runnable() {
			public void run() {
				columnHeaderDataContainer.removeAllViews();
				for (View view : viewArray) {
					columnHeaderDataContainer.addView(view);
				}
			}
		});
	}

	public void setColumnViewData(final ScheduleGridColumn rawData, View viewObject) {
		// sets layout params on linear layout.

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) columnWidth, (int) rowHeight);
		viewObject.setLayoutParams(params);
		
		TextView titleLabel = viewObject.findViewById(R.id.titleLabel);
		titleLabel.setText(rawData.getTitle());	
		
		viewObject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Each row becomes a FrameLayout one column wide and one row high. A full-size backing cell
	 * goes in first, then the row's dose cells are laid over it, each offset by its left margin.
	 */
	private void initContentCells() {
		final LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ArrayList<View> viewArray = new ArrayList<View>();
		
		// Init Rows
		for (int index = 0; index < this.scheduleModel.getRows().size(); index++) {

			ScheduleGridRow row = this.scheduleModel.getRows().get(index);
			FrameLayout rowHolderFrame = new FrameLayout(getActivity());
			FrameLayout.LayoutParams rowHolderFrameParams = new FrameLayout.LayoutParams((int) columnWidth * 1, (int) rowHeight);
			rowHolderFrame.setLayoutParams(rowHolderFrameParams);

			// Added before any dose cell, so the FrameLayout draws it underneath them all.
			View backingCell = layoutInflater.inflate(R.layout.schedule_fragment_cell_item, null);

			FrameLayout.LayoutParams backingCellParams = new FrameLayout.LayoutParams((int)columnWidth, (int)rowHeight);
			backingCell.setLayoutParams(backingCellParams);

			rowHolderFrame.addView(backingCell);

			// FrameLayout draws later children on top, so walking backwards puts the item at index
			// 0 on top of the others.
			for (int i = row.scheduleItems().size() - 1; i >= 0; i--) { // iterate reverse, so that further views with higher zIndexes come above lower zIndex views.

				ScheduleCell cellData = row.scheduleItem(i);

				View cellDataItem = layoutInflater.inflate(R.layout.schedule_fragment_cell_item, null);

				// Cells whose age range misses this column are dropped rather than added with zero
				// size.
				if (setCellViewData(cellData, cellDataItem, row) == true) {
					rowHolderFrame.addView(cellDataItem);
				}
			}

			viewArray.add(rowHolderFrame);
		}

		this.contentRowsDataContainer.post(new Runnable() {
			public void run() {
				contentRowsDataContainer.removeAllViews();
				for (View view : viewArray) {
					contentRowsDataContainer.addView(view);
				}
			}
		});
	}

	// returns true if the cell is added, false otherwise.
	public boolean setCellViewData(final ScheduleCell rawData, View cellViewObject, ScheduleGridRow row) {
		Log.d("tag", rawData.getRange().toString());

		// Maps the cell's age range onto the column as fractions of its width. preStart is where
		// the cell begins and preEnd is where it ends, and -1 marks an edge outside the column.
		// Example: column 0 to 1 year, cell 0.25 to 0.5 years. The start gives 1 - 0.75*100/1*0.01
		// = 0.25. The end gap is 0.5, so preEnd = 0.5. widthFraction is 0.25, and with columnWidth
		// 862 that is 215 px wide at a left margin of 217.
		float widthFraction = 1.0f; // this means- the cell fit in the column.

		AgeRange cellAgeRange = rawData.getRange();

		float preStart = -1;

		if (this.columnItem.getRange().contains(cellAgeRange.getStart().getAge(), cellAgeRange.getStart().getUnit(), false)) {
			float columnEndYears = this.columnItem.getRange().getEnd().getUnit().numberOfYears(
					this.columnItem.getRange().getEnd().getAge());
			float columnStartYears = this.columnItem.getRange().getStart().getUnit().numberOfYears(
					this.columnItem.getRange().getStart().getAge());

			float yearsFromCellStartToColumnEnd = columnEndYears
					- cellAgeRange.getStart().getUnit().numberOfYears(cellAgeRange.getStart().getAge());

			float startFraction = 1.0f - (yearsFromCellStartToColumnEnd * (float) 100.0 / (columnEndYears
					- columnStartYears)) * 0.01f;

			// A start at or past the column end in years gives a fraction of 1 or more, and that
			// is reset to 0.
			if (startFraction >= 1.0f) {
				startFraction = 0;
			}

			preStart = 0 + startFraction;

		}

		float preEnd = -1;
		if (this.columnItem.getRange().contains(cellAgeRange.getEnd().getAge(), cellAgeRange.getEnd().getUnit(), true)) {
			float columnEndYears = this.columnItem.getRange().getEnd().getUnit().numberOfYears(
					this.columnItem.getRange().getEnd().getAge());
			float columnStartYears = this.columnItem.getRange().getStart().getUnit().numberOfYears(
					this.columnItem.getRange().getStart().getAge());

			float yearsFromCellEndToColumnEnd = columnEndYears
					- cellAgeRange.getEnd().getUnit().numberOfYears(cellAgeRange.getEnd().getAge());

			float endGapFraction = (yearsFromCellEndToColumnEnd * (float) 100.0 / (columnEndYears
					- columnStartYears)) * 0.01f;

			// An end at or before the column start gives a gap of 1 or more; it is reset so preEnd
			// becomes 1.
			if (endGapFraction >= 1.0f) {
				endGapFraction = 0;
			}

			preEnd = 1.0f - endGapFraction;

		}

		// A cell covering the whole column overrides both edges to full width, whatever the
		// containment checks found.
		if (AgeRange.isLessOrEqual(cellAgeRange.getStart(), this.columnItem.getRange().getStart())
				&& AgeRange.isMoreOrEqual(cellAgeRange.getEnd(), this.columnItem.getRange().getEnd())) {
			preStart = 0;
			preEnd = 1.0f;
		}

		// No edge inside the column means zero width. With only the end inside, the cell runs from
		// the left edge. With only the start inside, it runs to the right edge.
		if (preStart == -1 && preEnd == -1) {
			// this cell doesn't fit in the column
			widthFraction = 0;
			preStart = 0;
		} else if (preStart == -1 && preEnd != -1) {
			preStart = 0;
			widthFraction = preEnd;
		} else if (preStart != -1 && preEnd == -1) {
			widthFraction = (1.0f - preStart);
		} else {
			widthFraction = preEnd - preStart;
		}

		// Setup on this container
		if (widthFraction != 0) {

			// compensate for split cells.

			int splitSlot = 0;

			float cellHeight = rowHeight;

			// Overlapping split-row cells share the row height, one band per distinct zIndex, with
			// the band order set by ascending zIndex. Example: rowHeight 147 with two zIndexes
			// gives (147-2)/2 = 72.5, so the second band's top margin is (int)72.5 + 2 = 74.
			if (rawData.getItemType().allowsSplitRows()) {
				ArrayList<Integer> siblingZIndexes = this.getInterceptionForSplitCells(rawData, row);
				cellHeight = (rowHeight - 2) / siblingZIndexes.size();
				splitSlot = siblingZIndexes.indexOf(rawData.getItemType().zIndex());
			}

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (widthFraction * columnWidth),
					(int) cellHeight);
			// The 2 px margins inset every cell from the backing cell's edges.
			params.setMargins((int) (preStart * columnWidth) + 2, (int) (splitSlot * cellHeight) + 2, 2, 2);
			cellViewObject.setLayoutParams(params);

			try {
				TextView titleLabel = cellViewObject.findViewById(R.id.titleLabel);
				
				cellViewObject.setBackground(ContextCompat.getDrawable(getActivity(),
						rawData.getItemType().cellBackground()));
				titleLabel.setText(rawData.getTitle());
				titleLabel.setVisibility(View.VISIBLE);
				
				if (rawData.hasNote()) {
					titleLabel.setPaintFlags(titleLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
			} catch (Exception exception) {
			}

			// Only cells with a note are clickable. An override dose's note is passed on as a
			// vaccine id; any other note is shown as text.
			if (rawData.hasNote()) {
				final String noteText = rawData.getNote();
				cellViewObject.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// launch notes; an override dose's note is a vaccine id, whose details open instead

						if (getActivity() != null) {
							if (rawData instanceof VaccinationScheduleGridRow.VaccineOverrideDoseCell) {
								startVaccineDetail(noteText);
							} else {
								((Immunisation_Table) getActivity()).showNotesFragment(noteText);
							}
						}
					}
				});
			}

			return true;
		} else {
			// Zero-size params for a cell that is not added; the false return tells the caller to
			// drop it.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
			cellViewObject.setLayoutParams(params);
		}
		return false;
	}
	
	/**
	 * Collects the distinct zIndexes of split-row cells in the row whose range overlaps the given
	 * cell, sorted ascending. Its size is the number of height bands, and each index in it is a
	 * band slot. It returns an empty list for a cell that does not allow split rows.
	 */
	private ArrayList<Integer> getInterceptionForSplitCells(ScheduleCell cell, ScheduleGridRow row) {
		AgeRange range = cell.getRange();
		ArrayList<Integer> zIndexArray = new ArrayList<Integer>();
		
		if (cell.getItemType().allowsSplitRows() == false) {
			return zIndexArray;
		}
		
		for (ScheduleCell aCell: row.scheduleItems()) {
			if (aCell.getItemType().allowsSplitRows() == true) {
				if (AgeRange.overlaps(aCell.getRange(), range)) {
					if (zIndexArray.contains(aCell.getItemType().zIndex()) == false) {
						zIndexArray.add(aCell.getItemType().zIndex());
					}
				}
			}
		}
		
		Collections.sort(zIndexArray);
		return zIndexArray;
	}
	
	/**
	 * Opens legend screen
	 */
	private void openLegends() {
		((Immunisation_Table) getActivity()).showLegendFragment();
	}

	/**
	 * Assigned in setupAdditionalBehaviours, so they are null until the first build.
	 */
	HorizontalScrollViewWithCallback columnHeader;
	HorizontalScrollViewWithCallback contentHorizontalContainer;

	ScrollViewWithCallback rowHeader;
	ScrollViewWithCallback contentVerticalContainer;

	/**
	 * Links the row header and content scroll views so that each copies the other's scroll
	 * position.
	 */
	private void setupAdditionalBehaviours() {
		contentHorizontalContainer = mInflateView.findViewById(R.id.contentHorizontalContainer);
		contentVerticalContainer = mInflateView.findViewById(R.id.content);

		columnHeader =  mInflateView.findViewById(R.id.columnHeader);

		rowHeader =  mInflateView.findViewById(R.id.rowHeader);

		contentVerticalContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false leaves the event unconsumed, so the scroll view still handles
				// the touch itself.
				return false;
			}
		});

		rowHeader.setOnCustomScrollChangedListener(new ScrollViewWithCallback.OnCustomScrollChangedListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				int x = rowHeader.getScrollX();
				int y = rowHeader.getScrollY();

				// Copying back and forth settles because scrolling to the position a view already
				// has leaves it unchanged.
				contentVerticalContainer.scrollTo(x, y);
			}
		});

		contentVerticalContainer.setOnCustomScrollChangedListener(new ScrollViewWithCallback.OnCustomScrollChangedListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				int x = contentVerticalContainer.getScrollX();
				int y =contentVerticalContainer.getScrollY();

				rowHeader.scrollTo(x, y);
			}
		});
	}

	// -------------------------------------------------------------------------
	// Saving State
	// -------------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreateView, so a recreated fragment shows the same column.
		outState.putInt("columnIndex", columnIndex);

		super.onSaveInstanceState(outState);
	}

}
