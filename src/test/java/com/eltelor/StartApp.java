/*
 * Starts the backend replacement and launches the app's launcher activity in a Robolectric test.
 * It then drains the main looper for about four seconds so start-up calls can finish. On the first
 * screen, it prints the text of every shown TextView and draws the decor view into a bitmap saved
 * as target/start-screen.png. Native graphics mode makes the Canvas drawing produce real pixels
 * for the screenshot.
 */
package com.eltelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the backend replacement, launches the manifest's launcher
 * activity in Robolectric, prints the first screen's visible text and saves a PNG screenshot.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Backend replacement at " + Backend.start());
        Context context = ApplicationProvider.getApplicationContext();
        // The launch intent is the one the package manager resolves for the manifest's launcher
        // activity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try (ActivityScenario<Activity> scenario = ActivityScenario.launch(launcher)) {
            // Let the start-up requests (update check, session) finish and the first screen settle.
            for (int i = 0; i < 40; i++) {
                // idle() runs the tasks queued on the main looper. The sleep gives background work
                // time to post results, and 40 rounds of 100 ms give about 4 seconds in all.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            scenario.onActivity(activity -> {
                View root = activity.getWindow().getDecorView();
                StringBuilder text = new StringBuilder();
                collectText(root, text);
                System.out.println("First screen (" + activity.getClass().getSimpleName() + "):");
                System.out.print(text);
                try {
                    // The bitmap takes the decor view's size. Bitmap.createBitmap throws if either
                    // side is zero, and that surfaces as a RuntimeException failing the test.
                    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bitmap));
                    // The relative path resolves against the working directory, the project root
                    // when run through Maven, and mkdirs creates target if it is missing.
                    File png = new File("target/start-screen.png").getAbsoluteFile();
                    png.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(png)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("Screenshot: " + png);
                } catch (Exception e) {
                    // The onActivity lambda cannot throw checked exceptions, so I/O failures are
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
            });
        }
    }

    /**
     * Walks the view tree depth first and skips any view not shown, together with its subtree.
     * Each TextView adds one indented line: its text, or its hint when the text is empty, or
     * nothing if both are empty.
     */
    private static void collectText(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence t = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (t != null && t.length() > 0) out.append("  ").append(t).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
        }
    }
}
