package org.calrezo.shotsG3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zalnolin.immunizations.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The start of the app on its host, Robolectric: boots the app from the launcher, prints each
 * screen and plays the steps read from standard input (tap TEXT, pick TEXT, link URL, back, quit).
 *
 *     java ... org.calrezo.shotsG3.Start [qualifiers]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.LoadingWebView.class)
public class Start {

    /** A WebView that, as on a device, tells the app's clients of each page it loads. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        public LoadingWebView() {
            performSuccessfulPageLoadClientCallbacks();
        }
    }

    /** The started activities, the one on screen first. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The toasts, and each page's reloads and script, already printed. */
    private int toasts;
    private final Map<WebView, Integer> reloads = new HashMap<>();
    private final Map<WebView, String> scripts = new HashMap<>();

    public static void main(String[] args) {
        // The test class runs in Robolectric's own class loader: the qualifiers go by a property.
        System.setProperty("start.qualifiers", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String qualifiers = System.getProperty("start.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        stack.push(Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup());
        print();
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.println("> " + line);
            if (step(line)) {
                settle();
                print();
            }
        }
    }

    /** Plays one step; false (after a message) when there is nothing to do. */
    private boolean step(String line) throws InterruptedException {
        String text = line.indexOf(' ') > 0 ? line.substring(line.indexOf(' ') + 1).trim() : "";
        if (line.equals("back")) {
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
            return true;
        } else if (line.startsWith("tap ")) {
            return tap(text);
        } else if (line.startsWith("pick ")) {
            for (Spinner spinner : shown(roots(), Spinner.class)) {
                SpinnerAdapter adapter = spinner.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    if (text.equals(String.valueOf(adapter.getItem(i)))) {
                        spinner.setSelection(i);
                        return true;
                    }
                }
            }
            System.out.println("(no spinner item \"" + text + "\")");
            return false;
        } else if (line.startsWith("link ")) {
            return link(text);
        }
        System.out.println("(steps: tap TEXT, pick TEXT, link URL, back, quit)");
        return false;
    }

    /**
     * Hands the URL to the client of the page on screen, as the WebView does when a user taps a
     * link, loads it when the client lets the page go there, and waits for the fetches it starts.
     */
    private boolean link(String url) throws InterruptedException {
        List<WebView> pages = shown(roots(), WebView.class);
        if (pages.isEmpty()) {
            System.out.println("(no page on the screen)");
            return false;
        }
        WebView page = pages.get(0);
        WebViewClient client = shadowOf(page).getWebViewClient();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        if (client == null || !client.shouldOverrideUrlLoading(page, url)) {
            page.loadUrl(url);
        }
        // The app fetches a link on a thread of its own (unnamed), then answers on the main thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(30000);
            }
        }
        return true;
    }

    /** Clicks the list row or the clickable view that shows the text or has it as description. */
    private boolean tap(String text) {
        View hit = null;
        for (int pass = 0; pass < 2 && hit == null; pass++) {
            for (View view : shown(roots(), View.class)) {
                String shown = label(view);
                if (shown != null && (pass == 0 ? shown.equals(text) : shown.contains(text))) {
                    hit = view;
                    break;
                }
            }
        }
        if (hit == null) {
            System.out.println("(no \"" + text + "\" on the screen)");
            return false;
        }
        for (View view = hit; hit instanceof TextView && view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof AdapterView && !(view.getParent() instanceof Spinner)) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return true;
            }
        }
        for (View view = hit; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.isClickable()) {
                view.performClick();
                return true;
            }
        }
        System.out.println("(\"" + text + "\" does nothing when tapped)");
        return false;
    }

    /**
     * Runs the main looper and the background tasks, moving the clock on for delayed posts, and
     * follows the activities started or finished meanwhile.
     */
    private void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int round = 0; round < 10 && !stack.isEmpty(); round++) {
            for (int i = 0; i < 3 || (i < 1000 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty())); i++) {
                looper.idle();
                Thread.sleep(20);
            }
            looper.idle();
            if (!follow() && looper.getNextScheduledTaskTime().isZero()) {
                return;
            }
            looper.idleFor(Duration.ofSeconds(1));
        }
    }

    /** Creates the activity the top one started, or goes back when it finished; true if so. */
    private boolean follow() {
        ActivityController<? extends Activity> top = stack.peek();
        Intent next = shadowOf(top.get()).getNextStartedActivity();
        if (next != null) {
            ComponentName component = next.getComponent();
            if (component == null || !component.getPackageName().equals(top.get().getPackageName())) {
                Intent chosen = next.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                System.out.println("(opens outside the app: " + next + (chosen == null ? ")"
                        : " \"" + next.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for " + chosen + extras(chosen) + ")"));
                return true;
            }
            Class<? extends Activity> type;
            try {
                type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no activity " + component.getClassName(), e);
            }
            top.pause();
            stack.push(Robolectric.buildActivity(type, next).setup());
            top.stop();
            if (top.get().isFinishing()) {
                top.destroy();
                stack.remove(top);
            }
            return true;
        }
        if (top.get().isFinishing()) {
            top.pause();
            stack.pop();
            if (!stack.isEmpty()) {
                stack.peek().restart().resume();
            }
            top.stop().destroy();
            return true;
        }
        return false;
    }

    /** Prints the activity on screen, its visible texts, a showing dialog and loaded web pages. */
    private void print() {
        if (stack.isEmpty()) {
            System.out.println("== the app has closed");
            return;
        }
        Activity activity = top();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        printView(activity.getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("-- dialog " + dialog.getClass().getSimpleName());
            printView(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println();
    }

    private void printView(View root) {
        for (View view : shown(List.of(root), View.class)) {
            String label = label(view);
            if (view instanceof TextView) {
                System.out.println("  " + label.trim().replace("\n", "\n  "));
            } else if (label != null && view.isClickable()) {
                System.out.println("  [" + label + "]");
            }
        }
        for (WebView web : shown(List.of(root), WebView.class)) {
            ShadowWebView shadow = shadowOf(web);
            String html = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data
                    : shadow.getLastLoadData() != null ? shadow.getLastLoadData().data : null;
            if (html != null) {
                System.out.println("  [page]\n  " + plain(html).replace("\n", "\n  "));
            } else if (shadow.getLastLoadedUrl() != null) {
                System.out.println("  [page] " + shadow.getLastLoadedUrl());
            }
            Integer reloaded = reloads.put(web, shadow.getReloadInvocations());
            if (reloaded != null && reloaded < shadow.getReloadInvocations()) {
                System.out.println("  (reloaded)");
            }
            // The host runs no script: the one the app ran in the page since the last screen.
            String script = shadow.getLastEvaluatedJavascript();
            if (script != null && scripts.put(web, script) != script) {
                System.out.println("  [script] " + script);
            }
        }
    }

    /** The text of an HTML page, a line per block. */
    private static String plain(String html) {
        String body = html.replaceAll("(?is)<(script|style|head)\\b.*?</\\1>", "");
        return Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT).toString()
                .replace('\u00A0', ' ').replace('\uFFFC', ' ').replaceAll("[ \\t]+", " ").replaceAll("\\s*\\n\\s*", "\n").trim();
    }

    /** The extras of an intent, arrays spelled out. */
    private static String extras(Intent intent) {
        StringBuilder text = new StringBuilder();
        for (String key : intent.getExtras() == null ? Set.<String>of() : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            text.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return text.toString();
    }

    /** A text view's text, or another view's content description (null when none). */
    private static String label(View view) {
        CharSequence label = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        return label == null ? null : label.toString();
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** The dialog showing over the activity on screen, or null. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean ours = dialog != null && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == top());
        return ours && dialog.isShowing() ? dialog : null;
    }

    /** The windows a user can tap: a showing dialog first, then the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The shown views of the type below the roots, in tree order. */
    private static <T extends View> List<T> shown(List<View> roots, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View root : roots) {
            if (!root.isShown()) {
                continue;
            }
            if (type.isInstance(root) && !(root instanceof TextView && ((TextView) root).getText().length() == 0)) {
                found.add(type.cast(root));
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    found.addAll(shown(List.of(((ViewGroup) root).getChildAt(i)), type));
                }
            }
        }
        return found;
    }
}
