/*
 * Lists the kinds of schedule grid entries and maps each one to its rendering properties: a cell
 * class name, a stacking value, Android drawable and color resource ids, and whether it may span
 * split rows. overrideDose uses every visual resource that dose uses but gets a higher stacking
 * value. byName turns a string, matched without regard to case, into a constant. Each switch has a
 * case for every constant, so the throw or default after each switch runs only if a constant is
 * added without a matching case.
 */
package com.zalnolin.immunizations.model.scheduleGrid;

import com.zalnolin.immunizations.R;

public enum ScheduleGridItemType {
    dose,
    overrideDose,
    catchup,
    highRisk,
    otherIndication;

    /**
     * Both dose kinds share one cell class name, so override doses are laid out with the same item
     * type as regular doses.
     */
    public String cellClass () throws Exception {
        switch (this) {
            case dose:
                return "ScheduleGridDoseItem";
            case overrideDose:
                return "ScheduleGridDoseItem";
            case catchup:
                return "ScheduleGridCatchupItem";
            case highRisk:
                return "ScheduleGridHighRiskItem";
            case otherIndication:
                return "ScheduleGridOtherIndicationItem";
        }
        throw new Exception("Unknown item type");
    }

    /**
     * The values rank overrideDose 100, dose 90, otherIndication 30, highRisk 20 and catchup 10,
     * so either dose kind always outranks the three indicator kinds. The final 0 is returned only
     * for a constant that has no case.
     */
    public int zIndex() {
        switch (this) {
            case dose:
                return 90;
            case overrideDose:
                return 100;
            case catchup:
                return 10;
            case highRisk:
                return 20;
            case otherIndication:
                return 30;
        }
        return 0;
    }

    /**
     * Returns an R.drawable resource id rather than a drawable object; dose and overrideDose share
     * one background.
     */
    public int cellBackground() throws Exception {
        switch (this) {
            case dose:
                return R.drawable.schedule_dose_item_bg;
            case overrideDose:
                return R.drawable.schedule_dose_item_bg;
            case catchup:
                return R.drawable.schedule_catchup_item_bg;
            case highRisk:
                return R.drawable.schedule_highrisk_item_bg;
            case otherIndication:
                return R.drawable.schedule_otherrisk_item_bg;
        }
        throw new Exception("Unknown item type");
    }

    /**
     * Returns an R.color resource id, not a packed color value, so callers must resolve it through
     * Resources before applying it to text.
     */
    public int cellTextColor() throws Exception {
        switch (this) {
            case dose:
                return R.color.schedule_dose_item_text_color;
            case overrideDose:
                return R.color.schedule_dose_item_text_color;
            case catchup:
                return R.color.schedule_catchup_item_text_color;
            case highRisk:
                return R.color.schedule_highrisk_item_text_color;
            case otherIndication:
                return R.color.schedule_otherrisk_item_text_color;
        }
        throw new Exception("Unknown item type");
    }

    /**
     * Returns an R.color resource id as well, and this id must also be resolved before use; the
     * two dose kinds again share one entry.
     */
    public int cellBackgroundColor() throws Exception {
        switch (this) {
            case dose:
                return R.color.schedule_dose_item_bg_color;
            case overrideDose:
                return R.color.schedule_dose_item_bg_color;
            case catchup:
                return R.color.schedule_catchup_item_bg_color;
            case highRisk:
                return R.color.schedule_highrisk_item_bg_color;
            case otherIndication:
                return R.color.schedule_otherrisk_item_bg_color;
        }
        throw new Exception("Unknown item type");
    }

    /**
     * Only dose and overrideDose return false, while catchup, highRisk and otherIndication return
     * true.
     */
    public boolean allowsSplitRows() {
        switch (this) {
            case dose:
                return false;
            case catchup:
                return true;
            case highRisk:
                return true;
            case otherIndication:
                return true;
            case overrideDose:
                return false;
        }
        return false;
    }

    /**
     * The input is lowercased with the default locale before comparison, so "HighRisk" and
     * "highrisk" both give highRisk. A null name throws NullPointerException, and any other
     * unknown text throws Exception.
     */
    public static ScheduleGridItemType byName(String name) throws Exception {
        if (name.toLowerCase().equals("dose")) {
            return ScheduleGridItemType.dose;
        } else if (name.toLowerCase().equals("catchup")) {
            return ScheduleGridItemType.catchup;
        } else if (name.toLowerCase().equals("highrisk")) {
            return ScheduleGridItemType.highRisk;
        } else if (name.toLowerCase().equals("otherindication")) {
            return ScheduleGridItemType.otherIndication;
        } else if (name.toLowerCase().equals("overridedose")) {
            return ScheduleGridItemType.overrideDose;
        }
        throw new Exception("Unknown item type");
    }
}
