/*
 * Tests the launch path: the splash screen started from the launcher, which records firstLoad and
 * opens the menu, and the menu's eight module tiles, which open the table or split screens.
 */
package com.zalnolin.immunizations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnolin.fmslib.FMSPreferences;
import com.zalnolin.immunizations.activity.Immunisation;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.activity.Immunisation_Table;
import com.zalnolin.immunizations.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherSetsFirstLoadAndStartsMenuWithComponentExtras() throws Exception {
        AppTestSupport.resetComponent();
        // A MAIN intent with the LAUNCHER category is the intent the home screen sends.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertTrue(splash.findViewById(R.id.ImageViewSplash).isShown());
        Intent[] started = new Intent[1];
        // The one-element array carries the started intent out of the lambda; the menu may start
        // after setup returns, so the looper is run until an activity has been started.
        AppTestSupport.idleUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);

        assertEquals(Immunisation.class.getName(), started[0].getComponent().getClassName());
        assertEquals("", started[0].getStringExtra("UniqueID"));
        assertEquals("", started[0].getStringExtra("componentName"));
        assertEquals("file:///android_asset/components/Immunizations", started[0].getStringExtra("componentURL"));
        // The splash finishes itself once it has started the menu.
        assertTrue(splash.isFinishing());
        assertTrue(FMSPreferences.preferenceExists(FMSPreferences.DEFAULT_PREFERENCES_NAME, "firstLoad"));
        // firstLoad is stored as false: the key exists but reads false, which preferenceBoolean
        // alone could not tell from a missing key.
        assertFalse(FMSPreferences.preferenceBoolean(FMSPreferences.DEFAULT_PREFERENCES_NAME, "firstLoad"));
    }

    @Test
    public void menuShowsEightModulesWithIconsAndOpensThem() throws Exception {
        // openMenu clears the component singletons and waits until the tiles have titles.
        Immunisation menu = AppTestSupport.openMenu();
        String[] titles = new String[8];
        for (int i = 0; i < 8; i++) {
            // Tile ids follow the chapter_title_N pattern and are found by name, since N is only
            // known at run time.
            int id = menu.getResources().getIdentifier("chapter_title_" + i, "id", menu.getPackageName());
            titles[i] = ((TextView) menu.findViewById(id)).getText().toString();
        }
        assertEquals(Arrays.asList("Child/ Teen", "Child Catch-up Schedule", "Adults", "Combination Schedules",
                "Profiles", "By Type", "Conditions", "Information"), Arrays.asList(titles));
        // The first tile's button shows an icon.
        assertTrue(((ImageButton) menu.findViewById(R.id.Imm_applet_0)).getDrawable() != null);

        // Tile 2, "Adults", is tapped through its cell and starts the table screen.
        AppTestSupport.tapTile(menu, 2);
        assertEquals(Immunisation_Table.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // The Information button, index 7, is clicked directly and starts the split screen
        // instead.
        menu.findViewById(R.id.Imm_applet_7).performClick();
        assertEquals(Immunisation_SplitActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.table_Calc).getVisibility());
    }
}
