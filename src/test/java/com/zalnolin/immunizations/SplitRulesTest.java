/*
 * Checks the data rules behind the list-and-detail screens directly on the manager and model
 * classes, using the bundled data and no screen. Before each test the component is reset, and a
 * bare activity is built from the menu intent; the manager singleton is taken from that activity.
 * The tests cover how checked conditions, circumstances and age change the recommended list and
 * its precaution marks, how indication JSON is parsed, and which rows and cells the condition grid
 * builds.
 */
package com.zalnolin.immunizations;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.model.Condition.ConditionCategory;
import com.zalnolin.immunizations.model.ConditionIndications;
import com.zalnolin.immunizations.model.ConditionIndications.ConditionIndication;
import com.zalnolin.immunizations.model.byProfile.Recommendation;
import com.zalnolin.immunizations.model.scheduleGrid.byConditionScheduleGrid.ByConditionScheduleGridModel;
import com.zalnolin.immunizations.model.scheduleGrid.byConditionScheduleGrid.ByConditionScheduleGridRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** The rules the list-and-detail screens rest on, with the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class SplitRulesTest {

    /**
     * A plain Activity serves as the context for the manager and for string lookups.
     */
    private Activity host;
    private ImmunisationManager manager;

    @Before
    public void bundledData() throws Exception {
        // The component is reset before the singleton manager is fetched from the new activity.
        AppTestSupport.resetComponent();
        host = Robolectric.buildActivity(Activity.class, AppTestSupport.menuIntent()).create().get();
        manager = ImmunisationManager.getInstance(host);
    }

    @Test
    public void recommendedVaccinesRankContraindicatedOverPrecautionOverIndicated() {
        // With nothing checked, age 19 to 26 years gives these four, in this order.
        assertEquals(asList("HPV", "Hepatitis B", "MMR", "Tdap / Td"), recommend("19 to 26 years"));
        manager.addChecked_Conditions("Pregnancy");                      // MMR and HPV -99, Tdap 1
        // Pregnancy drops MMR and HPV; Hepatitis B and Tdap stay, unmarked.
        assertEquals(asList("Hepatitis B", "Tdap / Td"), recommend("19 to 26 years"));
        manager.addChecked_Circums("Moderate or severe acute illness"); // -50 for all four
        // With the illness added, the two remaining vaccines stay listed but become precautions,
        // shown with "!".
        assertEquals(asList("!Hepatitis B", "!Tdap / Td"), recommend("19 to 26 years"));
        // A shown name maps back to its vaccine id.
        assertEquals("tdap", manager.getVaccineIdByRecommendedName("Tdap / Td"));
        // the age hint and an unknown age add nothing; the checked rows still count
        assertEquals(asList("!Hepatitis B", "!Tdap / Td"), recommend("Select Age"));
        assertEquals(asList("!Hepatitis B", "!Tdap / Td"), recommend("200 years"));
        // An unknown profile gives an empty list even while rows are checked.
        assertEquals(asList(), names(manager.recommendedVaccines("19 to 26 years", "no such profile")));
    }

    @Test
    public void checkedConditionsAndCircumstancesFeedTheRecommendation() {
        // With no age chosen, the checked rows alone decide the list.
        manager.addChecked_Conditions("Immunocompromised (excluding HIV)");
        manager.addChecked_Circums("Health care personnel");
        assertEquals(asList("HPV", "Hepatitis B", "Tdap / Td"), recommend("Select Age"));
        manager.removeChecked_Condition("Immunocompromised (excluding HIV)");
        // Removing the condition adds MMR and drops HPV.
        assertEquals(asList("Hepatitis B", "MMR", "Tdap / Td"), recommend("Select Age"));
        manager.clearAllCheckedCircums();
        assertEquals(asList(), manager.getChecked_Circums());
        assertEquals(asList(), recommend("Select Age"));
        manager.setChecked_Conditions(null); // as each profile screen starts
        // Setting null leaves an empty list, not a null one.
        assertEquals(asList(), manager.getChecked_Conditions());
        manager.addChecked_Conditions("Pregnancy");
        assertEquals(asList("Tdap / Td"), recommend("Select Age"));
        // a name checked twice goes with one removal
        manager.addChecked_Conditions("Pregnancy");
        manager.removeChecked_Condition("Pregnancy");
        manager.addChecked_Circums("Health care personnel");
        manager.addChecked_Circums("Health care personnel");
        manager.removeChecked_Circums("Health care personnel");
        // Whether adding ignores a repeat or removing takes every copy, both lists end up empty.
        assertEquals(asList(), manager.getChecked_Conditions());
        assertEquals(asList(), manager.getChecked_Circums());
    }

    @Test
    public void conditionIndicationsKeepNonEmptyKindsAndNameTheirCells() throws Exception {
        // special is present but empty, to show that an empty kind is dropped.
        ConditionIndications indications = new ConditionIndications(
                "{\"recommended\":[\"a\"],\"contraindicated\":[\"b\",\"a\"],\"special\":[]}");
        assertTrue(indications.indicationsExist());
        // Only kinds with at least one id become keys.
        assertEquals(EnumSet.of(ConditionIndication.recommended, ConditionIndication.contraindicated),
                EnumSet.copyOf(indications.getIndications().keySet()));
        // An id listed under two kinds returns both. EnumSet makes the check ignore their order.
        assertEquals(EnumSet.of(ConditionIndication.recommended, ConditionIndication.contraindicated),
                EnumSet.copyOf(indications.getIndicationsByConditionId("a")));
        assertEquals(asList(ConditionIndication.contraindicated), indications.getIndicationsByConditionId("b"));
        // An unknown id gives an empty list, not null.
        assertTrue(indications.getIndicationsByConditionId("c").isEmpty());
        // A null array counts as no indications at all.
        assertFalse(new ConditionIndications("{\"special\":null}").indicationsExist());

        assertEquals("Recommended", host.getString(ConditionIndication.recommended.cellName()));
        assertEquals("Contraindicated", host.getString(ConditionIndication.contraindicated.cellName()));
        assertEquals("Special Considerations", host.getString(ConditionIndication.special.cellName()));
        // Special cells reuse the recommended background; contraindicated cells have their own.
        assertEquals(R.drawable.schedule_recommended_item_bg, ConditionIndication.special.cellBackground());
        assertEquals(R.drawable.schedule_contraindicated_item_bg, ConditionIndication.contraindicated.cellBackground());
    }

    @Test
    public void conditionGridHasARowPerVaccineOfTheCategoryWithTheConditionsCells() {
        List<ByConditionScheduleGridRow> adult = new ByConditionScheduleGridModel(host, "pregnancy",
                manager.getModel(), ConditionCategory.adult).getConditionRows();
        // Pregnancy in the adult category gives one row per vaccine, each with a single cell of
        // its kind.
        assertEquals(asList("mmr:[contraindicated]", "tdap:[recommended]", "hpv:[special]"), rows(adult));
        // The special cell's note is the shared special-considerations string; the contraindicated
        // cell has no note.
        assertEquals(host.getString(R.string.by_conditions_schedule_special_note), adult.get(2).getIndications().get(0).getNote());
        assertFalse(adult.get(0).getIndications().get(0).hasNote());

        // In the child category, MMR and HPV rows still appear for pregnancy, but their cell lists
        // are empty.
        assertEquals(asList("mmr:[]", "hpv:[]"), rows(new ByConditionScheduleGridModel(host, "pregnancy",
                manager.getModel(), ConditionCategory.child).getConditionRows()));
        assertEquals(asList("mmr:[contraindicated]", "hpv:[recommended]"), rows(new ByConditionScheduleGridModel(host,
                "immunocompromised", manager.getModel(), ConditionCategory.child).getConditionRows()));
    }

    private List<String> recommend(String age) {
        // Every recommendation in these tests uses the adult profile.
        return names(manager.recommendedVaccines(age, "adult"));
    }

    /** Names in the list's order, a precaution marked with "!". */
    private static List<String> names(List<Recommendation> recommendations) {
        List<String> names = new ArrayList<>();
        for (Recommendation r : recommendations) {
            names.add((r.isPrecaution ? "!" : "") + r.vaccineName);
        }
        return names;
    }

    /**
     * Each row becomes its id, a colon and its kinds in List.toString form, for example
     * mmr:[contraindicated].
     */
    private static List<String> rows(List<ByConditionScheduleGridRow> rows) {
        List<String> out = new ArrayList<>();
        for (ByConditionScheduleGridRow row : rows) {
            List<ConditionIndication> kinds = new ArrayList<>();
            for (ByConditionScheduleGridModel.ConditionScheduleCell cell : row.getIndications()) {
                kinds.add(cell.getIndicationItemType());
            }
            out.add(row.getVaccineId() + ":" + kinds);
        }
        return out;
    }
}
