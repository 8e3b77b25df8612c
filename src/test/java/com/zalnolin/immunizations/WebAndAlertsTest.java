/*
 * Robolectric tests that drive the immunisation screens and check where note and document links
 * go, how the in-app web screen behaves, what is logged on opening modules and documents, and how
 * the error and legend dialogs show and close. Links are tried by calling the WebViewClient the
 * app set on a page, as the WebView would for a tap. HTTP links point at a local server that
 * startServer opens, and stopServer closes it after each test through the shared server field. Log
 * lines and dialogs are read back from Robolectric's shadows.
 */
package com.zalnolin.immunizations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.sun.net.httpserver.HttpServer;
import com.zalnolin.immunizations.activity.Immunisation;
import com.zalnolin.immunizations.activity.Immunisation_SplitActivity;
import com.zalnolin.immunizations.activity.Immunisation_Table;
import com.zalnolin.immunizations.activity.WebActivity;
import com.zalnolin.immunizations.bll.BaseTargetInstance;
import com.zalnolin.immunizations.bll.ImmunisationManager;

import org.calrezo.shotsG3.TargetInstance;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebAndAlertsTest {

    /**
     * Set only by startServer, so it stays null in tests that never open a page server.
     */
    private HttpServer server;

    /** A page server on localhost: paths ending in .pdf answer application/pdf, the rest text/html. */
    private String startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the base URL is
        // built; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The two kinds of path differ only in this header; every answer has the same two-byte
            // body.
            boolean pdf = exchange.getRequestURI().getPath().endsWith(".pdf");
            exchange.getResponseHeaders().set("Content-Type", pdf ? "application/pdf" : "text/html");
            // The declared length 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server at once, so the next test can open its own.
            server.stop(0);
        }
    }

    /** The WebViewClient that the app gave the web view, as the WebView calls it for a tapped link. */
    private static WebViewClient clientOf(WebView page) {
        return shadowOf(page).getWebViewClient();
    }

    /** Keeps whether the app turned on remote debugging of its pages, which Robolectric drops. */
    @Implements(WebView.class)
    public static class DebuggingFlag extends ShadowWebView {
        /**
         * Static, so the test reads it without an instance; it starts false and changes only
         * through the shadowed call.
         */
        static boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }

    @Test
    @Config(shadows = DebuggingFlag.class)
    public void noteLinksOpenAnEmailChooserOrTheProbedWebPage() throws Exception {
        Immunisation menu = AppTestSupport.openMenu();
        // Tile 2 leads to the table screen, whose notes fragment holds the page.
        AppTestSupport.tapTile(menu, 2);
        Immunisation_Table table = AppTestSupport.next(menu, Immunisation_Table.class);
        String mail = "mailto:schedules@example.org?subject=Hepatitis%20B&body=A%20question";
        // The mailto link carries a percent-encoded subject and body that the app must decode.
        table.showNotesFragment("<p>Write to <a href=\"" + mail + "\">us</a>.</p>");
        shadowOf(Looper.getMainLooper()).idle();
        // The notes dialog is found by the tag under which the table adds it.
        DialogFragment notes = (DialogFragment) table.getSupportFragmentManager().findFragmentByTag("mScheduleNotesFragment");
        WebView page = notes.getDialog().findViewById(R.id.container);
        // The note reaches the page through loadDataWithBaseURL with the link left intact.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(mail));
        assertFalse(DebuggingFlag.enabled); // not in a release build

        // True means the app takes the link itself rather than letting the page load it.
        assertTrue(clientOf(page).shouldOverrideUrlLoading(page, mail));
        // The mail chooser is started at once, so it can be read without idling.
        Intent chooser = shadowOf(table).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"schedules@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // "Hepatitis%20B" from the query arrives decoded as "Hepatitis B"; the body is decoded the
        // same way.
        assertEquals("Hepatitis B", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("A question", send.getStringExtra(Intent.EXTRA_TEXT));

        String link = startServer() + "/schedules.html";
        assertTrue(clientOf(page).shouldOverrideUrlLoading(page, link));
        // The web link is handled asynchronously, so the test idles until an activity start is
        // queued.
        AppTestSupport.idleUntil(() -> shadowOf(table).peekNextStartedActivity() != null);
        // The URL reaches WebActivity unchanged in its urlToShow extra.
        assertEquals(link, AppTestSupport.next(table, WebActivity.class).getIntent().getStringExtra("urlToShow"));
    }

    @Test
    public void documentLinksOpenOtherSchemesInWebActivityAndPdfsInTheReader() throws Exception {
        List<String> pdfs = new ArrayList<>();
        // Only startPdfReaderActivity is overridden, so a PDF link is recorded instead of opening
        // a reader.
        BaseTargetInstance.setTargetInstance(new TargetInstance() {
            @Override
            public void startPdfReaderActivity(Context context, String title, String url) {
                pdfs.add(url);
            }
        });
        Immunisation menu = AppTestSupport.openMenu();
        // Tile 7 opens the split screen listing documents.
        AppTestSupport.tapTile(menu, 7);
        Immunisation_SplitActivity split = AppTestSupport.next(menu, Immunisation_SplitActivity.class);
        ListView documents = split.findViewById(R.id.conditionsList);
        // Opening the first document fills the page view that the link checks use.
        documents.performItemClick(documents.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = split.findViewById(R.id.wv_VaccinesByType);

        // A file asset link is not fetched; it goes straight to WebActivity.
        String asset = "file:///android_asset/components/Immunizations/templates/note_template.html";
        assertTrue(clientOf(page).shouldOverrideUrlLoading(page, asset));
        assertEquals(asset, AppTestSupport.next(split, WebActivity.class).getIntent().getStringExtra("urlToShow"));

        String pdf = startServer() + "/schedule.pdf";
        assertTrue(clientOf(page).shouldOverrideUrlLoading(page, pdf));
        // The server answers application/pdf for this path, and the test waits until the hook has
        // recorded the URL.
        AppTestSupport.idleUntil(() -> !pdfs.isEmpty());
        assertEquals(Arrays.asList(pdf), pdfs);
        // A PDF link ends in the reader hook and starts no activity.
        assertNull(shadowOf(split).getNextStartedActivity());
    }

    @Test
    public void webActivityLoadsTheUrlWithBackNextRefreshShareAndClose() throws Exception {
        Immunisation menu = AppTestSupport.openMenu();
        // The shadow WebView only records the URL and fetches nothing, so no server is needed
        // here.
        String url = "https://localhost/schedules.html";
        BaseTargetInstance.getInstance().startWebActivity(menu, url);
        WebActivity web = AppTestSupport.next(menu, WebActivity.class);
        WebView page = web.findViewById(R.id.WebView_Component);
        View back = web.findViewById(R.id.ImageButtonWeb_back);
        View next = web.findViewById(R.id.ImageButtonWeb_next);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // A fresh page has no history, so neither direction is enabled.
        assertFalse(back.isEnabled());
        assertFalse(next.isEnabled());

        // Two pushed entries leave the page on the second, with one entry behind it.
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).pushEntryToHistory("https://localhost/notes.html"); // a link followed in the page
        web.findViewById(R.id.ImageButtonWeb_refresh).performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertTrue(back.isEnabled());
        // Trace: history [schedules, notes] at the second entry; back moves to the first, turning
        // back off and next on; next returns to the second, reversing both.
        back.performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(back.isEnabled());
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        assertTrue(back.isEnabled());
        assertFalse(next.isEnabled());

        View share = web.findViewById(R.id.ImageButtonWeb_share);
        // In the default layout the bottom bar is shown, and share with it.
        assertTrue(share.isShown());
        share.performClick();
        Intent shared = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared text is the URL the page was opened with.
        assertEquals(url, shared.getStringExtra(Intent.EXTRA_TEXT));
        web.findViewById(R.id.ImageButtonWeb_close).performClick();
        assertTrue(web.isFinishing());
    }

    /** WebActivity as built with webComponentActivity_TopActionBar = true. */
    public static class TopBarWebActivity extends WebActivity {
        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // The wrapper shares the base assets, metrics and configuration, so only getBoolean
            // answers differ.
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    // The top-bar id yields true; any other id falls back to the real value.
                    return id == R.bool.webComponentActivity_TopActionBar || super.getBoolean(id);
                }
            };
        }
    }

    @Test
    public void topActionBarValuePutsTheWebBarOnTopWithoutBottomBarOrShare() throws Exception {
        Immunisation menu = AppTestSupport.openMenu();
        BaseTargetInstance.getInstance().startWebActivity(menu, "https://localhost/schedules.html");
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Building the subclass from the intent the app queued gives it the same extras, such as
        // the URL.
        WebActivity web = Robolectric.buildActivity(TopBarWebActivity.class, intent).setup().get();
        assertTrue(web.findViewById(R.id.ImageButtonWeb_close).isShown());
        View bar = (View) web.findViewById(R.id.ImageButtonWeb_close).getParent();
        // The close button's bar must sit directly in the top container.
        assertSame(web.findViewById(R.id.topActionBarContainer), bar.getParent());
        assertFalse(web.findViewById(R.id.bottomActionBarContainer).isShown());
        assertFalse(web.findViewById(R.id.ImageButtonWeb_share).isShown());
    }

    @Test
    public void telemetryLogsModuleScheduleAndDocumentOpens() throws Exception {
        Immunisation menu = AppTestSupport.openMenu();
        // Tile 0 logs open_module and open_schedule; tile 7 adds an open_module line.
        AppTestSupport.tapTile(menu, 0);
        AppTestSupport.tapTile(menu, 7);
        Immunisation_SplitActivity split = AppTestSupport.next(menu, Immunisation_SplitActivity.class);
        ListView documents = split.findViewById(R.id.conditionsList);
        // Row 1, the second document, produces the view_info line.
        documents.performItemClick(documents.getChildAt(1), 1, 1);

        List<String> entries = new ArrayList<>();
        // Only lines under this tag are compared, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FMSAnalyticsManager")) {
            entries.add(item.msg);
        }
        assertEquals(Arrays.asList(
                "open_module {name=Child/Teen Schedule}",
                "open_schedule {identifier=6d95a318-6c6e-11e7-89fd-dfcc32a56f27, name=Child/Teen Schedule}",
                "open_module {name=Vaccines Information}",
                "view_info {identifier=contraindications-precautions, name=Contraindications and precautions}"), entries);
    }

    @Test
    public void errorDialogShowsTitleMessageAndAnOkButtonThatClosesIt() throws Exception {
        Immunisation menu = AppTestSupport.openMenu();
        // The same alert is reached through the target instance here and through the menu's error
        // callback below.
        BaseTargetInstance.getInstance().startErrorDialog(menu, "No data", "The schedules could not be read.");
        shadowOf(Looper.getMainLooper()).idle();
        assertAlertClosesWithOk("No data", "The schedules could not be read.");

        menu.onImmunisationError("Update failed", "Try again later.");
        shadowOf(Looper.getMainLooper()).idle();
        assertAlertClosesWithOk("Update failed", "Try again later.");
    }

    /**
     * Expects the latest alert to be showing with this title and message, with only the negative
     * button visible, labelled fms_ok, and closed by a click on it.
     */
    private static void assertAlertClosesWithOk(String title, String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(title, shadowOf(alert).getTitle().toString());
        assertEquals(message, shadowOf(alert).getMessage().toString());
        assertFalse(alert.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        assertFalse(alert.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
        // The negative button serves as OK, because the positive and neutral ones are hidden.
        View ok = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(alert.getContext().getString(R.string.fms_ok), ((android.widget.Button) ok).getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }

    @Test
    public void legendAlertShowsUntilGotItAndAgainAfterReset() throws Exception {
        Immunisation menu = AppTestSupport.openMenu();
        AppTestSupport.tapTile(menu, 0);
        // The first opening of the table shows the legend dialog.
        AppTestSupport.next(menu, Immunisation_Table.class);
        Dialog legend = ShadowDialog.getLatestDialog();
        assertTrue(legend.isShowing());
        legend.findViewById(R.id.btn_got_it).performClick();
        assertFalse(legend.isShowing());

        AppTestSupport.tapTile(menu, 0);
        AppTestSupport.next(menu, Immunisation_Table.class);
        // A second opening creates no dialog, so the dismissed legend is still the latest one.
        assertSame(legend, ShadowDialog.getLatestDialog());

        // The reset makes the next opening show a new legend.
        ImmunisationManager.resetLegendFirstTimeAlerts(menu);
        AppTestSupport.tapTile(menu, 0);
        AppTestSupport.next(menu, Immunisation_Table.class);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(legend, again);
        assertTrue(again.isShowing());
        // The new legend again offers its got-it button.
        assertTrue(again.findViewById(R.id.btn_got_it).isShown());
    }
}
