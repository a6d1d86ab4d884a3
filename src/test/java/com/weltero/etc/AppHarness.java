package com.weltero.etc;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.standin.FetcServer;
import com.weltero.etc.standin.Start;
import com.weltero.etc.ui.home.HomeActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs the app from its start as the host does (Start.launch) on the server stand-in's data, and drives
 * it through its own views: what a user taps and types, what the screen and its dialogs then show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected HomeActivity activity;

    /** Stored app data before the start (through the app's own CommonDataManager). */
    protected void given(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        boolean bInit = !LoginManager.instanceAlive();
        if (bInit) {
            CommonDataManager.Init(app, app.getSharedPreferences("SECTION_COMMON_DATA", Context.MODE_PRIVATE));
        }
        CommonDataManager.getInstance().setCommonData(key, value);
        if (bInit) {
            CommonDataManager.UnInit();
        }
    }

    /** The server stand-in's data, to set up a case. */
    protected FetcServer server() {
        return FetcServer.get();
    }

    protected HomeActivity launch() throws InterruptedException {
        activity = Start.launch();
        return activity;
    }

    /** A start after the first run: welcome, terms, home tutorial and screen-capture prompt all seen. */
    protected HomeActivity launchAtHome() throws InterruptedException {
        given("SHAREPREF_KEY_READ_NEW_WELCOME", "Y");
        given("SHAREPREF_KEY_READ_NEW_USER_TERM", "Y");
        given("SHAREPREF_KEY_READ_NEW_HOME_TUTORIAL", "Y");
        given("SHAREPREF_PROMPT_SCREEN_CAPTURE", "Y");
        return launch();
    }

    protected void idle() throws InterruptedException {
        Start.idle();
    }

    @After
    public void exitApp() throws InterruptedException {
        if (activity != null && LoginManager.instanceAlive()) {
            activity.exitApp();
            idle();
        }
    }

    /** The fragment on top of HomeActivity's stack. */
    protected Fragment top() {
        FragmentManager fm = activity.getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        return count == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T top(Class<T> type) {
        Fragment fragment = top();
        assertTrue("top is " + (fragment == null ? null : fragment.getClass().getSimpleName()) + ", not " + type.getSimpleName(),
                type.isInstance(fragment));
        return (T) fragment;
    }

    /** The back stack's fragment classes, bottom first. */
    protected List<String> stack() {
        FragmentManager fm = activity.getSupportFragmentManager();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            String name = fm.getBackStackEntryAt(i).getName();
            names.add(name.substring(name.lastIndexOf('.') + 1));
        }
        return names;
    }

    /** A view of the top fragment, or of the activity when no fragment holds it. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        View view = top() != null && top().getView() != null ? top().getView().findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        return (T) view;
    }

    protected void click(int id) throws InterruptedException {
        click(view(id));
    }

    protected void click(View view) throws InterruptedException {
        assertTrue("not clickable now", view.isEnabled());
        view.performClick();
        idle();
    }

    protected void type(int id, String text) throws InterruptedException {
        EditText editText = view(id);
        editText.setText(text);
        idle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The dialog on top, if one shows. */
    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the AlertDialog on top. */
    protected String dialogText() {
        Dialog dialog = dialog();
        assertNotNull("no dialog shows", dialog);
        return texts(dialog.getWindow().getDecorView());
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the AlertDialog on top. */
    protected void press(int which) throws InterruptedException {
        Dialog dialog = dialog();
        assertNotNull("no dialog shows", dialog);
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** Every text on the screen (the top fragment's views), in order. */
    protected String screenText() {
        return texts(top() != null && top().getView() != null ? top().getView() : activity.getWindow().getDecorView());
    }

    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
