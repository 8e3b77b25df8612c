/*
 * Robolectric tests that open each schedule tile from the main menu and check the grid screen it
 * leads to. They cover the row and column headers, where cells sit according to their layout
 * margins, the legend, notes and column-detail views, and the vaccine screen that a row or cell
 * starts. Each test opens the menu, taps a tile, lets the next started activity come up, then
 * reads views by id. Cell positions are checked against the width of the first column header.
 * Dialog fragments are looked up by tag only after the main looper is idled, because
 * DialogFragment.show commits its transaction asynchronously.
 */
package com.zalnolin.immunizations;

import static com.zalnolin.immunizations.AppTestSupport.next;
import static com.zalnolin.immunizations.AppTestSupport.openMenu;
import static com.zalnolin.immunizations.AppTestSupport.tapTile;
import static com.zalnolin.immunizations.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalnolin.immunizations.activity.Immunisation;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.activity.Immunisation_Table;
import com.zalnolin.immunizations.fragments.ScheduleCatchupFragment;
import com.zalnolin.immunizations.fragments.ScheduleColumnDetailFragment;
import com.zalnolin.immunizations.fragments.ScheduleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleScreensTest {

    @Test
    public void childTeenScheduleShowsGridLegendNotesVaccineAndColumnDetail() throws Exception {
        Immunisation menu = openMenu();
        tapTile(menu, 0);
        // Peeking leaves the intent queued for next(), and it also keeps a copy, so a second table
        // can be built from the same intent further down to check that the alert does not come
        // back.
        Intent tableIntent = shadowOf(menu).peekNextStartedActivity();
        Immunisation_Table table = next(menu, Immunisation_Table.class);
        assertTrue(shown(table) instanceof ScheduleFragment);
        assertEquals("Child and Adolescent Immunization Schedule (birth through 18 years)", title(table));
        // Row headers come in this order, so index 1 is DTaP, 3 is MMR and 5 is HPV in the checks
        // below.
        assertEquals(Arrays.asList("HepB", "DTaP", "IPV", "MMR", "Tdap", "HPV"), texts(table.findViewById(R.id.rowHeaderDataContainer)));
        List<String> columns = texts(table.findViewById(R.id.columnHeaderDataContainer));
        assertEquals(15, columns.size());
        assertEquals(Arrays.asList("Birth", "1 mo", "2 mos"), columns.subList(0, 3));

        // DTaP "4th dose" spans 15 to 19 months: columns "15 mos" (index 7) and "18 mos"
        int width = table.<ViewGroup>findViewById(R.id.columnHeaderDataContainer).getChildAt(0).getLayoutParams().width;
        // width is the layout width of the first column header, and these checks assume every
        // column has it: a cell's left margin is column index times width plus a 2 px inset. For a
        // width of 100, the 4th dose gets left margin 702 and width 200.
        View fourth = cell(row(table, 1), "4th dose");
        assertEquals(7 * width + 2, margins(fourth).leftMargin);
        assertEquals(2 * width, margins(fourth).width);
        // HPV: the older catch-up bar and "Can start at age 9" overlap, so each takes half the row
        View canStart = cell(row(table, 5), "Can start at age 9");
        // cell(row, "") picks the unlabeled bar. Equal heights show that the two overlapping items
        // split the row, and a top margin of height + 2 puts "Can start" below the bar; a height
        // of 40 gives a top margin of 42.
        assertEquals(margins(cell(row(table, 5), "")).height, margins(canStart).height);
        assertEquals(margins(canStart).height + 2, margins(canStart).topMargin);

        // the first-time legend alert shows once, until "Got it"
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.findViewById(R.id.btn_got_it).performClick();
        assertFalse(alert.isShowing());
        // Count the dialogs shown so far, start a second table from the saved intent and run its
        // posted work; an unchanged count means no new alert appears after Got it.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(Immunisation_Table.class, tableIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        table.findViewById(R.id.legendButton).performClick();
        // containsAll only requires these four range descriptions; the legend may hold other text
        // as well.
        assertTrue(texts(dialogView(table, "mScheduleLegendFragment")).containsAll(Arrays.asList(
                "Range of recommended ages for all children", "Range of recommended ages for catch-up vaccination",
                "Range of recommended ages for certain high-risk groups", "Recommended vaccination can begin in this age group")));

        // Tapping a dose cell opens the notes dialog, whose WebView gets a whole HTML page through
        // loadDataWithBaseURL; the shadow returns the last data passed.
        fourth.performClick();
        WebView note = dialogView(table, "mScheduleNotesFragment").findViewById(R.id.container);
        String html = shadowOf(note).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<!DOCTYPE html>") && html.contains(
                "<body>Dose 4 may be given as early as 12 months if at least 6 months have passed since dose 3.</body>"));

        // Row header 3 is MMR, so the vaccine screen must start with id mmr.
        table.<ViewGroup>findViewById(R.id.rowHeaderDataContainer).getChildAt(3).performClick();
        assertEquals("mmr", startedVaccine(table));

        // a column header opens that block alone; each row's backing cell stays inside its frame
        table.<ViewGroup>findViewById(R.id.columnHeaderDataContainer).getChildAt(7).performClick();
        // Idle so the fragment replacement from the header click is committed before the fragment
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(table) instanceof ScheduleColumnDetailFragment);
        assertEquals("15 mos", title(table));
        assertEquals(Arrays.asList("15 mos"), texts(table.findViewById(R.id.columnHeaderDataContainer)));
        // Child 0 of each row is its backing cell; a start margin of 0 shows it is not shifted by
        // the column's place in the full grid.
        for (int r = 0; r < 6; r++) {
            assertEquals(0, margins(row(table, r).getChildAt(0)).getMarginStart());
        }
        // Only the DTaP dose that overlaps 15 mos is placed in this block.
        assertEquals(Arrays.asList("4th dose"), texts(row(table, 1)));

        table.findViewById(R.id.backButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(table) instanceof ScheduleFragment);
        // After going back, the column header row again holds all 15 columns.
        assertEquals(15, texts(table.findViewById(R.id.columnHeaderDataContainer)).size());
    }

    @Test
    public void catchupScheduleShowsMinimumAgesAndIntervalsOfTheChosenGroup() throws Exception {
        Immunisation menu = openMenu();
        tapTile(menu, 1);
        // Tile 1 asks for an age group in a chooser dialog before any table starts.
        View chooser = dialogView(menu, "mListChooseCatchupDialogFragment");
        ListView list = chooser.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Ages 4 months through 6 years", "Ages 7 through 18 years"),
                Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        // The item view comes from the adapter, so the click does not depend on the ListView
        // having laid out its children.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Immunisation_Table table = next(menu, Immunisation_Table.class);
        assertTrue(shown(table) instanceof ScheduleCatchupFragment);
        assertEquals(Arrays.asList("HepB", "DTaP", "IPV", "MMR"), texts(table.findViewById(R.id.rowHeaderDataContainer)));
        assertEquals(Arrays.asList("Dose 1 to Dose 2", "Dose 2 to Dose 3", "Dose 3 to Dose 4", "Dose 4 to Dose 5"),
                texts(table.findViewById(R.id.columnHeaderDataContainer)));
        // Each row begins with the minimum age for dose 1 and then gives the interval columns it
        // fills. HepB has Birth, 4 weeks and 8 weeks, DTaP has five texts and MMR has two.
        assertEquals(Arrays.asList("Birth", "4 weeks", "8 weeks"), texts(row(table, 0)));
        assertEquals(Arrays.asList("6 weeks", "4 weeks", "4 weeks", "6 months", "6 months"), texts(row(table, 1)));
        assertEquals(Arrays.asList("12 months", "4 weeks"), texts(row(table, 3)));
    }

    /**
     * sw720dp sets the smallest screen width to 720dp, which selects the wide-tablet layouts.
     */
    @Test
    @Config(qualifiers = "sw720dp")
    public void adultScheduleOnWideTabletPlacesOnlyAdultCellsAndShowsAFullScreenLegend() throws Exception {
        Immunisation menu = openMenu();
        tapTile(menu, 2);
        Immunisation_Table table = next(menu, Immunisation_Table.class);
        assertEquals("Adult Immunization Schedule (19 years or older)", title(table));
        assertEquals(Arrays.asList("HepB", "MMR", "Tdap", "HPV"), texts(table.findViewById(R.id.rowHeaderDataContainer)));
        assertEquals(Arrays.asList("19-26 yrs", "27-49 yrs", "50-64 yrs", "\u2265 65 yrs"),
                texts(table.findViewById(R.id.columnHeaderDataContainer)));

        // HepB "Risk factors" starts at 60 years, two thirds into "50-64 yrs"
        int width = table.<ViewGroup>findViewById(R.id.columnHeaderDataContainer).getChildAt(0).getLayoutParams().width;
        // "50-64 yrs" is column 2 and covers 15 years; 60 is 10 of them in, so the start is 2 +
        // 2/3 = 8/3 widths plus the 2 px inset. With width 90 that is 242, and the delta of 1
        // absorbs the int rounding.
        assertEquals((int) (8f / 3 * width) + 2, margins(cell(row(table, 0), "Risk factors")).leftMargin, 1);
        // child doses fall outside the adult blocks and are not placed
        assertEquals(Arrays.asList("Risk factors", "2, 3, or 4 doses depending on vaccine or condition"), texts(row(table, 0)));

        table.findViewById(R.id.legendButton).performClick();
        View legend = dialogView(table, "mScheduleLegendFragment");
        // The wide legend hides the triangle view and includes the shared clinical decision-making
        // line.
        assertEquals(View.GONE, legend.findViewById(R.id.triangle).getVisibility());
        assertTrue(texts(legend).contains("Recommended vaccination based on shared clinical decision-making"));
    }

    @Test
    public void combinationScheduleOpensFromItsListAndOverrideDosesOpenTheVaccine() throws Exception {
        Immunisation menu = openMenu();
        tapTile(menu, 3);
        // Tile 3 lists the combinations as child views of a container inside a dialog, not as a
        // ListView.
        ViewGroup list = dialogView(menu, "mCombinationListFragment").findViewById(R.id.container);
        assertEquals(Arrays.asList("DTaP-HepB-IPV combination"), texts(list));
        list.getChildAt(0).performClick();

        Immunisation_Table table = next(menu, Immunisation_Table.class);
        assertEquals("DTaP-HepB-IPV combination", title(table));
        assertEquals(Arrays.asList("HepB", "DTaP", "IPV"), texts(table.findViewById(R.id.rowHeaderDataContainer)));
        assertEquals(12, texts(table.findViewById(R.id.columnHeaderDataContainer)).size());
        // The HepB row shows its own label and the combination's label where numbered doses would
        // be, so "1st dose" is absent.
        assertTrue(texts(row(table, 0)).containsAll(Arrays.asList("HepB", "DTaP-HepB-IPV")));
        assertFalse(texts(row(table, 0)).contains("1st dose"));

        // Column 2 is "2 mos". In its detail view, the combination cell starts the vaccine screen
        // for the combination's id.
        table.<ViewGroup>findViewById(R.id.columnHeaderDataContainer).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 mos", title(table));
        cell(row(table, 0), "DTaP-HepB-IPV").performClick();
        assertEquals("dtap-hepb-ipv", startedVaccine(table));
    }

    private static Fragment shown(FragmentActivity activity) {
        // Whatever fragment the table currently holds in fragment_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.TextView01_TitleBar)).getText().toString();
    }

    private static ViewGroup row(Activity table, int index) {
        // Rows are the children of contentRowsDataContainer in row-header order.
        return (ViewGroup) table.<ViewGroup>findViewById(R.id.contentRowsDataContainer).getChildAt(index);
    }

    private static String label(View cell) {
        return ((TextView) cell.findViewById(R.id.titleLabel)).getText().toString();
    }

    /** The last schedule cell of the row with that title (cells follow the grid boxes). */
    private static View cell(ViewGroup row, String title) {
        // The loop keeps overwriting found, so the last matching cell wins; cells with zero width
        // are skipped.
        View found = null;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (label(row.getChildAt(i)).equals(title) && margins(row.getChildAt(i)).width > 0) {
                found = row.getChildAt(i);
            }
        }
        // Fails with the title as its message when no cell with a positive width has that label.
        assertTrue(title, found != null);
        return found;
    }

    private static FrameLayout.LayoutParams margins(View view) {
        // Grid cells are placed by FrameLayout margins; a view with any other kind of layout
        // params throws ClassCastException here.
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        // Idle first so the pending show transaction runs. An unknown tag gives a null fragment
        // and a NullPointerException on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, fragment.getDialog().isShowing());
        return fragment.requireView();
    }

    private static String startedVaccine(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each call checks a
        // different start. If nothing was started it returns null, and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Immunisation_SplitActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("vaccineId");
    }
}
