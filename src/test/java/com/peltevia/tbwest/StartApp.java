package com.peltevia.tbwest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.peltevia.tbwest.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import stub.WebServer;

/**
 * Starts the app as its users do, with Robolectric as the host: the launcher's MAIN/LAUNCHER
 * intent opens SplashActivity while the stub web server runs and the tbwest.server setting points
 * the app at it. The storage permission is granted when the app asks. Each screen the app reaches
 * is printed (activity name and visible texts) and drawn to target/start/NAME.png. Not part of the
 * test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started for the whole run and never stopped.
        WebServer.start();
        // A folder given on the command line with -Dtbwest.data is kept. Only otherwise is
        // target/stub-data used.
        if (System.getProperty("tbwest.data") == null) {
            System.setProperty("tbwest.data", new File("target/stub-data").getAbsolutePath());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Carries ACTION_MAIN and CATEGORY_LAUNCHER, as a launcher tap does.
        Intent launcher = Intent.makeMainActivity(
                new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        show(screen);
        Intent next;
        // Ends when a screen starts nothing within waitForNext's limit. The last screen has then
        // already been shown.
        while ((next = waitForNext(screen)) != null) {
            // Throws if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            show(screen);
        }
    }

    /**
     * Static so the same request, still returned by getLastRequestedPermission on later rounds, is
     * answered only once.
     */
    private static ShadowActivity.PermissionsRequest answered;

    /** Lets the app run for up to 10 s, granting storage access when asked; the next screen. */
    private static Intent waitForNext(Activity screen) throws InterruptedException {
        // 100 rounds of 100 ms looper time plus a 10 ms sleep each, about 10 s of looper time.
        for (int i = 0; i < 100; i++) {
            ShadowActivity shadow = shadowOf(screen);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                // The grant makes later permission checks pass. The callback below then delivers
                // the answer the dialog would have given.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static void show(Activity screen) throws Exception {
        // Gives the screen 300 ms of looper time to lay out and load before it is read and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View root = screen.getWindow().getDecorView();
        String name = screen.getClass().getSimpleName();
        System.out.println("screen: " + name);
        System.out.println("  texts: " + JobTest.texts(root));
        // The screen must be laid out by now, since createBitmap throws on a width or height of 0.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/start/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("  picture: " + out.getPath());
    }
}
