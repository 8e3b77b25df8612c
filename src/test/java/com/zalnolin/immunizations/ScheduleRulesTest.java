/*
 * Tests the schedule rules: AgeRange comparison and overlap across units, the mapping of age
 * ranges onto grid columns, how a grid row indexes its cells, catch-up interval titles, and item
 * type names. The grid and row tests load the bundled vaccine-model.json from the app's assets, so
 * they check the shipped data and look schedules up by the ids in the two constants.
 */
package com.zalnolin.immunizations;

import static com.zalnolin.immunizations.model.AgeRange.AgeUnit.month;
import static com.zalnolin.immunizations.model.AgeRange.AgeUnit.week;
import static com.zalnolin.immunizations.model.AgeRange.AgeUnit.year;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalnolin.immunizations.model.AgeRange;
import com.zalnolin.immunizations.model.ImmunizationModel;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridItemType;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridModel;
import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridRow;
import com.zalnolin.immunizations.model.scheduleGrid.catchupScheduleGrid.CatchupScheduleDoseInterval;
import com.zalnolin.immunizations.model.scheduleGrid.vaccinationSchedulerGrid.VaccinationScheduleGridModel;
import com.zalnolin.immunizations.model.scheduleGrid.vaccinationSchedulerGrid.VaccinationScheduleGridRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    /**
     * Schedule ids given to getScheduleById; CHILD is the schedule of the column and HPV row
     * tests, ADULT is used only for the row without catch-up cells.
     */
    private static final String CHILD = "6d95a318-6c6e-11e7-89fd-dfcc32a56f27";
    private static final String ADULT = "b6481112-75c5-11e7-a512-9b077f4303d6";

    private static ImmunizationModel bundledModel() throws Exception {
        // try-with-resources closes the asset stream; the whole file is read and decoded as UTF-8
        // before parsing.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("components/Immunizations/vaccine-model.json")) {
            return new ImmunizationModel(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static AgeRange.Age age(int n, AgeRange.AgeUnit unit) {
        // A range whose start and end are both n gives an Age of n units; only its start is used.
        return new AgeRange(n, n, unit).getStart();
    }

    private static AgeRange range(int start, String startUnit, int end, String endUnit) throws Exception {
        // The constructor that takes unit names as strings, which this helper lets throw.
        return new AgeRange(start, end, startUnit, endUnit);
    }

    @Test
    public void ageRangesCompareAndOverlapByLengthAcrossUnits() throws Exception {
        // Ages compare by length: 12 months equals 1 year, so it is both at most and at least 1
        // year, and not more.
        assertTrue(AgeRange.isEqual(age(12, month), age(1, year)));
        assertTrue(AgeRange.isLessOrEqual(age(12, month), age(1, year)));
        assertFalse(AgeRange.isMore(age(12, month), age(1, year)));
        assertTrue(AgeRange.isMoreOrEqual(age(12, month), age(1, year)));
        // 6 weeks is shorter than 2 months.
        assertTrue(AgeRange.isLess(age(6, week), age(2, month)));
        // 52 weeks is not equal to 1 year, so a year is not treated as 52 weeks.
        assertFalse(AgeRange.isEqual(age(52, week), age(1, year)));

        // ranges that only touch do not overlap, whatever their units
        assertFalse(AgeRange.overlaps(range(6, "month", 12, "month"), range(1, "year", 18, "year")));
        // Swapping the two touching ranges still gives no overlap.
        assertFalse(AgeRange.overlaps(range(1, "year", 18, "year"), range(6, "month", 12, "month")));
        // 13 months runs one month past the 1 year start, so the ranges overlap.
        assertTrue(AgeRange.overlaps(range(6, "month", 13, "month"), range(1, "year", 18, "year")));
        // A range inside the other overlaps whichever one is given first.
        assertTrue(AgeRange.overlaps(range(2, "year", 5, "year"), range(1, "year", 18, "year")));
        assertTrue(AgeRange.overlaps(range(1, "year", 18, "year"), range(2, "year", 5, "year")));
        // The same span written in months and in years overlaps.
        assertTrue(AgeRange.overlaps(range(0, "month", 12, "month"), range(0, "year", 1, "year")));

        // a start is tested in [start, end), an end in (start, end]
        AgeRange block = range(2, "month", 4, "month");
        // 2 months is inside as a start, because the start is included, but not as an end.
        assertTrue(block.contains(2, month, false));
        assertFalse(block.contains(2, month, true));
        // 4 months is inside as an end but not as a start, because the end is excluded for starts.
        assertTrue(block.contains(4, month, true));
        assertFalse(block.contains(4, month, false));
    }

    @Test
    public void gridColumnsMapRangeEdgesToFractionalColumns() throws Exception {
        ImmunizationModel model = bundledModel();
        // child blocks: Birth [0,1 mo) is column 0, "2 mos" [2,4 mo) column 2, "2-3 yrs" [2,4 y) column 10,
        // "13-18 yrs" [13,19 y) column 14
        ScheduleGridModel grid = new VaccinationScheduleGridModel(model, model.getScheduleById(CHILD));
        assertEquals(0f, grid.columnRangeStart(range(0, "month", 1, "month")), 0.001f);
        assertEquals(2f, grid.columnRangeStart(range(2, "month", 4, "month")), 0.001f);
        // 3 months is halfway through the [2,4 mo) block at column 2, giving 2 + 0.5 = 2.5.
        assertEquals(2.5f, grid.columnRangeStart(range(3, "month", 4, "month")), 0.001f);
        // 3 years is halfway through the [2,4 y) block at column 10, giving 10.5.
        assertEquals(10.5f, grid.columnRangeStart(range(3, "year", 4, "year")), 0.001f);
        // A start of 19 years lies past the last block, so the result is -1.
        assertEquals(-1f, grid.columnRangeStart(range(19, "year", 30, "year")), 0f);

        // An end maps to the column's far edge: 4 months ends the block at column 2, giving 2 + 1
        // = 3.
        assertEquals(3f, grid.columnRangeEnd(range(2, "month", 4, "month")), 0.001f);
        // 3 months is halfway into column 2's block, so the end edge is 2.5.
        assertEquals(2.5f, grid.columnRangeEnd(range(2, "month", 3, "month")), 0.001f);
        assertEquals(6f, grid.columnRangeEnd(range(6, "month", 1, "year")), 0.001f);
        // 19 years ends the block at column 14, giving 15.
        assertEquals(15f, grid.columnRangeEnd(range(13, "year", 19, "year")), 0.001f);
        // An end at 0 months and an end past 19 years both give -1.
        assertEquals(-1f, grid.columnRangeEnd(range(0, "month", 0, "month")), 0f);
        assertEquals(-1f, grid.columnRangeEnd(range(19, "year", 100, "year")), 0f);
    }

    @Test
    public void gridRowsIndexTheirCellKindsInOneSpace() throws Exception {
        ImmunizationModel model = bundledModel();
        // child HPV: 2 doses, no override doses, the older catch-up, no high-risk, 2 other indications
        ScheduleGridRow hpv = new VaccinationScheduleGridRow(model.getScheduleById(CHILD), model.getVaccineById("hpv"));
        // The indices are half-open and chained: doses [0,2), override doses [2,2) empty, catch-up
        // [2,3), high-risk [3,3) empty, other indications [3,5), so the row holds five cells in
        // one list.
        assertEquals(Arrays.asList(0, 2, 2, 2, 2, 3, 3, 3, 3, 5), Arrays.asList(
                hpv.getDosesStartIndex(), hpv.getDosesEndIndex(), hpv.getOverrideDosesStartIndex(), hpv.getOverrideDosesEndIndex(),
                hpv.getCatchupStartIndex(), hpv.getCatchupEndIndex(), hpv.getRiskIndicatorStartIndex(),
                hpv.getRiskIndicatorEndIndex(), hpv.getOtherIndicatorStartIndex(), hpv.getOtherIndicatorEndIndex()));
        List<ScheduleGridItemType> types = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // scheduleItem(i) returns the same object as scheduleItems().get(i).
            assertSame(hpv.scheduleItems().get(i), hpv.scheduleItem(i));
            types.add(hpv.scheduleItem(i).getItemType());
        }
        assertEquals(Arrays.asList(ScheduleGridItemType.dose, ScheduleGridItemType.dose, ScheduleGridItemType.catchup,
                ScheduleGridItemType.otherIndication, ScheduleGridItemType.otherIndication), types);
        // Indices outside [0,5) give null rather than throwing.
        assertNull(hpv.scheduleItem(5));
        assertNull(hpv.scheduleItem(-1));

        // in the combination schedule HepB's override doses replace its own doses; a cell's note is the vaccine id
        ScheduleGridRow hepb = new VaccinationScheduleGridRow(model.getScheduleById("combo-dtap-hepb-ipv"), model.getVaccineById("hepb"));
        // Its own doses end at 0, so the override doses fill the start of the list, and cell 1 is
        // one of them.
        assertEquals(0, hepb.getDosesEndIndex());
        assertEquals(4, hepb.getOverrideDosesEndIndex());
        assertEquals(ScheduleGridItemType.overrideDose, hepb.scheduleItem(1).getItemType());
        assertEquals("dtap-hepb-ipv", hepb.scheduleItem(1).getNote());

        // an adult schedule row has no catch-up cells
        ScheduleGridRow adult = new VaccinationScheduleGridRow(model.getScheduleById(ADULT), model.getVaccineById("hepb"));
        // Equal start and end make the catch-up range empty.
        assertEquals(adult.getCatchupStartIndex(), adult.getCatchupEndIndex());
    }

    @Test
    public void catchupIntervalsReadInTheirUnitOrPointToTheNote() {
        Context context = RuntimeEnvironment.getApplication();
        // A unit gives the number followed by the unit name.
        assertEquals("4 weeks", new CatchupScheduleDoseInterval(4, week, null).getTitle(context));
        // When a unit is set it wins over the note.
        assertEquals("6 months", new CatchupScheduleDoseInterval(6, month, "Minimum age 4 years.").getTitle(context));
        assertEquals("2 years", new CatchupScheduleDoseInterval(2, year, null).getTitle(context));
        // With no unit, a note gives "See notes", and no note gives an empty title.
        assertEquals("See notes", new CatchupScheduleDoseInterval(0, null, "Routine intervals.").getTitle(context));
        assertEquals("", new CatchupScheduleDoseInterval(0, null, null).getTitle(context));
    }

    @Test
    public void itemTypesResolveByNameIgnoringCase() throws Exception {
        assertEquals(ScheduleGridItemType.dose, ScheduleGridItemType.byName("dose"));
        // Names match regardless of case, so "CatchUp" and "otherindication" resolve.
        assertEquals(ScheduleGridItemType.catchup, ScheduleGridItemType.byName("CatchUp"));
        assertEquals(ScheduleGridItemType.highRisk, ScheduleGridItemType.byName("highRisk"));
        assertEquals(ScheduleGridItemType.otherIndication, ScheduleGridItemType.byName("otherindication"));
        assertEquals(ScheduleGridItemType.overrideDose, ScheduleGridItemType.byName("overrideDose"));
        // An unknown name throws rather than giving null.
        assertThrows(Exception.class, () -> ScheduleGridItemType.byName("contraindicated"));
    }
}
