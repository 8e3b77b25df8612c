/*
 * Base for grid entries; it keeps the item title passed to its constructor.
 */
package com.zalnolin.immunizations.model.scheduleGrid;

public abstract class ScheduleGridItemData {
    String itemTitle;

    public String getItemTitle() {
        return itemTitle;
    }

    public ScheduleGridItemData(String itemTitle) {
        this.itemTitle = itemTitle;
    }
}
