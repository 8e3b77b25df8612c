/*
 * Builds one row of the main grid for a vaccine under a schedule. It fills the inherited cell
 * lists for regular doses, override doses, catch-ups, high-risk indications and other indications.
 * Regular doses are added only when the schedule has no overrides for this vaccine, so at most one
 * of the two dose lists holds cells. Catch-up cells are added only for schedules that are not
 * adult schedules. Each nested cell type fixes its grid item type, so the view can tell the cells
 * apart.
 */
package com.zalnolin.immunizations.model.scheduleGrid.vaccinationSchedulerGrid;

import com.zalnolin.immunizations.model.AgeRange;
import com.zalnolin.immunizations.model.HighRiskIndication;
import com.zalnolin.immunizations.model.OtherIndication;
import com.zalnolin.immunizations.model.OwerrideDose;
import com.zalnolin.immunizations.model.Vaccine;
import com.zalnolin.immunizations.model.VaccineDose;
import com.zalnolin.immunizations.model.VaccineSchedule;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleCell;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridItemType;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridRow;

import java.util.ArrayList;
import java.util.Iterator;

public class VaccinationScheduleGridRow extends ScheduleGridRow {

    Vaccine vaccine;
    VaccineSchedule schedule;

    public VaccinationScheduleGridRow(VaccineSchedule aSchedule, Vaccine aVaccine) {

        this.vaccine = aVaccine;
        this.schedule = aSchedule;
        this.title = vaccine.getShortName();

        // add dose cells if no overrides were included with this schedule
        this.doses = new ArrayList<>();
        // When overrides exist, doses is left as an empty list rather than null, so callers can
        // iterate it either way.
        if (schedule.getOverrideDosesForVaccineId(aVaccine.getId()).size() == 0) {
            ArrayList<VaccineDose> doseSet = aVaccine.getDoses();
            Iterator<VaccineDose> doseSetIterator = doseSet.iterator();
            while (doseSetIterator.hasNext()) {
                VaccineDose dose = doseSetIterator.next();
                // The dose title fills both the title and the description, and the dose note is the
                // cell's note.
                VaccineDoseCell doseCell = new VaccineDoseCell(dose.getTitle(), dose.getAgeRange(),  dose.getNote());
                doses.add(doseCell);
            }
        }

        this.overrideDoses = new ArrayList<>();
        // The same lookup as above; it is empty exactly when regular doses were added.
        ArrayList<OwerrideDose> doseSet = schedule.getOverrideDosesForVaccineId(aVaccine.getId());
        Iterator<OwerrideDose> doseSetIterator = doseSet.iterator();
        while (doseSetIterator.hasNext()) {
            OwerrideDose dose = doseSetIterator.next();
            // The override's vaccine id goes into the cell's note slot.
            VaccineOverrideDoseCell doseCell = new VaccineOverrideDoseCell(dose.getTitle(),  dose.getAgeRange(), dose.getVaccineId());
            this.overrideDoses.add(doseCell);
        }

        // getCatchupsForType reads the schedule and vaccine fields, so it must run after they are
        // set above.
        this.catchups = getCatchupsForType();

        // Each indication's title fills both title and description, and its note is the
        // cell's note.
        riskIndicators = new ArrayList<>();
        ArrayList<HighRiskIndication> riskIndicationSet = aVaccine.getHighRiskIndicators();
        Iterator<HighRiskIndication> riskIndicationSetIterator = riskIndicationSet.iterator();
        while (riskIndicationSetIterator.hasNext()) {
            HighRiskIndication indication = riskIndicationSetIterator.next();
            VaccineHighRiskIndicationCell riskIndicationCell = new VaccineHighRiskIndicationCell(indication.getTitle(), indication.getAgeRange(),  indication.getNote());
            riskIndicators.add(riskIndicationCell);
        }

        otherIndicators = new ArrayList<>();
        ArrayList<OtherIndication> otherIndicationSet = aVaccine.getOtherIndicators();
        Iterator<OtherIndication> otherIndicationSetIterator = otherIndicationSet.iterator();
        while (otherIndicationSetIterator.hasNext()) {
            OtherIndication indication = otherIndicationSetIterator.next();
            VaccineOtherIndicationCell otherIndicationCell = new VaccineOtherIndicationCell(indication.getTitle(), indication.getAgeRange(),  indication.getNote());
            otherIndicators.add(otherIndicationCell);
        }
    }

    /**
     * Returns an empty list for adult schedules. Otherwise it returns up to two cells, the young
     * child catch-up first and then the older child one, each skipped when that catch-up is null.
     * For example, a child schedule whose vaccine has only an older child catch-up gets one cell.
     */
    private ArrayList<ScheduleCell> getCatchupsForType() {
        ArrayList<ScheduleCell> list = new ArrayList<>();
        if (!schedule.isAdultSchedule()) {
            Vaccine.Catchup catchup = vaccine.getYoungChildCatchup();
            if (catchup != null) {
                // Catch-up cells carry only the age range, with an empty title, description and
                // note.
                VaccineCatchupCell catchupCell = new VaccineCatchupCell(catchup.getAgeRange());
                list.add(catchupCell);
            }
            // The same variable is reused for the second lookup, and its null check is independent
            // of the first.
            catchup = vaccine.getOlderChildCatchup();
            if (catchup != null) {
                VaccineCatchupCell catchupCell = new VaccineCatchupCell(catchup.getAgeRange());
                list.add(catchupCell);
            }
        }
        return list;
    }

    @Override
    public String getVaccineId() {
        return vaccine.getId();
    }


    /*******************
     * VaccineDoseCell *
     *******************/
    class VaccineDoseCell extends ScheduleCell {

        /**
         * Passes the title twice, so the cell's title and description are the same text.
         */
        public VaccineDoseCell(String title, AgeRange range, String note) {
            super(title, title, range, note);
        }

        @Override
        public ScheduleGridItemType getItemType() {
            return ScheduleGridItemType.dose;
        }
    }


    /***************************
     * VaccineOverrideDoseCell *
     ***************************/
    public  class VaccineOverrideDoseCell extends ScheduleCell {

        /**
         * The note slot holds the override's vaccine id, not note text.
         */
        public VaccineOverrideDoseCell(String title, AgeRange range, String vaccineId) {
            super(title, title, range, vaccineId);
        }

        /**
         * Lets the view tell override doses from regular doses, although both take the same title,
         * description and range.
         */
        @Override
        public ScheduleGridItemType getItemType() {
            return ScheduleGridItemType.overrideDose;
        }
    }


    /**********************
     * VaccineCatchupCell *
     **********************/
    class VaccineCatchupCell extends ScheduleCell {

        /**
         * Fills the text slots with empty strings, so only the age range is shown.
         */
        public VaccineCatchupCell( AgeRange range) {
            super("", "", range, "");
        }

        @Override
        public ScheduleGridItemType getItemType() {
            return ScheduleGridItemType.catchup;
        }
    }


    /*********************************
     * VaccineHighRiskIndicationCell *
     *********************************/
    class VaccineHighRiskIndicationCell extends ScheduleCell {

        /**
         * Passes the title twice, so the cell's title and description are the same text.
         */
        public VaccineHighRiskIndicationCell(String title, AgeRange range, String note) {
            super(title, title, range, note);
        }

        @Override
        public ScheduleGridItemType getItemType() {
            return ScheduleGridItemType.highRisk;
        }
    }


    /******************************
     * VaccineOtherIndicationCell *
     ******************************/
    class VaccineOtherIndicationCell extends ScheduleCell {

        /**
         * Built the same way as the high-risk cell; only the item type below differs.
         */
        public VaccineOtherIndicationCell(String title, AgeRange range, String note) {
            super(title, title, range, note);
        }

        @Override
        public ScheduleGridItemType getItemType() {
            return ScheduleGridItemType.otherIndication;
        }
    }

}
