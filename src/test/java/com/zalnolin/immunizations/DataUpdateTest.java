/*
 * Tests the app's data update against info.json served by JsonServer from a temporary folder. Each
 * test writes the file and sets its modification time, opens or resumes the main menu, waits for
 * the background work, then checks the document titles and cached JSON in ImmunisationManager. The
 * server starts before and stops after each test, so a test sees only the file it served.
 */
package com.zalnolin.immunizations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import com.zalnolin.immunizations.activity.Immunisation;
import com.zalnolin.immunizations.bll.ImmunisationFactory.JsonFileName;
import com.zalnolin.immunizations.bll.ImmunisationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import jsonserver.JsonServer;

/**
 * Immunisation.UpdateJson against the replacement server, started on the port of
 * server_json_base_url.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    private File folder;
    private JsonServer server;

    @Before
    public void startServer() throws Exception {
        folder = Files.createTempDirectory("served").toFile();
        // Taking the port from the app's server_json_base_url resource makes the app's requests
        // reach this local server without changing the URL.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(org.calrezo.shotsG3.R.string.server_json_base_url)).getPort();
        server = new JsonServer(folder, port);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void serveInfo(String title, long modified) throws Exception {
        File info = new File(folder, "info.json");
        // A null title writes text that is not JSON, to check that an unparsable answer is neither
        // used nor cached.
        Files.writeString(info.toPath(), title == null ? "not json"
                : "{\"documents\":[{\"identifier\":\"served\",\"title\":\"" + title + "\",\"content\":\"<p>x</p>\"}]}");
        // The modification time is what the tests vary to make the served file count as unchanged
        // or as newer.
        info.setLastModified(modified);
    }

    private static void resume(ActivityController<Immunisation> menu) throws Exception {
        // Pausing and resuming runs the menu's update again; idleTasks waits until the background
        // tasks end and their results are posted.
        menu.pause().resume();
        AppTestSupport.idleTasks();
    }

    @Test
    public void changedFileServedReplacesBundledData() throws Exception {
        serveInfo("Served document", System.currentTimeMillis() - 60000);
        Immunisation menu = AppTestSupport.openMenu();

        ImmunisationManager manager = ImmunisationManager.getInstance(menu);
        assertEquals(Collections.singletonList("Served document"), manager.getInfoTitles());
        assertEquals(Files.readString(new File(folder, "info.json").toPath()), manager.getCachedJson(JsonFileName.Info));
        // Only info.json was served, so the Profile cache stays the empty string.
        assertEquals("", manager.getCachedJson(JsonFileName.Profile));
    }

    @Test
    public void notModifiedKeepsCacheChangedReplacesItAndNotJsonIsNotSaved() throws Exception {
        serveInfo("First", System.currentTimeMillis() - 60000);
        AppTestSupport.resetComponent();
        ActivityController<Immunisation> menu = Robolectric.buildActivity(Immunisation.class, AppTestSupport.menuIntent()).setup();
        AppTestSupport.idleTasks();

        // The content now has no documents, but its time is still a minute back, so after resume
        // the titles are still "First": the changed body is not taken.
        Files.writeString(new File(folder, "info.json").toPath(), "{\"documents\":[]}");
        new File(folder, "info.json").setLastModified(System.currentTimeMillis() - 60000);
        resume(menu);
        assertEquals(Collections.singletonList("First"), ImmunisationManager.getInstance(menu.get()).getInfoTitles());

        // A time a minute ahead makes the file newer, so "Second" replaces the cached data.
        serveInfo("Second", System.currentTimeMillis() + 60000);
        resume(menu);
        assertEquals(Collections.singletonList("Second"), ImmunisationManager.getInstance(menu.get()).getInfoTitles());

        // The file is newer again but not JSON, so the titles stay "Second" and the invalid text
        // is not saved to the cache.
        serveInfo(null, System.currentTimeMillis() + 120000);
        resume(menu);
        assertEquals(Collections.singletonList("Second"), ImmunisationManager.getInstance(menu.get()).getInfoTitles());
        assertFalse(ImmunisationManager.getInstance(menu.get()).getCachedJson(JsonFileName.Info).contains("not json"));
    }

    @Test
    public void withoutServerTheBundledDataIsUsed() throws Exception {
        // With the server stopped the request fails, and the titles come from the bundled assets.
        server.stop();
        Immunisation menu = AppTestSupport.openMenu();
        assertEquals(Arrays.asList("About these schedules", "Contraindications and precautions"),
                ImmunisationManager.getInstance(menu).getInfoTitles());
    }
}
