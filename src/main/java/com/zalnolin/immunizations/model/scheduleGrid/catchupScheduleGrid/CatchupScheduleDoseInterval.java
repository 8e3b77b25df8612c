/*
 * Holds one minimum interval between catch-up doses, with its age unit and an optional note, and
 * formats it as display text. getTitle picks a localized format by unit and fills in the number.
 */
package com.zalnolin.immunizations.model.scheduleGrid.catchupScheduleGrid;

import android.content.Context;

import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.model.AgeRange;

public class CatchupScheduleDoseInterval {

    int interval;
    String note;
    AgeRange.AgeUnit unit;

    public CatchupScheduleDoseInterval(int interval, AgeRange.AgeUnit unit, String note)
    {
        this.interval = interval;
        this.unit = unit;
        this.note = note;
    }

    public int getInterval() {
        return interval;
    }
    public AgeRange.AgeUnit getUnit() {  return unit;  }
    public String getNote() {
        return note;
    }

    public String getTitle(Context context) {
        String title = "";
        // A zero interval has no number to show, so the title points to the note when one exists
        // and is empty otherwise.
        if (this.interval == 0) {
            title = note != null ? context.getResources().getString(R.string.catchup_schedule_interval_seenote) : "";
        }
        else {
            // Kept when the unit is none of week, month or year, so the bare number is shown.
            String format = "%d";
            switch (unit) {
                case week:
                    format = context.getResources().getString(R.string.catchup_schedule_interval_weeks);
                    break;
                case month:
                    format = context.getResources().getString(R.string.catchup_schedule_interval_months);
                    break;
                case year:
                    format = context.getResources().getString(R.string.catchup_schedule_interval_years);
                    break;
            }
            // For example, interval 4 with unit week fills the weeks format with 4.
            title = String.format(format, this.interval);
        }

        return title;
    }
}
