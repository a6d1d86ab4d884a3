package com.weltero.etc.ui.home;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.weltero.etc.ui.common.MenuHarness;

import org.json.JSONObject;

/** MenuHarness with what the start's tests share: a device the server knows, back, leaving and coming back, spans and flagged taps. */
public abstract class StartHarness extends MenuHarness {
    /** A device the server already knows, with its ClientId stored on the phone. */
    protected JSONObject knownDevice(String clientID) throws Exception {
        JSONObject device = new JSONObject().put("DeviceId", "D-" + clientID).put("ClientId", clientID)
                .put("AcceptServicePush", 1).put("AcceptRatingPush", 0);
        server().data().getJSONArray("Devices").put(device);
        given("SHAREPREF_KEY_CLIENT_ID", clientID);
        return device;
    }

    /** The app quit and started again: the phone's stored data and the server's data stay. */
    protected void relaunch() throws InterruptedException {
        activity.exitApp();
        idle();
        launch();
    }

    protected void back() throws InterruptedException {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /** The app leaving the screen and coming back to it. */
    protected void pauseAndResume() throws InterruptedException {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    protected void tapSpan(int id) throws InterruptedException {
        TextView textView = view(id);
        ((Spanned) textView.getText()).getSpans(0, textView.length(), ClickableSpan.class)[0].onClick(textView);
        idle();
    }

    /** A tap (down and up) on the middle of a view, flagged as made through another app's window or not. */
    protected boolean tap(View view, boolean obscured) throws InterruptedException {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        boolean handled = true;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            coords.x = xy[0] + view.getWidth() / 2f;
            coords.y = xy[1] + view.getHeight() / 2f;
            MotionEvent event = MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[]{properties},
                    new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, obscured ? MotionEvent.FLAG_WINDOW_IS_OBSCURED : 0);
            handled &= activity.dispatchTouchEvent(event);
        }
        idle();
        return handled;
    }
}
