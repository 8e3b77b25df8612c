package com.zalnolin.immunizations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolin.immunizations.activity.Immunisation;
import com.zalnolin.immunizations.bll.ImmunisationFactory;
import com.zalnolin.immunizations.bll.ImmunisationManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: a fresh component per test, the main menu as the launcher opens it,
 * and waiting for the app's background tasks.
 */
public final class AppTestSupport {

    /** The extras SplashScreenActivity gives Immunisation. */
    public static Intent menuIntent() {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Immunisation.class)
                .putExtra("UniqueID", "").putExtra("componentName", "")
                .putExtra("componentURL", "file:///android_asset/components/Immunizations");
    }

    /**
     * The component singletons outlive a test; each test starts with its own files folder.
     */
    public static void resetComponent() throws Exception {
        for (Class<?> type : new Class<?>[]{ImmunisationFactory.class, ImmunisationManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Opens the main menu and waits until its data update has built the tiles. */
    public static Immunisation openMenu() throws Exception {
        resetComponent();
        Immunisation menu = Robolectric.buildActivity(Immunisation.class, menuIntent()).setup().get();
        TextView firstTitle = menu.findViewById(R.id.chapter_title_0);
        idleUntil(() -> firstTitle.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return menu;
    }

    /** Runs the main looper, letting background tasks go on, until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper until the app's AsyncTasks have finished and posted their results. */
    public static void idleTasks() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the menu tile of the given module index, as a user taps its cell. */
    public static void tapTile(Immunisation menu, int index) {
        int id = menu.getResources().getIdentifier("chapter_title_" + index, "id", menu.getPackageName());
        menu.clickOnGridItem((View) menu.findViewById(id).getParent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    /** As next, with the controller that takes the activity through its lifecycle. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of the visible TextViews below the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private AppTestSupport() {
    }
}
