// The host's part of a start: launches HomeActivity under Robolectric as a phone would (the launcher's
// intent), with the stand-ins of stubs/, runs the main looper until the app is idle, prints the texts of
// the visible screen and writes a PNG of it to target/start.png. Run it with the README's start command.
package com.weltero.etc.standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.weltero.etc.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Activity activity = launch();

        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("---- screen: " + activity.getClass().getSimpleName());
        print(root);
        System.out.println("----");

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    /**
     * What the phone does when the launcher is tapped: the process starts its manifest's content
     * providers (Robolectric doesn't; Firebase's init provider is one), then the launcher's intent
     * starts HomeActivity; the main looper then runs until the app is idle.
     */
    public static HomeActivity launch() throws InterruptedException {
        WebsiteFiles.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.softmobile.etc.uat.firebaseinitprovider");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs the main looper until, for a while, no server call has been out, no thread of the app has been
     * at work (a request thread on its way to the server) and nothing has been left to run.
     */
    public static void idle() throws InterruptedException {
        int iQuiet = 0;
        for (int i = 0; i < 1000 && iQuiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            boolean bQuiet = FetcServer.callsOut() == 0 && !appAtWork() && shadowOf(Looper.getMainLooper()).isIdle();
            iQuiet = bQuiet ? iQuiet + 1 : 0;
        }
    }

    /** A thread other than this one running (not sleeping or waiting) in the app's own code. */
    private static boolean appAtWork() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = entry.getKey().getState();
            if (entry.getKey() == Thread.currentThread() || (state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED)) {
                continue;
            }
            for (StackTraceElement frame : entry.getValue()) {
                if (frame.getClassName().startsWith("com.weltero.etc.") || frame.getClassName().startsWith("my.com.elnefen.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
