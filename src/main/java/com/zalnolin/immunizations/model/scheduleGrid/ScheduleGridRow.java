/*
 * A schedule grid row that keeps five cell lists and exposes them as a single flat index space.
 * The groups always follow the order doses, override doses, catch-ups, risk indicators, then other
 * indicators. Each group's start index is the previous group's end index, and all of them are
 * recomputed from the list sizes on every call, so they stay correct after the lists change.
 * scheduleItems and scheduleItem use the same order. A null list makes these methods throw
 * NullPointerException.
 */
package com.zalnolin.immunizations.model.scheduleGrid;

import java.util.ArrayList;

public abstract class ScheduleGridRow {
    protected String title;
    protected ArrayList<ScheduleCell> doses;
    protected ArrayList<ScheduleCell> overrideDoses;
    protected ArrayList<ScheduleCell> catchups;
    protected ArrayList<ScheduleCell> riskIndicators;
    protected ArrayList<ScheduleCell> otherIndicators;

    public String getTitle() {
        return title;
    }

    public int getDosesStartIndex() {
        return 0;
    }

    public int getDosesEndIndex() {
        return doses.size();
    }

    /**
     * Ranges are half-open. For example, with 2 doses, 1 override dose and 3 catch-ups, override
     * doses cover index 2 up to 3 and catch-ups cover 3 up to 6.
     */
    public int getOverrideDosesStartIndex() {
        return getDosesEndIndex();
    }

    public int getOverrideDosesEndIndex() {
        return getOverrideDosesStartIndex() + overrideDoses.size();
    }

    public int getCatchupStartIndex() {
        return getOverrideDosesEndIndex();
    }

    public int getCatchupEndIndex() {
        return getCatchupStartIndex() + catchups.size();
    }

    public int getRiskIndicatorStartIndex() {
        return getCatchupEndIndex();
    }

    public int getRiskIndicatorEndIndex() {
        return getRiskIndicatorStartIndex() + riskIndicators.size();
    }
    public int getOtherIndicatorStartIndex() {
        return getRiskIndicatorEndIndex();
    }

    public int getOtherIndicatorEndIndex() {
        return getOtherIndicatorStartIndex() + otherIndicators.size();
    }

    /**
     * Builds a new list on each call in the flat index order, so scheduleItems().get(i) is the
     * same cell as scheduleItem(i).
     */
    public ArrayList<ScheduleCell> scheduleItems() {
        ArrayList<ScheduleCell> result = new ArrayList<ScheduleCell>();
        result.addAll(doses);
        result.addAll(overrideDoses);
        result.addAll(catchups);
        result.addAll(riskIndicators);
        result.addAll(otherIndicators);
        return result;
    }

    /**
     * Finds the group whose range holds the index, then subtracts that group's start. For example,
     * with 2 doses and 1 override dose, index 2 returns overrideDoses.get(0).
     */
    public ScheduleCell scheduleItem(int index) {
        if (index >= getDosesStartIndex() && index < getDosesEndIndex())
            return doses.get(index);
        else if (index >= getOverrideDosesStartIndex() && index < getOverrideDosesEndIndex())
            return overrideDoses.get(index - getOverrideDosesStartIndex());
        else if (index >= getCatchupStartIndex() && index < getCatchupEndIndex())
            return catchups.get(index - getCatchupStartIndex());
        else if (index >= getRiskIndicatorStartIndex() && index < getRiskIndicatorEndIndex())
            return riskIndicators.get(index - getRiskIndicatorStartIndex());
        else if (index >= getOtherIndicatorStartIndex() && index < getOtherIndicatorEndIndex())
            return otherIndicators.get(index - getOtherIndicatorStartIndex());
        // A negative index, or one at or past the last group's end, falls through to null rather
        // than throwing.
        return null;
    }

    public abstract String getVaccineId();
}
