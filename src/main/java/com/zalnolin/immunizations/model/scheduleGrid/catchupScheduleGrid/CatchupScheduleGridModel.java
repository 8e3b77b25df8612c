/*
 * Builds the catch-up grid for either young or older children. The constructor picks the vaccine
 * list from the model by the flag and builds one row per vaccine, passing the same flag so each
 * row reads the matching catch-up data. Column counts are derived from the rows on each call: the
 * widest row's interval count, plus one more for the total count.
 */
package com.zalnolin.immunizations.model.scheduleGrid.catchupScheduleGrid;

import com.zalnolin.immunizations.model.AgeRange;
import com.zalnolin.immunizations.model.ImmunizationModel;
import com.zalnolin.immunizations.model.Vaccine;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleCell;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridItemType;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridModel;

import java.util.ArrayList;
import java.util.Iterator;

public class CatchupScheduleGridModel extends ScheduleGridModel {

    /**
     * Filled once in the constructor; the column counts are recomputed from it on each call.
     */
    ArrayList<CatchupScheduleGridRow>catchupRows;

    /*************************
     * CatchupScheduleCell *
     *************************/
    public static class CatchupScheduleCell extends ScheduleCell {

        /**
         * Arguments pass straight to ScheduleCell; only the item type is fixed here.
         */
        public CatchupScheduleCell(String title, String descriptionTitle, AgeRange range, String note) {
            super(title, descriptionTitle, range, note);
        }

        @Override
        public ScheduleGridItemType getItemType() { return ScheduleGridItemType.catchup; }
    }
    public CatchupScheduleGridModel(ImmunizationModel model, boolean youngChildSchedule) {

        catchupRows = new ArrayList<>();

        // The same flag goes to each row, so a row reads the same age group as the list it came
        // from.
        if (youngChildSchedule) {
            ArrayList<Vaccine> vaccines = model.getYoungChildCatchupVaccines();
            for (Vaccine vaccine : vaccines) {
                CatchupScheduleGridRow row = new CatchupScheduleGridRow(vaccine, youngChildSchedule);
                catchupRows.add(row);
            }
        }
        else {
            ArrayList<Vaccine> vaccines = model.getOlderChildCatchupVaccines();
            for (Vaccine vaccine : vaccines) {
                CatchupScheduleGridRow row = new CatchupScheduleGridRow(vaccine, youngChildSchedule);
                catchupRows.add(row);
            }
        }
    }

    public int getColumnCount() {
        return getMaxDoseIntervalCount();
    }

    /**
     * One column more than the interval columns; for example, a widest row of 3 intervals gives 4.
     */
    public int getTotalColumnCount() { return getColumnCount() + 1; }

    /**
     * Scans every row and keeps the largest interval count. With no rows the result is 0.
     */
    public int getMaxDoseIntervalCount() {
        int max = 0;
        Iterator<CatchupScheduleGridRow> catchupRowIterator = catchupRows.iterator();
        while (catchupRowIterator.hasNext()) {
            CatchupScheduleGridRow row = catchupRowIterator.next();
            max = Math.max(max, row.getDoseIntervals().size());
        }
        return max;
    }

    public ArrayList<CatchupScheduleGridRow> getCatchupRows() {
        return catchupRows;
    }
}
