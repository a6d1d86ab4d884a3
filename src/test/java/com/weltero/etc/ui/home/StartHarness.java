package com.weltero.etc.ui.home;

import android.view.MotionEvent;
import android.view.View;

import com.weltero.etc.AppHarness;

/** AppHarness with what only the start's tests use: a flagged tap. */
public abstract class StartHarness extends AppHarness {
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
