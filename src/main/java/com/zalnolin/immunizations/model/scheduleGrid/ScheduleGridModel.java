/*
 * Holds a schedule grid's columns and rows, and converts an age range into fractional column
 * positions so a cell can start or end partway through a column. Each column's bounds and the
 * range's endpoints are converted to years through their unit's numberOfYears before the positions
 * are interpolated.
 */
package com.zalnolin.immunizations.model.scheduleGrid;

import com.zalnolin.immunizations.model.AgeRange;

import java.util.ArrayList;

public abstract class ScheduleGridModel {
    protected ArrayList<ScheduleGridColumn> columns;
    protected ArrayList<ScheduleGridRow> rows;

    /**
     * Returns -1 when no column contains the range start. If several columns match, the last one
     * wins, because the loop keeps overwriting result. indexOf finds the first column equal to the
     * match.
     */
    public float columnRangeStart(AgeRange range) {
        float result = -1;
        for (ScheduleGridColumn column : columns) {
            if (column.range.contains(range.getStart().getAge(), range.getStart().getUnit(), false)) {
                int columnIndex = columns.indexOf(column);
                float columnEndYears = column.range.getEnd().getUnit().numberOfYears(column.range.getEnd().getAge());
                float columnStartYears = column.range.getStart().getUnit().numberOfYears(column.range.getStart().getAge());
                float startYears = range.getStart().getUnit().numberOfYears(range.getStart().getAge());
                // The factor of 100 multiplied by 0.01f cancels out, so fraction is 1 minus the
                // share of the column left after the start. For example, column index 2 spanning 1
                // to 2 years with a start of 1.5 gives 1 - 0.5/1 = 0.5, so the result is 2.5. A
                // start equal to the column start gives 2.0.
                float fraction = 1 - (columnEndYears - startYears) * 100 / (columnEndYears - columnStartYears) * 0.01f;
                result = columnIndex + (fraction >= 1 ? 0 : fraction);
            }
        }
        return result;
    }
    /**
     * Measures from the column's right edge (index + 1). It returns -1 when no column contains the
     * end, and the last matching column wins.
     */
    public float columnRangeEnd(AgeRange range) {
        float result = -1;
        for (ScheduleGridColumn column : columns) {
            if (column.range.contains(range.getEnd().getAge(), range.getEnd().getUnit(), true)) {
                int columnIndex = columns.indexOf(column) + 1;
                float columnEndYears = column.range.getEnd().getUnit().numberOfYears(column.range.getEnd().getAge());
                float columnStartYears = column.range.getStart().getUnit().numberOfYears(column.range.getStart().getAge());
                float endYears = range.getEnd().getUnit().numberOfYears(range.getEnd().getAge());
                // fraction is the share of the column that lies after the end. For example, column
                // index 2 spanning 1 to 2 years with an end of 1.5 gives 3 - 0.5 = 2.5, and an end
                // equal to the column end gives 3.0.
                float fraction = (columnEndYears - endYears) * 100 / (columnEndYears - columnStartYears) * 0.01f;
                result = columnIndex - (fraction >= 1 ? 0 : fraction);
            }
        }
        return result;
    }

    public ArrayList<ScheduleGridColumn> getColumns() {
        return columns;
    }

    public ArrayList<ScheduleGridRow> getRows() {
        return rows;
    }
}
