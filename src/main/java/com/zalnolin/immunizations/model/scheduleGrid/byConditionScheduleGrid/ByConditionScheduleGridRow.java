/*
 * Builds one row of the by-condition grid for a vaccine. It records the vaccine's short name and
 * id, takes the vaccine's indications for the category, and turns each indication listed for the
 * condition id into a cell, in list order. Only the special indication gets a note, read from
 * string resources through the context. Every other cell's note is the empty string.
 */
package com.zalnolin.immunizations.model.scheduleGrid.byConditionScheduleGrid;

import android.content.Context;

import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.model.Condition;
import com.zalnolin.immunizations.model.ConditionIndications;
import com.zalnolin.immunizations.model.Vaccine;

import java.util.ArrayList;
import java.util.Iterator;

public class ByConditionScheduleGridRow {

    String title;
    String vaccineId;
    ArrayList<ByConditionScheduleGridModel.ConditionScheduleCell> indicationsCellList;

    public ByConditionScheduleGridRow(Context context, String conditionId, Vaccine vaccine, Condition.ConditionCategory category) {
        title = vaccine.getShortName();
        vaccineId = vaccine.getId();

        // The category picks which set of the vaccine's indications is searched; the condition id
        // then narrows it to the list turned into cells.
        ConditionIndications indications = vaccine.getIndicationsByCategory(category);

        indicationsCellList = new ArrayList<>();
        ArrayList<ConditionIndications.ConditionIndication> indicationList = indications.getIndicationsByConditionId(conditionId);
        Iterator<ConditionIndications.ConditionIndication> indicationItr =  indicationList.iterator();
        while (indicationItr.hasNext()) {
            ConditionIndications.ConditionIndication indication = indicationItr.next();
            // Reset on each pass, so a note set for a special indication never carries over to the
            // next cell.
            String specialNote = "";
            // Enum constants compare by identity, so == is enough to pick out the special case.
            if (indication == ConditionIndications.ConditionIndication.special) {
                specialNote = context.getString(R.string.by_conditions_schedule_special_note);
            }
            ByConditionScheduleGridModel.ConditionScheduleCell cell = new ByConditionScheduleGridModel.ConditionScheduleCell(indication,specialNote);
            indicationsCellList.add(cell);
        }
    }

    //region Getters
    public String getTitle() {
        return title;
    }
    public ArrayList<ByConditionScheduleGridModel.ConditionScheduleCell> getIndications() {
        return indicationsCellList;
    }
    public String getVaccineId() {
        return vaccineId;
    }
    //endregion
}
