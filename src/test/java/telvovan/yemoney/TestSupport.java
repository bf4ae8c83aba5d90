package telvovan.yemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import telvovan.yemoney.util.AppUtils;

/** Shared by the tests: signs in against the stub server and waits for the app's AsyncTasks. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Signs in through LoginActivity and the stub server, as a user does; gives the intent that opens the home. */
    public static Intent login(String un, String up) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        List<EditText> fields = views(root, EditText.class);
        fields.get(0).setText(un);
        fields.get(1).setText(up);
        views(root, Button.class).get(0).performClick();
        waitFor(() -> AppUtils.isLoggedIn(RuntimeEnvironment.getApplication()));
        // taken off the started screens, so that a test sees only those it starts itself
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The permissions the home screen checks before it loads. */
    public static void grantHomePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Starts the activity with that intent (a default one when null) and waits for its tasks. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** Starts the screen that the activity opened last, which must be of that type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Presses OK in the latest alert and waits for what it starts. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the main looper and lets background tasks go on until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            sleep();
        }
    }

    /** Runs the main looper until no AsyncTask is running or waiting. */
    public static void idle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        quietRounds = 0;
        waitFor(() -> quiet(pool));
    }

    /** The quiet checks in a row; idle waits for three, so that a task that starts the next one is not missed. */
    private static int quietRounds;

    private static boolean quiet(ThreadPoolExecutor pool) {
        boolean quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle();
        quietRounds = quiet ? quietRounds + 1 : 0;
        return quietRounds >= 3;
    }

    /** Every view of that type below the root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(views(group.getChildAt(i), type));
            }
        }
        return found;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
