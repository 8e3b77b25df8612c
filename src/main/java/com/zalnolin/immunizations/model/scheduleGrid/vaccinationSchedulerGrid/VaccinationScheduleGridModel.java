/*
 * Builds the main schedule grid. The columns come from the schedule's blocks. The rows come from
 * the vaccine ids the schedule lists, each resolved through the model and built into a row in
 * schedule order.
 */
package com.zalnolin.immunizations.model.scheduleGrid.vaccinationSchedulerGrid;

import com.zalnolin.immunizations.model.ImmunizationModel;
import com.zalnolin.immunizations.model.Vaccine;
import com.zalnolin.immunizations.model.VaccineSchedule;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridModel;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridRow;

import java.util.ArrayList;
import java.util.Iterator;

public class VaccinationScheduleGridModel extends ScheduleGridModel {

    VaccineSchedule schedule;

    public VaccinationScheduleGridModel(ImmunizationModel model, VaccineSchedule schedule) {
        this.schedule = schedule;
        // The blocks are copied into a new list, so the grid's column list is a different list
        // object from the one the schedule returns.
        this.columns = new ArrayList<>();
        this.columns.addAll(schedule.getScheduleBlocks());

        rows = new ArrayList<>();

        ArrayList<String> vaccineIds = schedule.getVaccines();
        Iterator<String> vaccineIdIterator = vaccineIds.iterator();
        while (vaccineIdIterator.hasNext()) {
            String vaccineId = vaccineIdIterator.next();
            // Each id is looked up in the model, and the row reads the vaccine's name, doses and
            // indications from the result.
            Vaccine vaccine = model.getVaccineById(vaccineId);
            ScheduleGridRow row = new VaccinationScheduleGridRow(schedule, vaccine);
            rows.add(row);
        }

    }
}
