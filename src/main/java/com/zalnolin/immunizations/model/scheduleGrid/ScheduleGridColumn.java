/*
 * Grid column that exposes an age range and a title, which subclasses set through the protected
 * fields.
 */
package com.zalnolin.immunizations.model.scheduleGrid;

import com.zalnolin.immunizations.model.AgeRange;

public abstract class ScheduleGridColumn {
    protected AgeRange range;
    protected String title;

    public String getTitle() {
        return title;
    }

    public AgeRange getRange() {
        return range;
    }

}
