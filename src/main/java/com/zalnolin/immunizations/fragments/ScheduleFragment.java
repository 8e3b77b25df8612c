/*
 * Builds a vaccination schedule grid with vaccine rows, age columns and a bar for each scheduled
 * dose range, and shows it in the host activity. onCreateView reads the model, module and schedule
 * from the host, which it casts to Immunisation_Table. From these it builds a
 * VaccinationScheduleGridModel and sizes the cells, then inflates row headers, column headers and
 * content rows, and each set is added to its container inside a posted Runnable. Four scroll views
 * are linked in pairs, so the column header follows horizontal content scrolling and the row
 * header follows vertical scrolling, in both directions. Clicks open vaccine details, column
 * details or notes through the host activity.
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
import com.zalnolin.immunizations.model.module.ChildCatchupScheduleModule;
import com.zalnolin.immunizations.model.module.ImmunizationModule;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleCell;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridColumn;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridModel;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridRow;
import com.zalnolin.immunizations.model.scheduleGrid.vaccinationSchedulerGrid.VaccinationScheduleGridModel;
import com.zalnolin.immunizations.model.scheduleGrid.vaccinationSchedulerGrid.VaccinationScheduleGridRow;

import java.util.ArrayList;
import java.util.Collections;

public class ScheduleFragment extends BaseFragment {
    /**
     * Stays null when onCreateView runs without an activity, and then no grid is built.
     */
    ScheduleGridModel scheduleModel;
    /**
     * Kept across onCreateView calls so the same layout is reused when the fragment's view is
     * re-created.
     */
    View mInflateView;
    LinearLayout columnHeaderDataContainer;
    LinearLayout rowHeaderDataContainer;
    LinearLayout contentRowsDataContainer;
    /**
     * Starting values; initCellSize replaces all four with pixel values converted from the same dp
     * figures before any cell is laid out.
     */
    float rowHeight = 56.0f;
    float columnWidth = 83.0f;
    float minCellHeight = 56.0f;
    float minCellWidth = 83.0f;
    ImmunizationModule module;
    VaccineSchedule schedule;

    /**
     * Linked in pairs by setupAdditionalBehaviours so the headers stay aligned with the scrolled
     * content.
     */
    HorizontalScrollViewWithCallback columnHeader;
    ScrollViewWithCallback rowHeader;
    ScrollViewWithCallback contentVerticalContainer;
    HorizontalScrollViewWithCallback contentHorizontalContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a reused view is detached from its old container
        // before being returned again.
        if (mInflateView == null) {
            mInflateView = inflater.inflate(R.layout.schedule_fragment, container, false);
        } else if (mInflateView != null) {
            if (mInflateView.getParent() != null) {
                ((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
            }
        }

        columnHeaderDataContainer = mInflateView.findViewById(R.id.columnHeaderDataContainer);
        rowHeaderDataContainer = mInflateView.findViewById(R.id.rowHeaderDataContainer);
        contentRowsDataContainer = mInflateView.findViewById(R.id.contentRowsDataContainer);

        if (getActivity() != null) {
            ImmunizationModel immunizationModel = ((Immunisation_Table) getActivity()).getModel();
            this.module = ((Immunisation_Table) getActivity()).getModule();
            this.schedule = ((Immunisation_Table) getActivity()).getSchedule();

            // Catch-up schedules cover two age bands, so the title names the band chosen by the
            // host's isYounger flag.
            if (module instanceof ChildCatchupScheduleModule) {
                boolean isYounger = ((Immunisation_Table) getActivity()).isYounger();
                setFragmentTitle(schedule.getName() + (isYounger ? " (4mo- 6y)" : " (7y- 18y)"));
            } else {
                setFragmentTitle(schedule.getName());
            }

            scheduleModel = new VaccinationScheduleGridModel(immunizationModel, this.schedule);
        }

        // The title bar is set up even without a model, so the back button works while the grid is
        // empty.
        initTitleBar();

        if (scheduleModel != null) {
            // Must run before the three init methods, because they read columnWidth and rowHeight
            // when they set layout params.
            initCellSize((VaccinationScheduleGridModel) scheduleModel);

            initRowHeaders();
            initColumnHeaders();
            initContentCells();

            setupAdditionalBehaviours();
        }

        return mInflateView;
    }

    /**
     * Reserves one minCellWidth slot for the row headers and spreads the rest of the screen width
     * over the columns, never going below minCellWidth. Example at density 2: minCellWidth is
     * 166px on a 1080px screen. With 5 columns, 6 × 166 = 996 < 1080, so columnWidth = (1080 −
     * 166) / 5 = 182.8. With 6 columns, 7 × 166 = 1162 ≥ 1080, so columnWidth stays 166 and the
     * grid scrolls sideways.
     */
    public void initCellSize(VaccinationScheduleGridModel gridModel) {
        if (getActivity() == null) return;

        minCellHeight = FMSDevice.dpToPx(getActivity(), 56.0f);
        minCellWidth = FMSDevice.dpToPx(getActivity(), 83.0f);

        Activity activity = getActivity();

        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics give the full physical display width, including areas used by system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        int width = metrics.widthPixels;

        int columns = gridModel.getColumns().size();
        if ((columns + 1) * minCellWidth >= width)
            columnWidth = minCellWidth;
        else {
            columnWidth = (width - minCellWidth) / columns;
        }

        // Rows never stretch; every row uses the minimum height.
        rowHeight = minCellHeight;
    }

    private void initTitleBar() {
        mInflateView.findViewById(R.id.backButton).setVisibility(View.VISIBLE);
        mInflateView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The legend button appears only when the schedule has legends, and the first-time legend
        // dialog is keyed by the schedule id.
        if (schedule != null && schedule.getLegends().size() > 0) {
            ((Immunisation_Table) getActivity()).showLegendFirstTimeDialog(schedule.getId());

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

    /**
     * Views are inflated and filled first, then attached in one posted batch; removeAllViews drops
     * headers left from an earlier pass over a reused layout.
     */
    private void initRowHeaders() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ArrayList<View> viewArray = new ArrayList<View>();
        for (int i = 0; i < scheduleModel.getRows().size(); i++) {
            final ScheduleGridRow row = scheduleModel.getRows().get(i);

            // With a null parent the inflated root has no layout params, so setRowViewData must
            // set them.
            final View view = inflater.inflate(R.layout.schedule_fragment_row_header_item, null);
            setRowViewData(row, view);
            viewArray.add(view);
        }
        rowHeaderDataContainer.post(new Runnable() {
            @Override
            public void run() {
                rowHeaderDataContainer.removeAllViews();
                for (View view : viewArray) {
                    rowHeaderDataContainer.addView(view);
                }
            }
        });
    }

    public void setRowViewData(final ScheduleGridRow row, View view) {
        // Row headers use the same height as content rows so the two scroll columns line up. Their
        // width is the minimum slot that initCellSize reserves beside the columns.
        view.setLayoutParams(new LinearLayout.LayoutParams((int) minCellWidth, (int) rowHeight));

        TextView titleLabel = view.findViewById(R.id.titleLabel);
        titleLabel.setText(row.getTitle());
        titleLabel.setPaintFlags(titleLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The tag carries the vaccine id that the click listener below reads back.
        view.setTag(row.getVaccineId());

        // Opens the split activity for this vaccine in the current module, with request code 1 for
        // the host's result handling.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vaccineId = (String) v.getTag();

                Intent intent = new Intent(getActivity(), Immunisation_SplitActivity.class);
                intent.putExtra("title", module.getTitle());
                intent.putExtra("lanchTitle", module.getTitle());
                intent.putExtra("moduleIndex", module.getIndex());
                intent.putExtra("vaccineId", vaccineId);
                getActivity().startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Same build-then-post pattern as initRowHeaders, one header per grid column.
     */
    private void initColumnHeaders() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ArrayList<View> viewArray = new ArrayList<View>();
        for (int i = 0; i < scheduleModel.getColumns().size(); i++) {
            final ScheduleGridColumn column = scheduleModel.getColumns().get(i);

            final View view = inflater.inflate(R.layout.schedule_fragment_column_header_item, null);
            setColumnViewData(column, view);
            viewArray.add(view);
        }
        columnHeaderDataContainer.post(new Runnable() {
            @Override
            public void run() {
                columnHeaderDataContainer.removeAllViews();
                for (View view : viewArray) {
                    columnHeaderDataContainer.addView(view);
                }
            }
        });
    }

    public void setColumnViewData(final ScheduleGridColumn column, View view) {
        // Uses columnWidth, not minCellWidth, so each header is exactly as wide as the content
        // column beneath it.
        view.setLayoutParams(new LinearLayout.LayoutParams((int) columnWidth, (int) rowHeight));

        TextView titleLabel = view.findViewById(R.id.titleLabel);
        titleLabel.setText(column.getTitle());
        titleLabel.setPaintFlags(titleLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The tag stores the column's position. indexOf matches by equals, so equal columns get
        // the first matching index.
        view.setTag(Integer.valueOf(scheduleModel.getColumns().indexOf(column)));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    int index = (int) v.getTag();
                    // Guards against an index of -1 or one outside the current column list before
                    // the detail fragment is opened.
                    if (index > -1 && index < scheduleModel.getColumns().size()) {
                        ScheduleColumnDetailFragment fragment = (ScheduleColumnDetailFragment) ScheduleColumnDetailFragment.newInstance(ScheduleColumnDetailFragment.class, "", null);
                        fragment.setColumnIndex(index);
                        ((Immunisation_Table) getActivity()).makeFragmentTransaction(fragment);
                    }
                }
            }
        });
    }

    /**
     * Each content row is a FrameLayout columnWidth × columns wide. It first gets one empty
     * background box per column, offset by columnWidth × i (the third box sits at 2 × 166 =
     * 332px). The dose bars are then layered over those boxes, and all rows are attached in one
     * posted batch.
     */
    private void initContentCells() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ArrayList<View> viewArray = new ArrayList<View>();
        for (int rowIndex = 0; rowIndex < scheduleModel.getRows().size(); rowIndex++) {
            final ScheduleGridRow row = scheduleModel.getRows().get(rowIndex);

            FrameLayout sliderContainer = new FrameLayout(getActivity());
            // The cast binds to columnWidth before the multiplication, so 182.8 × 5 columns gives
            // 182 × 5 = 910px.
            sliderContainer.setLayoutParams(new FrameLayout.LayoutParams((int) columnWidth * scheduleModel.getColumns().size(), (int) rowHeight));

            for (int i = 0; i < scheduleModel.getColumns().size(); i++) {
                final View boxView = inflater.inflate(R.layout.schedule_fragment_cell_item, null);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) columnWidth, (int) rowHeight);
                params.setMarginStart((int) columnWidth * i);
                boxView.setLayoutParams(params);

                sliderContainer.addView(boxView);
            }

            // Cells are added in reverse, and FrameLayout draws later children on top, so the
            // first schedule item ends up uppermost where bars overlap.
            for (int i = row.scheduleItems().size() - 1; i >= 0; i--) {
                final ScheduleCell cell = row.scheduleItem(i);

                final View cellView = inflater.inflate(R.layout.schedule_fragment_cell_item, null);
                setCellViewData(cell, cellView, row);

                sliderContainer.addView(cellView);
            }
            viewArray.add(sliderContainer);
        }
        contentRowsDataContainer.post(new Runnable() {
            @Override
            public void run() {
                contentRowsDataContainer.removeAllViews();
                for (View view : viewArray) {
                    contentRowsDataContainer.addView(view);
                }
            }
        });
    }

    public void setCellViewData(ScheduleCell cell, View view, ScheduleGridRow row) {
        Log.d("tag", cell.getRange().toString());
        AgeRange range = cell.getRange();

        // Start and end are column positions, possibly fractional, and -1 means the model could
        // not place that edge in the grid.
        float start = scheduleModel.columnRangeStart(range);
        float end = scheduleModel.columnRangeEnd(range);
        float length;

        // An unplaced range collapses to zero length. A missing start runs from column 0, and a
        // missing end runs to the last column. For example, start −1 and end 3 give columns 0 to
        // 3, a length of 3.
        if (start == -1 && end == -1) {
            start = end = 0;
        } else if (start == -1 && end != -1) {
            start = 0;
        } else if (start != -1 && end == -1) {
            end = scheduleModel.getColumns().size();
        }

        length = end - start;

        // Zero-size params hide an unplaceable cell while leaving it in the row.
        if (length == 0) {
            view.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        } else {
            int sliderPosition;
            float sliderHeight;
            // This local copy shadows the field, and it is used for the split-height arithmetic.
            float rowHeight = this.rowHeight;
            if (cell.getItemType().allowsSplitRows()) {
                // overlapping split cells share the row height, stacked by z-index
                ArrayList<Integer> interceptionItems = getInterceptionForSplitCells(cell, row);

                // Overlapping split cells divide the row height minus 2px into equal lanes. With
                // rowHeight 112 and two distinct z-indices, each lane is 55px.
                sliderHeight = (rowHeight - 2) / interceptionItems.size();
                // The lane is the position of this cell's z-index in the ascending list. With
                // z-indices [1, 3], a cell with z-index 3 gets lane 1 and a top offset of 1 × 55 +
                // 2 = 57px.
                sliderPosition = interceptionItems.indexOf(cell.getItemType().zIndex());
            } else {
                sliderPosition = 0;
                sliderHeight = rowHeight;
            }

            // The width covers the whole range. For example, a length of 2.5 columns at a
            // columnWidth of 166 gives 415px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (length * columnWidth), (int) sliderHeight);
            // A 2px inset on the left and top separates adjacent bars and stacked lanes.
            params.setMargins(
                    (int) (start * columnWidth) + 2,
                    (int) (sliderPosition * sliderHeight) + 2,
                    2,
                    2
            );
            view.setLayoutParams(params);

            // Any exception while the cell is styled is swallowed, so the cell keeps its size and
            // position even if the label or background can't be set.
            try {
                TextView titleLabel = view.findViewById(R.id.titleLabel);
                view.setBackground(ContextCompat.getDrawable(getActivity(), cell.getItemType().cellBackground()));
                titleLabel.setText(cell.getTitle());
                titleLabel.setVisibility(View.VISIBLE);
                // The underline marks cells whose note can be opened by tapping.
                if (cell.hasNote()) {
                    titleLabel.setPaintFlags(titleLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
            } catch (Exception e) {
                //do nothing
            }

            // Cells without a note get no click listener.
            if (cell.hasNote()) {
                // override dose cells open the vaccine details instead of a note
                if (cell instanceof VaccinationScheduleGridRow.VaccineOverrideDoseCell) {
                    final String noteText = cell.getNote();	// vaccine id
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), Immunisation_SplitActivity.class);
                                intent.putExtra("title", module.getTitle());
                                intent.putExtra("lanchTitle", module.getTitle());
                                intent.putExtra("moduleIndex", module.getIndex());
                                intent.putExtra("vaccineId", noteText);// vaccine id
                                getActivity().startActivityForResult(intent, 1);
                            }
                        }
                    });
                } else {
                    // The note text is captured now so the listener does not depend on the cell
                    // later.
                    final String noteText = cell.getNote();
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                ((Immunisation_Table) getActivity()).showNotesFragment(noteText);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Collects the distinct z-indices of split-capable cells in the row whose ranges overlap this
     * cell's range, sorted ascending; each z-index becomes one lane. Cells sharing a z-index share
     * a lane, because duplicates are skipped. A cell that does not allow split rows gets an empty
     * list.
     */
    private ArrayList<Integer> getInterceptionForSplitCells(ScheduleCell cell, ScheduleGridRow row) {
        AgeRange range = cell.getRange();
        ArrayList<Integer> items = new ArrayList<Integer>();

        if (!cell.getItemType().allowsSplitRows())
            return items;

        for (ScheduleCell item : row.scheduleItems()) {
            if (!item.getItemType().allowsSplitRows())
                continue;

            if (AgeRange.overlaps(item.getRange(), range) && !items.contains(item.getItemType().zIndex())) {
                items.add(item.getItemType().zIndex());
            }
        }

        // Sorting fixes the lane order, so a lower z-index is always drawn higher in the row.
        Collections.sort(items);

        return items;
    }

    private void openLegends() {
        ((Immunisation_Table) getActivity()).showLegendFragment();
    }

    /**
     * Links each header to its content scroller in both directions. Horizontal scrolls of the
     * content move the column header and the reverse, and vertical scrolls of the content move the
     * row header and the reverse.
     */
    private void setupAdditionalBehaviours() {
        contentHorizontalContainer = mInflateView.findViewById(R.id.contentHorizontalContainer);
        // The vertical content scroller has the id content in the layout.
        contentVerticalContainer = mInflateView.findViewById(R.id.content);
        columnHeader = mInflateView.findViewById(R.id.columnHeader);
        rowHeader = mInflateView.findViewById(R.id.rowHeader);

        // The full scroll position is copied, so the column header lands on the content's exact x
        // offset.
        contentHorizontalContainer.setOnCustomScrollChangedListener(new HorizontalScrollViewWithCallback.OnCustomScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                int x = contentHorizontalContainer.getScrollX();
                int y = contentHorizontalContainer.getScrollY();

                columnHeader.scrollTo(x, y);
            }
        });
        columnHeader.setOnCustomScrollChangedListener(new HorizontalScrollViewWithCallback.OnCustomScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                int x = columnHeader.getScrollX();
                int y = columnHeader.getScrollY();

                contentHorizontalContainer.scrollTo(x, y);
            }
        });
        // Dragging the row header scrolls the content rows to the same vertical offset.
        rowHeader.setOnCustomScrollChangedListener(new ScrollViewWithCallback.OnCustomScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                int x = rowHeader.getScrollX();
                int y = rowHeader.getScrollY();

                contentVerticalContainer.scrollTo(x, y);
            }
        });
        contentVerticalContainer.setOnCustomScrollChangedListener(new ScrollViewWithCallback.OnCustomScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                int x = contentVerticalContainer.getScrollX();
                int y = contentVerticalContainer.getScrollY();

                rowHeader.scrollTo(x, y);
            }
        });
    }
}
