/*
 * Builds a scrollable catch-up vaccination grid for the host activity's module, with a vaccine row
 * header, dose-interval column headers and a content area of cells. onCreateView reads the model,
 * module and age group from the Immunisation_Table host and builds a CatchupScheduleGridModel. It
 * then sizes the cells to the screen before filling the headers and the content, because every
 * builder reads the computed sizes. Each builder inflates its views first and adds them later in a
 * posted Runnable that clears the container. Paired scroll listeners keep the headers aligned with
 * the content. Tapping a vaccine opens Immunisation_SplitActivity, and tapping a cell that has a
 * note shows that note.
 */
package com.zalnolin.immunizations.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnolin.fmslib.FMSDevice;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.activity.Immunisation_Table;
import com.zalnolin.immunizations.controll.schedulerView.HorizontalScrollViewWithCallback;
import com.zalnolin.immunizations.controll.schedulerView.ScrollViewWithCallback;
import com.zalnolin.immunizations.model.ImmunizationModel;
import com.zalnolin.immunizations.model.VaccineSchedule;
import com.zalnolin.immunizations.model.module.ImmunizationModule;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleCell;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridItemType;
import com.zalnolin.immunizations.model.scheduleGrid.catchupScheduleGrid.CatchupScheduleDoseInterval;
import com.zalnolin.immunizations.model.scheduleGrid.catchupScheduleGrid.CatchupScheduleGridModel;
import com.zalnolin.immunizations.model.scheduleGrid.catchupScheduleGrid.CatchupScheduleGridRow;

import java.util.ArrayList;

public class ScheduleCatchupFragment extends BaseFragment
{

    ImmunizationModule module;
    VaccineSchedule schedule;
    CatchupScheduleGridModel scheduleModel;

    LinearLayout columnHeaderDataContainer;
    LinearLayout rowHeaderDataContainer;
    LinearLayout contentRowsDataContainer;

    HorizontalScrollViewWithCallback columnHeader;
    ScrollViewWithCallback rowHeader;
    HorizontalScrollViewWithCallback contentHorizontalContainer;
    ScrollViewWithCallback contentVerticalContainer;

    /**
     * These defaults are raw pixel values until initCellSize replaces them with dp-converted
     * sizes.
     */
    float rowHeight = 56;
    float columnHeaderHeight = 68;
    float columnWidth = 83;
    float minCellHeight = 56;
    float minCellWidth = 83;

    /*******************************************
     / Java lifecycle
    /*******************************************/

    View mInflateView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        if (mInflateView == null)
        {
            mInflateView = inflater.inflate(R.layout.schedule_catchup_fragment, container, false);
        }
        else
        {
            if (mInflateView != null)
            {
                if (mInflateView.getParent() != null)
                {
                    ((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
                }
            }
        }

        columnHeaderDataContainer   = mInflateView.findViewById(R.id.columnHeaderDataContainer);
        rowHeaderDataContainer      = mInflateView.findViewById(R.id.rowHeaderDataContainer);
        contentRowsDataContainer    = mInflateView.findViewById(R.id.contentRowsDataContainer);

        // Without an activity, scheduleModel stays null and the grid-building steps below are
        // skipped; only the title bar is set up.
        if (getActivity() != null)
        {
            ImmunizationModel model = ((Immunisation_Table) getActivity()).getModel();
            module = ((Immunisation_Table) getActivity()).getModule();
            boolean younger = ((Immunisation_Table) getActivity()).isYounger();
            // The younger flag picks both the age-range suffix of the title and the age group the
            // grid model is built for.
            this.setFragmentTitle(module.getTitle() + (younger? " (4mo- 6y)":" (7y- 18y)"));
            scheduleModel = new CatchupScheduleGridModel(model, younger);
        }

        initTitleBar();
        if (scheduleModel != null)
        {
            initCellSize(scheduleModel);
            initRowHeaders();
            initColumnHeaders();
            initContentCells();
            setupAdditionalBehaviours();
        }

        return mInflateView;
    }

    /**
     * Computes cell sizes in pixels. If every data column plus one header column fits at the
     * minimum width, the data columns are stretched to fill the display. Example at density 2.0:
     * minCellWidth is 166 px, and with 5 columns on a 1080 px display, 6×166=996<1080, so
     * columnWidth=(1080−166)/5=182.8.
     */
    public void initCellSize(CatchupScheduleGridModel model)
    {
        if (getActivity() == null) return;

        minCellHeight = FMSDevice.dpToPx(this.getActivity(), 56);
        minCellWidth = FMSDevice.dpToPx(this.getActivity(), 83);

        Activity activity = getActivity();
        DisplayMetrics metrics = new DisplayMetrics();
        int orientation = 0;
        int height = 0;
        int width = 0;
        // getRealMetrics reports the full display size, including areas covered by system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        orientation = activity.getResources().getConfiguration().orientation;
        height = metrics.heightPixels;
        orientation = activity.getResources().getConfiguration().orientation;
        width = metrics.widthPixels;

        int totalColumnCount = model.getTotalColumnCount();

        // The +1 reserves room for the row-header column, which is never stretched.
        if ((totalColumnCount + 1) * minCellWidth < width)
        {
            columnWidth = (width-minCellWidth)/totalColumnCount;
        }
        else
        {
            columnWidth = minCellWidth;
        }

        // Rows are never stretched vertically; they always use the minimum cell height.
        rowHeight = minCellHeight;

        columnHeaderHeight = FMSDevice.dpToPx(this.getActivity(), 68);

    }

    /*******************************************
     / App related
     /*******************************************/


    private void initTitleBar()
    {
        mInflateView.findViewById(R.id.backButton).setVisibility(View.VISIBLE);
        mInflateView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                getActivity().onBackPressed();
            }
        });

        if (schedule != null && schedule.getLegends().size() > 0)
        {
            ((Immunisation_Table) getActivity()).showLegendFirstTimeDialog(schedule.getId());
            mInflateView.findViewById(R.id.legendButton).setVisibility(View.VISIBLE);
            mInflateView.findViewById(R.id.legendButton).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openLegends();

                }
            });
        }
        else
        {
            mInflateView.findViewById(R.id.legendButton).setVisibility(View.INVISIBLE);
        }
    }

    private void initRowHeaders()
    {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // The corner cell gets the row-header width and the full column-header height so that the
        // two header strips line up with it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) minCellWidth, (int) columnHeaderHeight);
        View view = mInflateView.findViewById(R.id.firsDoseColumn);
        view.setLayoutParams(params);

        final ArrayList<View> viewArray = new ArrayList<View>();

        for (int row = 0; row < scheduleModel.getCatchupRows().size(); row++)
        {
            CatchupScheduleGridRow catchupRowData = scheduleModel.getCatchupRows().get(row);
            // One header view is created for each catch-up row, in row order, so it lines up with
            // the content row built in initContentCells.
            view = inflater.inflate(R.layout.schedule_fragment_row_header_item, null);
            setRowViewData(catchupRowData, view);
            viewArray.add(view);
        }

        // Views are added later on the container's message queue. The container is cleared first
        // so that re-running onCreateView with the cached view does not add the rows twice.
        rowHeaderDataContainer.post(new Runnable()
        {
            @Override
            public void run()
            {
                rowHeaderDataContainer.removeAllViews();
                for (View v : viewArray) rowHeaderDataContainer.addView(v);
            }

        });
    }

    public void setRowViewData(CatchupScheduleGridRow catchupRowData, View view)
    {
        // The header uses minCellWidth, the same width given to the corner cell, and rowHeight to
        // match the content rows.
        view.setLayoutParams(new LinearLayout.LayoutParams((int) minCellWidth, (int) rowHeight));

        TextView cellTitle =view.findViewById(R.id.titleLabel);
        cellTitle.setText(catchupRowData.getTitle());
        cellTitle.setPaintFlags(cellTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The vaccine id is kept in the view tag, and the click listener reads it back from the
        // clicked view.
        view.setTag(catchupRowData.getVaccineId());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                String vacSelected = (String) view.getTag();
                Intent i = new Intent(getActivity(), Immunisation_SplitActivity.class);
                i.putExtra("title", module.getTitle());
                i.putExtra("lanchTitle", module.getTitle());
                i.putExtra("moduleIndex", module.getIndex());
                i.putExtra("vaccineId", vacSelected);
                // The request is started through the activity, so the result with request code 1
                // is delivered to the activity rather than to this fragment.
                getActivity().startActivityForResult(i, 1);
            }
        });
    }

    private void initColumnHeaders()
    {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        RelativeLayout firstDoceColumn = mInflateView.findViewById(R.id.firsDoseColumn);
        ((TextView) firstDoceColumn.findViewById(R.id.titleLabel)).setText(R.string.catchup_schedule_column_firstDose_title);

        RelativeLayout topBlurbColumn = mInflateView.findViewById(R.id.topBlurbColumn);
        ((TextView) topBlurbColumn.findViewById(R.id.titleLabel)).setText(R.string.catchup_schedule_column_topBlurb_title);

        final ArrayList<View> viewArray = new ArrayList<View>();

        // Headers are generated for columns 1 to totalColumnCount−1 only; column 0, the
        // minimum-age column, has no generated header here.
        for (int column = 1; column < scheduleModel.getTotalColumnCount(); column++)
        {
            View view = inflater.inflate(R.layout.schedule_fragment_column_header_item, null);
            setColumnViewData(column, view);
            viewArray.add(view);
        }

        columnHeaderDataContainer.post(new Runnable()
        {
            @Override
            public void run()
            {
                columnHeaderDataContainer.removeAllViews();
                for (View v : viewArray) columnHeaderDataContainer.addView(v);
            }
        });
    }

    public void setColumnViewData(int column, View view)
    {
        // Each generated header takes half of columnHeaderHeight.
        view.setLayoutParams(new LinearLayout.LayoutParams((int) columnWidth, (int) columnHeaderHeight/2));

        // The format receives the column and the next index; for example, column 2 is formatted
        // with 2 and 3.
        String doseTitle = String.format(getString(R.string.catchup_schedule_column_dose_title), column, column+1);

        ((TextView) view.findViewById(R.id.titleLabel)).setText(doseTitle);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });
    }

    /**
     * Builds each row in two passes. The first pass places an empty box in every column. The
     * second places a data cell only where getCatchupCellData returns one. Because FrameLayout
     * draws later children on top, the data cells cover their boxes.
     */
    private void initContentCells()
    {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final ArrayList<View> viewArray = new ArrayList<View>();

        for (int row = 0; row < scheduleModel.getCatchupRows().size(); row++)
        {
            CatchupScheduleGridRow rowData = scheduleModel.getCatchupRows().get(row);

            FrameLayout rowLayout = new FrameLayout(getActivity());
            // The float is cast to int before multiplying, so a columnWidth of 182.8 with 5
            // columns gives a row width of 182×5=910.
            rowLayout.setLayoutParams(new FrameLayout.LayoutParams((int) columnWidth * scheduleModel.getTotalColumnCount(), (int) rowHeight));

            //add grid box
            for (int column = 0; column < scheduleModel.getTotalColumnCount(); column++)
            {
                View boxView = inflater.inflate(R.layout.schedule_fragment_cell_item, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) columnWidth, (int) rowHeight);
                // The start margin places the box horizontally; for example, column 3 starts at
                // 3×columnWidth.
                params.setMarginStart((int)columnWidth*column);
                boxView.setLayoutParams(params);
                rowLayout.addView(boxView);
            }

            //add data to the grid
            for (int column = 0; column < scheduleModel.getTotalColumnCount(); column++)
            {
                CatchupScheduleGridModel.CatchupScheduleCell cellData = getCatchupCellData(column, rowData);
                if (cellData == null) continue;
                View cellView = inflater.inflate(R.layout.schedule_fragment_cell_item, null);
                setCellViewData(column, cellData, cellView);
                rowLayout.addView(cellView);
            }
            viewArray.add(rowLayout);
        }

        contentRowsDataContainer.post(new Runnable()
        {
            @Override
            public void run()
            {
                contentRowsDataContainer.removeAllViews();
                for (View v : viewArray) contentRowsDataContainer.addView(v);
            }
        });

    }

    /**
     * Column 0 gives the minimum age: an explicit title first, then the birth string when the age
     * is 0, otherwise a unit-specific format. Column n≥1 maps to dose interval n−1. With 2
     * intervals, columns 1 and 2 get cells, and column 3 returns null because 2 > 2 is false.
     */
    public CatchupScheduleGridModel.CatchupScheduleCell getCatchupCellData(int coulumn, CatchupScheduleGridRow row)
    {
        if (coulumn == 0)
        {
            String localTitle;
            if (row.getMinimumAgeTitle() != null && row.getMinimumAgeTitle().length() > 0)
            {
                localTitle = row.getMinimumAgeTitle();
            }
            else if (row.getMinimumAge() == 0)
            {
                localTitle = getString(R.string.catchup_schedule_cell_minimumAge_birth);
            }
            else
            {
                String minimumAgeDisplay = "";
                switch (row.getMinimumAgeUnit())
                {
                    case week:
                        minimumAgeDisplay = getString(R.string.catchup_schedule_cell_minimumAge_weeks);
                        break;

                    case month:
                        minimumAgeDisplay = getString(R.string.catchup_schedule_cell_minimumAge_months);
                        break;

                    case year:
                        minimumAgeDisplay = getString(R.string.catchup_schedule_cell_minimumAge_years);
                        break;
                }
                // The unit-specific format is filled in with the numeric minimum age.
                localTitle = String.format(minimumAgeDisplay, row.getMinimumAge());
            }
            // The same text is passed as both of the first two cell fields, and the third is null.
            return new CatchupScheduleGridModel.CatchupScheduleCell(localTitle, localTitle, null, row.getMinimumAgeNote());
        }

        if (row.getDoseIntervals().size() > coulumn - 1)
        {
            CatchupScheduleDoseInterval doseInterval = row.getDoseIntervals().get(coulumn - 1);
            String title = doseInterval.getTitle(getActivity());
            return new CatchupScheduleGridModel.CatchupScheduleCell(title, title, null, doseInterval.getNote());
        }

        return null;
    }


    /**
     * Takes the base ScheduleCell, so any cell type can be placed at a column's pixel offset.
     */
    public void setCellViewData(int column, ScheduleCell cellData, View view)
    {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (1 * columnWidth) - 4, (int) (rowHeight));
        // The 2 px margins, and a width 4 px less than the column, leave a gap inside each box
        // drawn in the first pass, so the box border stays visible around the data cell.
        params.setMargins(column * (int) columnWidth + 2, 2, 2, 2);
        view.setLayoutParams(params);
        try
        {
            TextView label = view.findViewById(R.id.titleLabel);
            label.setText(cellData.getTitle());
            label.setVisibility(View.VISIBLE);
            // Cells with a note always get the dose background, whatever their own item type, and
            // their text is underlined to show they can be tapped.
            if (cellData.hasNote())
            {
                view.setBackground(ContextCompat.getDrawable(getActivity(), ScheduleGridItemType.dose.cellBackground()));
            }
            else
            {
                view.setBackground(ContextCompat.getDrawable(getActivity(), cellData.getItemType().cellBackground()));
            }

            if (cellData.hasNote()) {
                label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }

        } catch (Exception ex)
        {
            // A failure while styling is only printed, so the note click listener below is still
            // attached.
            ex.printStackTrace();
        }

        if (cellData.hasNote())
        {
            // The note text is captured when the listener is created, so a tap shows the note as
            // it was when the cell was built.
            final String noteText = cellData.getNote();
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The click can arrive after the fragment has detached, when getActivity
                    // returns null.
                    if (getActivity() != null)
                    {
                        ((Immunisation_Table) getActivity()).showNotesFragment(noteText);
                    };
                }
            });
        }
    }

    private void openLegends()
    {
        ((Immunisation_Table) getActivity()).showLegendFragment();
    }

    /**********************************
     * Scroll related
     **********************************/

    private void setupAdditionalBehaviours()
    {
        contentHorizontalContainer = mInflateView.findViewById(R.id.contentHorizontalContainer);
        contentVerticalContainer = mInflateView.findViewById(R.id.content);
        columnHeader = mInflateView.findViewById(R.id.columnHeader);
        rowHeader = mInflateView.findViewById(R.id.rowHeader);

        // Each scroll view copies its position to its partner. When scrollTo is given the current
        // position, it reports no change, so the mirrored calls do not bounce back and forth
        // forever.
        contentHorizontalContainer.setOnCustomScrollChangedListener(new HorizontalScrollViewWithCallback.OnCustomScrollChangedListener()
        {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt)
            {
                int x = contentHorizontalContainer.getScrollX();
                int y = contentHorizontalContainer.getScrollY();
                columnHeader.scrollTo(x, y);
            }
        });
        columnHeader.setOnCustomScrollChangedListener(new HorizontalScrollViewWithCallback.OnCustomScrollChangedListener()
        {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt)
            {
                int x = columnHeader.getScrollX();
                int y = columnHeader.getScrollY();
                contentHorizontalContainer.scrollTo(x, y);
            }
        });
        // The vertical pair copies both x and y, so the row header and the content share one
        // vertical offset.
        rowHeader.setOnCustomScrollChangedListener(new ScrollViewWithCallback.OnCustomScrollChangedListener()
        {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt)
            {
                int x = rowHeader.getScrollX();
                int y = rowHeader.getScrollY();
                contentVerticalContainer.scrollTo(x, y);
            }
        });
        contentVerticalContainer.setOnCustomScrollChangedListener(new ScrollViewWithCallback.OnCustomScrollChangedListener()
        {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt)
            {
                int x = contentVerticalContainer.getScrollX();
                int y = contentVerticalContainer.getScrollY();
                rowHeader.scrollTo(x, y);
            }
        });

    }
}
