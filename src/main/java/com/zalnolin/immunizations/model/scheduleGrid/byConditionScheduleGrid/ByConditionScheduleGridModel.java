/*
 * Builds a one-column grid for a single condition within a condition category. The constructor
 * asks the immunization model for that category's vaccines and creates one row per vaccine,
 * keeping the order the model returns. Each row fills its own indication cells for the given
 * condition id. The nested cell type carries only a condition indication and a note, leaving the
 * title, description and age range empty.
 */
package com.zalnolin.immunizations.model.scheduleGrid.byConditionScheduleGrid;

import android.content.Context;

import com.zalnolin.immunizations.model.Condition;
import com.zalnolin.immunizations.model.ConditionIndications;
import com.zalnolin.immunizations.model.ImmunizationModel;
import com.zalnolin.immunizations.model.Vaccine;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleCell;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridItemType;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridModel;

import java.util.ArrayList;

public class ByConditionScheduleGridModel extends ScheduleGridModel {

    /**
     * Filled once in the constructor, one entry per vaccine; the getter hands out this same list.
     */
    ArrayList<ByConditionScheduleGridRow> conditionRows;

    public ByConditionScheduleGridModel(Context context, String conditionId, ImmunizationModel model, Condition.ConditionCategory category) {
        conditionRows = new ArrayList<>();
        ArrayList<Vaccine> vaccines = model.getConditionVaccinesByCategory(category);
        for (Vaccine vaccine : vaccines) {
            ByConditionScheduleGridRow row = new ByConditionScheduleGridRow(context, conditionId, vaccine, category);
            conditionRows.add(row);
        }
    }

    /**
     * Always one column, since each row shows only the indications for the one condition id passed
     * in.
     */
    public int getColumnCount() {
        return 1;
    }
    public ArrayList<ByConditionScheduleGridRow> getConditionRows() {
        return conditionRows;
    }


    /*************************
     * ConditionScheduleCell *
     *************************/
    public static class ConditionScheduleCell extends ScheduleCell {

        /**
         * The indication this cell shows; the view reads it through getIndicationItemType.
         */
        ConditionIndications.ConditionIndication type;

        /**
         * The note is the row's note text. It is empty except for the special
         * indication.
         */
        public ConditionScheduleCell(ConditionIndications.ConditionIndication type, String note) {
            super("", "", null, note);
            this.type = type;
        }

        public ConditionIndications.ConditionIndication getIndicationItemType() {
            return type;
        }

        @Override
        public ScheduleGridItemType getItemType() {
            // These cells report no grid item type, so their kind has to be read from
            // getIndicationItemType instead.
            return null;
        }
    }

}
