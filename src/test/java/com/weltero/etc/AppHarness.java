package com.weltero.etc;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.standin.FetcServer;
import com.weltero.etc.standin.Start;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.ui.login.LoginFragment;
import com.weltero.etc.ui.slidemenu.SlideMenuBaseCmd;
import com.weltero.etc.ui.slidemenu.SlideMenuListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from its start as the host does (Start.launch) on the server stand-in's data, and drives
 * it through its own views: what a user taps and types, what the screen and its dialogs then show.
 * <p>
 * CommonDataManager.getInstance() while the app is not running (after it exited, before a launch) makes
 * an instance with no storage behind it: what is set on it is lost, and a launch keeps it (Init returns
 * early). given() drops such an instance first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected HomeActivity activity;

    /** Stored app data before the start (through the app's own CommonDataManager). */
    protected void given(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        boolean bInit = !LoginManager.instanceAlive();
        if (bInit) {
            CommonDataManager.UnInit();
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

    /** The message of one of the server's errors (its data keeps them as "code|message"). */
    protected String serverMsg(String key) {
        return server().data().optJSONObject("Errors").optString(key).split("\\|", 2)[1];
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

    /** The app quit and started again: the phone's stored data and the server's data stay. */
    protected void relaunch() throws InterruptedException {
        activity.exitApp();
        idle();
        launch();
    }

    protected void idle() throws InterruptedException {
        Start.idle();
    }

    /**
     * FileProvider keeps the files folder it found first for good (one process has one); each test
     * is a new app with a folder of its own.
     */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Exits the app, after drawing the frames it asked for while the test ran (the host's looper runs
     * no frame until its clock moves): a redraw left for the exit would run on managers already released.
     */
    @After
    public void exitApp() throws InterruptedException {
        if (activity != null && LoginManager.instanceAlive()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.exitApp();
            idle();
        }
    }

    /** Waits while the app works on its own threads behind a progress dialog (a request, a receipt being built, ...). */
    protected void waitForWork() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (!(dialog() instanceof ProgressDialog)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("still busy");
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

    /** Taps the link (the clickable span) of a text. */
    protected void tapLink(int id) throws InterruptedException {
        TextView textView = view(id);
        ((Spanned) textView.getText()).getSpans(0, textView.length(), ClickableSpan.class)[0].onClick(textView);
        idle();
    }

    /** The phone's back key. */
    protected void back() throws InterruptedException {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /** Another activity covers the app (the app pauses). */
    protected void covered() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    /** The app shows again (it resumes). */
    protected void uncovered() throws InterruptedException {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    /** Taps the slide menu's row with this text. */
    protected void menu(String text) throws InterruptedException {
        int position = menuRow(text);
        assertTrue("no slide-menu row " + text, position >= 0);
        ListView list = activity.findViewById(R.id.lvSlideMenu);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Taps the slide menu's row with this text, opening its section (the header's row) first when the row is folded away. */
    protected void menu(String header, String text) throws InterruptedException {
        if (menuRow(text) < 0) {
            menu(header);
        }
        menu(text);
    }

    /** The slide menu's title: the account when logged in. */
    protected String menuTitle() {
        return ((TextView) activity.findViewById(R.id.tvAppTitle)).getText().toString();
    }

    private int menuRow(String text) {
        List<SlideMenuBaseCmd> rows = ((SlideMenuListAdapter) ((ListView) activity.findViewById(R.id.lvSlideMenu)).getAdapter()).getListData();
        for (int i = 0; i < rows.size(); i++) {
            if (text.equals(rows.get(i).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** The row of a list on the top screen that shows this text, as its adapter draws it now. */
    protected View row(int listId, String text) {
        ListView list = view(listId);
        return list.getAdapter().getView(rowPosition(list, text), null, list);
    }

    /** Taps the row of a list on the top screen that shows this text. */
    protected void tapRow(int listId, String text) throws InterruptedException {
        ListView list = view(listId);
        int position = rowPosition(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    private static int rowPosition(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Fills the login form on top and submits it. */
    protected void submitLogin(String account, String password) throws InterruptedException {
        type(R.id.etLoginID, account);
        type(R.id.etLoginPwd, password);
        click(R.id.btnLoginSubmit);
    }

    /** Logs the member in from home's login button through the login screen; ends at home. */
    protected void loginFromHome(String account, String password) throws InterruptedException {
        top(NewHomeFragment.class);
        click(R.id.btnLogin);
        top(LoginFragment.class);
        submitLogin(account, password);
        top(NewHomeFragment.class);
    }

    /** Logs the member in from the slide menu's login row through the login screen; ends at home. */
    protected void loginFromMenu(String account, String password) throws InterruptedException {
        menu(activity.getString(R.string.slidemenu_mainfunc11));
        top(LoginFragment.class);
        submitLogin(account, password);
        top(NewHomeFragment.class);
    }

    /** The server's record of this phone, by the ClientId that the app got for its push token. */
    protected JSONObject thisDevice() throws JSONException {
        String clientID = CommonDataManager.getInstance().getClientID();
        assertFalse("no ClientId", clientID.isEmpty());
        return find(server().data().getJSONArray("Devices"), "ClientId", clientID);
    }

    /** The phone's lock screen is (or is not) secured. */
    protected static void secureLockScreen(boolean secure) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(secure);
    }

    /** The owner's finger on the sensor of the biometric prompt showing. */
    protected void touchFingerprint() throws InterruptedException {
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
    }

    /** The code of the check-code image the server drew last (what the user reads off the screen). */
    protected String shownCheckCode() {
        String sn = null;
        for (Iterator<String> it = server().data().optJSONObject("CheckCodes").keys(); it.hasNext(); ) {
            sn = it.next();
        }
        assertNotNull("no check code drawn", sn);
        return server().checkCode(sn);
    }

    /** The object of a server data list whose key holds this value. */
    protected static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + key + " " + value);
    }

    /** The server's own data of a car. */
    protected JSONObject serverCar(String carNo) throws JSONException {
        return find(server().data().getJSONArray("Cars"), "CarNumber", carNo);
    }

    /** A request token the server takes for a car (minted when the car has none, as adding it would). */
    protected String tokenOf(String carNo) throws JSONException {
        JSONObject car = serverCar(carNo);
        if (car.optJSONArray("Tokens") == null) {
            car.put("Tokens", new JSONArray());
        }
        if (car.getJSONArray("Tokens").length() == 0) {
            car.getJSONArray("Tokens").put("CT-" + carNo.replace("-", ""));
        }
        return car.getJSONArray("Tokens").getString(0);
    }

    /** The cars this device stored before the start, not linked to a member (car number, ID number, request token, each). */
    protected void givenStoredCars(String... carNoIdNoToken) throws JSONException {
        JSONArray cars = new JSONArray();
        for (int i = 0; i < carNoIdNoToken.length; i += 3) {
            cars.put(new JSONObject().put("car_no", carNoIdNoToken[i]).put("id_no", carNoIdNoToken[i + 1])
                    .put("req_token", carNoIdNoToken[i + 2]).put("is_link", false));
        }
        given("SHAREPREF_KEY_CAR_INFO", cars.toString());
    }

    /** Asserts that the next activity started is the dialer with customer service's number. */
    protected void assertDialsCustomerService() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:" + activity.getString(R.string.contact_us_phone), intent.getDataString());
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

    /** Asserts that the alert on top tells this text, and closes it. */
    protected void assertAlert(int stringId) throws InterruptedException {
        assertTrue(dialogText(), dialogText().contains(activity.getString(stringId)));
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps a view of the dialog on top. */
    protected void clickInDialog(int id) throws InterruptedException {
        Dialog dialog = dialog();
        assertNotNull("no dialog shows", dialog);
        click(dialog.findViewById(id));
    }

    /** Turns a wheel (a NumberPicker) of the dialog on top to a shown value, as a swipe does. */
    protected void pick(int pickerId, String value) {
        NumberPicker picker = dialog().findViewById(pickerId);
        int old = picker.getValue();
        int index = Arrays.asList(picker.getDisplayedValues()).indexOf(value);
        picker.setValue(index);
        ShadowNumberPicker shadow = Shadow.extract(picker);
        shadow.getOnValueChangeListener().onValueChange(picker, old, index);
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
