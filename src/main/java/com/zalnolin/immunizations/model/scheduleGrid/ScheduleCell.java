/*
 * Adds a display title, an age range and an optional note to the item title that the parent class
 * keeps; subclasses report which grid item type they are.
 */
package com.zalnolin.immunizations.model.scheduleGrid;

import com.zalnolin.immunizations.model.AgeRange;

public abstract class ScheduleCell extends ScheduleGridItemData {
    String title;
    AgeRange range;

    public abstract ScheduleGridItemType getItemType();
    String note;

    public ScheduleCell(String itemTitle, String title, AgeRange range, String note) {
        super(itemTitle);
        this.title = title;
        this.range = range;
        this.note = note;
    }

    public String getTitle() {
        return title;
    }

    public AgeRange getRange() {
        return range;
    }

    public String getNote() {
        return note;
    }

    /**
     * True only for a note that is non-null and non-empty; a note made only of spaces still counts
     * as present.
     */
    public boolean hasNote() {
        return getNote() != null && getNote().length() > 0;
    }
}
