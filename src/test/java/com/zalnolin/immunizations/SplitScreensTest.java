/*
 * Robolectric tests that reach the list-and-detail screens from the menu tiles and check them at
 * phone and tablet widths. Tiles 4 and 6 first show a chooser dialog, and the pick starts the
 * split activity; tiles 5 and 7 start it directly. start() keeps the activity's controller in a
 * field so a test can pause, resume or recreate it. tap, tapRow, tapText and pick idle the main
 * looper, so fragment changes and list updates finish before the next check. Texts are read with
 * AppTestSupport.texts, and web pages are read through the shadow WebView's last loaded data.
 */
package com.zalnolin.immunizations;

import static com.zalnolin.immunizations.AppTestSupport.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalnolin.immunizations.activity.Immunisation;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.fragments.ConditionsScheduleFragment;
import com.zalnolin.immunizations.fragments.ProfileRecommendedFragment;
import com.zalnolin.immunizations.fragments.TextFragment;
import com.zalnolin.immunizations.fragments.VaccinesListViewFragment;
import com.zalnolin.immunizations.fragments.VaccinesWebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 8 to 12: the list-and-detail screens of Immunisation_SplitActivity, from their tiles. */
@RunWith(RobolectricTestRunner.class)
public class SplitScreensTest {

    /**
     * Prefix placed before a recommended vaccine shown as a precaution, in the same cases that
     * SplitRulesTest marks with "!".
     */
    private static final String W = "\u26A0\uFE0F ";
    /**
     * The two sections listed for an opened vaccine.
     */
    private static final List<String> SECTIONS = asList("Schedule", "Contraindications and precautions");
    private Immunisation menu;
    /**
     * Set by start() for the split activity the menu last started; used to pause, resume and
     * recreate it.
     */
    private ActivityController<Immunisation_SplitActivity> controller;

    @Test
    public void byProfileOnPhone() throws Exception {
        // Tile 4 opens the profile chooser. The texts of its root view cover the title, the
        // message, both profiles and Cancel.
        ListView chooser = openChooser(4, "mListChooseProfileDialogFragment");
        assertEquals(asList("Choose a Profile", "Select a profile to see the vaccines recommended for it.",
                "Child and adolescent (birth through 18 years)", "Adult (19 years and older)", "Cancel"),
                texts(chooser.getRootView()));
        Immunisation_SplitActivity split = choose(chooser, "Adult (19 years and older)");
        assertTrue(texts(split.findViewById(R.id.left_frame)).contains("Profiles (Adult)"));
        // Nothing is recommended until an age is picked.
        assertEquals(asList(), recommended(split));

        controller.pause().resume(); // another screen covered it a moment
        shadowOf(Looper.getMainLooper()).idle();
        pick(split.findViewById(R.id.spinnerAge), "19 to 26 years");
        assertEquals(asList("HPV", "Hepatitis B", "MMR", "Tdap / Td"), recommended(split));
        addChecked(split, R.id.ll_AddConditions, "Pregnancy");
        assertEquals(asList("Hepatitis B", "Tdap / Td"), recommended(split));
        assertEquals(asList("Pregnancy"), texts(split.findViewById(R.id.checked_conditions_list_container)));
        addChecked(split, R.id.ll_AddCircumstances, "Moderate or severe acute illness");
        String alert = split.getString(R.string.profile_precaution_alert);
        // The precaution alert text comes last, after the marked vaccines.
        assertEquals(asList(W + "Hepatitis B", W + "Tdap / Td", alert), recommended(split));

        // Deleting Pregnancy brings MMR and HPV back, still marked because the illness is still
        // checked.
        tap(split.findViewById(R.id.checked_conditions_list_container).findViewById(R.id.delete));
        assertEquals(asList(), texts(split.findViewById(R.id.checked_conditions_list_container)));
        assertEquals(asList(W + "HPV", W + "Hepatitis B", W + "MMR", W + "Tdap / Td", alert), recommended(split));
        // Reset clears the recommendations, puts the age back to the Select Age hint and empties
        // the checked circumstances.
        tap(split.findViewById(R.id.resetButton));
        assertEquals(asList(), recommended(split));
        assertEquals("Select Age", ((Spinner) split.findViewById(R.id.spinnerAge)).getSelectedItem());
        assertEquals(asList(), texts(split.findViewById(R.id.checked_circumstances_list_container)));

        pick(split.findViewById(R.id.spinnerAge), "65 years and older");
        // On a phone, the chosen vaccine takes the left frame and lists its sections.
        tapText(split.findViewById(R.id.recommended_container), "Tdap / Td");
        assertTrue(texts(split.findViewById(R.id.left_frame)).containsAll(SECTIONS));
        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.left_frame) instanceof VaccinesListViewFragment);
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void byProfileOnWideTabletRecommendsInRightPane() throws Exception {
        Immunisation_SplitActivity split = choose(openChooser(4, "mListChooseProfileDialogFragment"),
                "Child and adolescent (birth through 18 years)");
        // At 720dp the recommendations live in a fragment in the right frame.
        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.right_frame) instanceof ProfileRecommendedFragment);

        pick(split.findViewById(R.id.spinnerAge), "6 to 11 months");
        View right = split.findViewById(R.id.right_frame);
        assertEquals(asList("DTaP", "Hepatitis B", W + "MMR", "Polio (IPV)",
                split.getString(R.string.profile_precaution_alert)), texts(right));
        // The phone-style container in the left pane is hidden here.
        assertFalse(split.findViewById(R.id.recommended_container_fragment).isShown());

        tapText(right.findViewById(R.id.recommended_container), W + "MMR");
        // Tapping a vaccine on this tablet opens it in the same activity: its sections appear on
        // the left and its page in the web view.
        assertNull(shadowOf(split).getNextStartedActivity());
        assertTrue(texts(split.findViewById(R.id.left_frame)).containsAll(SECTIONS));
        assertTrue(page(split).contains("<h1>Measles, mumps, and rubella vaccine (MMR)</h1>"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void byProfileOnNarrowTabletOpensVaccineInNewSplitActivity() throws Exception {
        Immunisation_SplitActivity split = choose(openChooser(4, "mListChooseProfileDialogFragment"),
                "Child and adolescent (birth through 18 years)");
        // At 600dp there is no right-pane recommendation fragment, so the list stays in the left
        // pane.
        assertNull(split.getSupportFragmentManager().findFragmentById(R.id.right_frame));
        pick(split.findViewById(R.id.spinnerAge), "11 to 12 years");
        assertEquals(asList("HPV", "Tdap"), recommended(split));

        tapText(split.findViewById(R.id.recommended_container), "HPV");
        // Peeking leaves the intent queued so AppTestSupport.next can start the vaccine screen
        // from it.
        assertEquals("hpv", shadowOf(split).peekNextStartedActivity().getStringExtra("vaccineId"));
        Immunisation_SplitActivity vaccine = AppTestSupport.next(split, Immunisation_SplitActivity.class);
        assertTrue(texts(vaccine.findViewById(R.id.left_frame)).containsAll(SECTIONS));
        assertTrue(vaccine.getSupportFragmentManager().findFragmentById(R.id.right_frame) instanceof VaccinesWebViewFragment);
        assertTrue(page(vaccine).contains("<h1>Human papillomavirus vaccine (HPV)</h1>"));
    }

    @Test
    public void byTypeOnPhone() throws Exception {
        Immunisation_SplitActivity split = openTile(5);
        ListView list = split.findViewById(R.id.conditionsList);
        // The list has eight vaccines, with Hepatitis B first.
        assertEquals(8, list.getCount());
        assertEquals("Hepatitis B vaccine", texts(list).get(0));

        tapRow(list, "Typhoid vaccine");
        // A vaccine with no page shows a toast instead of opening.
        assertEquals("No information", ShadowToast.getTextOfLatestToast());
        tapRow(list, "Hepatitis B vaccine");
        // a configuration change keeps the screen and its back stack
        split = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Both back stack entries survive the recreation.
        assertEquals(2, split.getSupportFragmentManager().getBackStackEntryCount());
        ListView sections = split.findViewById(R.id.left_frame).findViewById(R.id.conditionsList);
        assertEquals(SECTIONS, texts(sections));

        tapRow(sections, "Contraindications and precautions");
        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.left_frame) instanceof VaccinesWebViewFragment);
        WebView web = split.findViewById(R.id.wv_VaccinesByType);
        assertTrue(page(split).contains("<h1>Hepatitis B vaccine (HepB)</h1>"));
        // No section is chosen while the page is loading. Calling onPageFinished through the
        // shadow client then runs showSection for the tapped section.
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertEquals("showSection('precautions');", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void byTypeOnTabletShowsPlaceholderThenContent() throws Exception {
        Immunisation_SplitActivity split = openTile(5);
        // Before anything is chosen, the right pane holds a placeholder text.
        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.right_frame) instanceof TextFragment);
        assertEquals(asList(split.getString(R.string.no_vaccine_selected)), texts(split.findViewById(R.id.right_frame)));

        tapRow(split.findViewById(R.id.conditionsList), "Hepatitis B vaccine");
        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.right_frame) instanceof VaccinesWebViewFragment);
        WebView web = split.findViewById(R.id.wv_VaccinesByType);
        // A vaccine opened from the list selects the schedule section once its page has loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertEquals("showSection('schedule');", shadowOf(web).getLastEvaluatedJavascript());
        tapRow(split.findViewById(R.id.left_frame).findViewById(R.id.conditionsList), "Contraindications and precautions");
        // On a page that has already loaded, choosing another section evaluates showSection at
        // once, with no new onPageFinished.
        assertEquals("showSection('precautions');", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void byConditionOnPhone() throws Exception {
        ListView chooser = openChooser(6, "mListChooseConditionDialogFragment");
        // Tile 6 offers the two condition categories.
        assertEquals(asList("Choose a Condition Category", "Adults", "Children", "Cancel"), texts(chooser.getRootView()));
        Immunisation_SplitActivity split = choose(chooser, "Adults");
        ListView list = split.findViewById(R.id.conditionsList);
        assertEquals(asList("Pregnancy", "Immunocompromised (excluding HIV)"), texts(list));

        tapRow(list, "Pregnancy");
        // Pregnancy has subsections, shown as a new list in the left frame.
        assertEquals(asList("Recommended", "Contraindicated", "Delay until after pregnancy"),
                texts(split.findViewById(R.id.left_frame).findViewById(R.id.conditionsList)));
        // The back button in the left frame returns to the condition list.
        tap(split.findViewById(R.id.left_frame).findViewById(R.id.backButton));
        tapRow(split.findViewById(R.id.conditionsList), "Immunocompromised (excluding HIV)");
        // Immunocompromised has no subsection list here; its page opens in the left frame.
        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.left_frame) instanceof VaccinesWebViewFragment);
        assertTrue(page(split).contains("<h1>Immunocompromised (excluding HIV)</h1>"));
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void informationOnTablet() throws Exception {
        Immunisation_SplitActivity split = openTile(7);
        ListView list = split.findViewById(R.id.conditionsList);
        assertEquals(asList("About these schedules", "Contraindications and precautions"), texts(list));
        // Before anything is chosen, the right pane shows the no-item placeholder.
        assertEquals(asList(split.getString(R.string.no_info_item_selected)), texts(split.findViewById(R.id.right_frame)));

        tapRow(list, "Contraindications and precautions");
        assertEquals(asList("Contraindications", "Precautions"),
                texts(split.findViewById(R.id.left_frame).findViewById(R.id.conditionsList)));
        // Contraindications and precautions shows its subsections on the left and its page in the
        // web view.
        assertTrue(page(split).contains("<h1>Contraindications and precautions</h1>"));
        tap(split.findViewById(R.id.left_frame).findViewById(R.id.backButton));
        tapRow(split.findViewById(R.id.conditionsList), "About these schedules");
        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.right_frame) instanceof VaccinesWebViewFragment);
        assertTrue(page(split).contains("<h1>About these schedules</h1>"));
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void conditionGridShowsEachVaccinesIndication() throws Exception {
        Immunisation_SplitActivity split = choose(openChooser(6, "mListChooseConditionDialogFragment"), "Adults");
        // The condition is selected through the activity callback instead of a tap, then the
        // looper is idled.
        split.onItemConditionsSelected("pregnancy", 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.right_frame) instanceof ConditionsScheduleFragment);
        View grid = split.findViewById(R.id.right_frame);
        assertEquals("Pregnancy", ((TextView) grid.findViewById(R.id.TextView01_TitleBar)).getText().toString());
        assertEquals(asList("MMR", "Tdap", "HPV"), texts(grid.findViewById(R.id.rowHeaderDataContainer)));
        ViewGroup rows = grid.findViewById(R.id.contentRowsDataContainer);
        // The cells match the adult pregnancy rows in SplitRulesTest: MMR contraindicated, Tdap
        // recommended, HPV special.
        assertEquals(asList("Contraindicated"), texts(rows.getChildAt(0)));
        assertEquals(asList("Recommended"), texts(rows.getChildAt(1)));
        assertEquals(asList("Special Considerations"), texts(rows.getChildAt(2)));
    }

    private ListView openChooser(int tile, String tag) throws Exception {
        menu = AppTestSupport.openMenu();
        AppTestSupport.tapTile(menu, tile);
        // The chooser is found by tag on the menu, and its list is read from the dialog itself.
        DialogFragment chooser = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag(tag);
        return chooser.getDialog().findViewById(R.id.listView);
    }

    private Immunisation_SplitActivity choose(ListView chooser, String choice) {
        tapRow(chooser, choice);
        return start();
    }

    private Immunisation_SplitActivity openTile(int tile) throws Exception {
        menu = AppTestSupport.openMenu();
        AppTestSupport.tapTile(menu, tile);
        return start();
    }

    /** Creates the split screen that the menu started, keeping its controller. */
    private Immunisation_SplitActivity start() {
        controller = AppTestSupport.started(menu, Immunisation_SplitActivity.class);
        return controller.get();
    }

    /** Taps the list row showing the text, as a user taps it (scrolled into view if needed). */
    private static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared with equals, so a row matches only if the adapter's item is that
            // string.
            if (text.equals(list.getItemAtPosition(i))) {
                // Child indexes count from the first visible row. An off-screen row gives null,
                // and the adapter builds a view for it instead.
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(row != null ? row : list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The error lists the visible texts to show what the list held.
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static void tap(View view) {
        // Idle after the click so posted work and fragment transactions run before the next check.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a linear list whose text is the given one. */
    private static void tapText(ViewGroup rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches the first row that has the text anywhere among its texts.
            if (texts(rows.getChildAt(i)).contains(text)) {
                tap(rows.getChildAt(i));
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(rows));
    }

    private static void pick(Spinner spinner, String age) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (age.equals(spinner.getItemAtPosition(i))) {
                // Idle so any work posted by the selection runs before the next check.
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(age);
    }

    /** Opens the conditions or circumstances chooser, checks the row and applies. */
    private static void addChecked(Activity split, int addButton, String row) {
        // The add button puts the chooser list into the left frame; Apply then adds the checked
        // row.
        tap(split.findViewById(addButton));
        tapRow(split.findViewById(R.id.left_frame).findViewById(R.id.conditionsList), row);
        tap(split.findViewById(R.id.applyButton));
    }

    /** The recommended vaccines and the precaution alert that ProfileFragment shows, without its heading. */
    private static List<String> recommended(Activity split) {
        List<String> shown = texts(split.findViewById(R.id.recommended_container_fragment));
        // The first text is the heading. An empty container has no heading, so it is returned as
        // is; subList returns a view over the same list.
        return shown.isEmpty() ? shown : shown.subList(1, shown.size());
    }

    private static String page(Activity split) {
        // The data last passed to loadDataWithBaseURL on the vaccine web view.
        return shadowOf((WebView) split.findViewById(R.id.wv_VaccinesByType)).getLastLoadDataWithBaseURL().data;
    }
}
