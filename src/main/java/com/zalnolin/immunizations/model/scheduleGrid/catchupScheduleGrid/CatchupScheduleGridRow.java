/*
 * Flattens one vaccine's catch-up data for one age group into display fields. The flag picks the
 * young or older child catch-up, and from it the row takes the note, the minimum age title, and
 * the minimum age and unit from the start of its age range. Each catch-up entry becomes one dose
 * interval, in list order. The grid model uses the length of that list to size its columns.
 */
package com.zalnolin.immunizations.model.scheduleGrid.catchupScheduleGrid;

import com.zalnolin.immunizations.model.AgeRange;
import com.zalnolin.immunizations.model.Vaccine;
import com.zalnolin.immunizations.model.VaccineCatchUp;

import java.util.ArrayList;
import java.util.Iterator;

public class CatchupScheduleGridRow {

    String vaccineId;
    String title;
    String minimumAgeNote;
    int minimumAge;
    String minimumAgeTitle;
    AgeRange.AgeUnit minimumAgeUnit;
    ArrayList<CatchupScheduleDoseInterval> doseIntervals;
    Vaccine.Catchup catchup;

    public CatchupScheduleGridRow(Vaccine vaccine, boolean youngChildSchedule) {
        vaccineId = vaccine.getId();
        title = vaccine.getShortName();

        // Every following line reads catchup, so the chosen catch-up must not be null for this
        // vaccine.
        if (youngChildSchedule) {
            this.catchup = vaccine.getYoungChildCatchup();
        }
        else {
            this.catchup = vaccine.getOlderChildCatchup();
        }
        minimumAgeNote = catchup.getNote();
        minimumAgeTitle = catchup.getMinAgeTitle();
        // The minimum age is the start of the catch-up age range, split into its number and its
        // unit.
        minimumAge = catchup.getAgeRange().getStart().getAge();
        minimumAgeUnit = catchup.getAgeRange().getStart().getUnit();

        doseIntervals = new ArrayList<>();
        ArrayList<VaccineCatchUp> catchups = catchup.getCatchups();
        Iterator<VaccineCatchUp> catchupIterator = catchups.iterator();
        while (catchupIterator.hasNext()) {
            VaccineCatchUp vaccineCatchUp = catchupIterator.next();
            // Each entry's minimum interval, unit and note map one to one onto an interval cell.
            CatchupScheduleDoseInterval interval = new CatchupScheduleDoseInterval(vaccineCatchUp.getMinimumInterval(),
                    vaccineCatchUp.getUnit(), vaccineCatchUp.getNote());
            doseIntervals.add(interval);
        }
    }

    public String getTitle() {
        return title;
    }
    public String getMinimumAgeNote() {
        return minimumAgeNote;
    }
    public int getMinimumAge() {
        return minimumAge;
    }
    public AgeRange.AgeUnit getMinimumAgeUnit() { return minimumAgeUnit; }
    public ArrayList<CatchupScheduleDoseInterval> getDoseIntervals() {
        return doseIntervals;
    }
    public String getMinimumAgeTitle() {
        return minimumAgeTitle;
    }
    public String getVaccineId() { return vaccineId; }
}
