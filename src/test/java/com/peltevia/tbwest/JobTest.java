package com.peltevia.tbwest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.LambdaFunctions;
import stub.UserStore;
import stub.WebServer;
import stub.WebStore;

/**
 * Base of the job tests: the stub web server runs, the replacements start empty, the data folder
 * is new, the device's storage is mounted, and storage access is granted as a user would grant it. The helpers drive the app as a
 * user does: start a screen, follow what it starts, wait for its workers and read its dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /**
     * The folder is created fresh for each test and deleted after it.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        // Started once per test class and never stopped here.
        WebServer.start();
    }

    @Before
    public void resetServices() {
        // The stub services read their files from this test's folder, which dataFile writes into.
        System.setProperty("tbwest.data", data.getRoot().getPath());
        UserStore.clear();
        LambdaFunctions.reset();
        WebStore.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granted before any screen starts, so screens find storage access already allowed.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * FileProvider keeps each authority's roots in a static map, while every test has new storage
     * folders: forget the roots of an earlier test.
     */
    @Before
    public void forgetSharedRoots() throws Exception {
        // The private field is reached by its name. If FileProvider renames it, this throws
        // NoSuchFieldException and every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main thread and its timers until the condition holds (workers run meanwhile). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The limit is 20 s of real time. Each round runs 100 ms of main-looper time, then sleeps
        // 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws, so nothing is returned after a timeout.
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        if (intent == null) {
            intent = new Intent(app(), screen);
        }
        // Any component already set in the caller's intent is replaced by the given screen.
        intent.setClass(app(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, null);
    }

    /** Waits until the screen starts another one, and opens that one as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // The lambda can only write into an effectively final holder.
        final Intent[] next = new Intent[1];
        waitUntil(expected.getSimpleName(), () -> {
            // Each read takes the intent off the queue, so started screens of another class are
            // dropped for good.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(expected.getName())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Clicks a view of the screen by id. */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        // Runs whatever the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A horizontal finger swipe across a view, between fractions of its width. */
    protected static void swipe(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x0 = view.getWidth() * from;
        float x1 = view.getWidth() * to;
        // For example, on a 1000px-wide view from 0.9 to 0.1: down at x 900, ten moves of 80px
        // each, 10 ms apart, then up at x 100 at 110 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, so no key events reach the view.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses a button of the newest dialog. */
    protected static void answer(DialogAction button) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content of the newest dialog that shows, once one shows. */
    protected static String dialogText() {
        // Only the newest dialog counts. Callers reset ShadowDialog first so an earlier dialog is
        // not read again.
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog without a MaterialDialog content view is read as all its visible texts, joined
        // by spaces.
        if (dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getContentView() != null) {
            return ((MaterialDialog) dialog).getContentView().getText().toString();
        }
        return String.join(" ", texts(dialog.getWindow().getDecorView()));
    }

    /** Every visible text under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view hides its whole subtree, including children marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out, so list indexes count only non-empty texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /** Writes a file of the stand-ins' data folder. */
    protected File dataFile(String relativePath, byte[] content) throws IOException {
        File file = new File(data.getRoot(), relativePath);
        // Creates the folders of a nested relative path, such as albums/ID/folder/p0.png.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    protected File dataFile(String relativePath, String content) throws IOException {
        return dataFile(relativePath, content.getBytes(StandardCharsets.UTF_8));
    }

    /** A small PNG of one colour. */
    protected static byte[] png(int color) {
        // 8 by 8 pixels of one colour, so any pixel of the decoded image has that colour. The
        // quality argument has no effect on PNG.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    protected static byte[] png() {
        return png(Color.BLUE);
    }
}
