package com.weltero.etc.ui.eparking;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.weltero.etc.AppHarness;
import com.weltero.etc.R;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.ui.login.LoginFragment;
import com.weltero.etc.ui.slidemenu.SlideMenuBaseCmd;
import com.weltero.etc.ui.slidemenu.SlideMenuListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the e-parking and street-parking tests: cars stored on the phone, the slide menu, lists, the month wheel, the login screen. */
public abstract class ParkingHarness extends AppHarness {
    /** Cars added on this phone before the start (not linked to a member), by car number and ID number. */
    protected void givenCars(String... carNoIdNo) throws Exception {
        JSONArray cars = new JSONArray();
        for (int i = 0; i < carNoIdNo.length; i += 2) {
            cars.put(new JSONObject().put("car_no", carNoIdNo[i]).put("id_no", carNoIdNo[i + 1])
                    .put("req_token", carToken(carNoIdNo[i])).put("is_link", false));
        }
        given("SHAREPREF_KEY_CAR_INFO", cars.toString());
    }

    /** The server's car by its number. */
    protected JSONObject serverCar(String carNo) throws Exception {
        JSONArray cars = server().data().getJSONArray("Cars");
        for (int i = 0; i < cars.length(); i++) {
            if (carNo.equals(cars.getJSONObject(i).getString("CarNumber"))) {
                return cars.getJSONObject(i);
            }
        }
        throw new AssertionError("no car " + carNo);
    }

    /** The request token the server gave the car when it was added on this phone. */
    private String carToken(String carNo) throws Exception {
        JSONObject car = serverCar(carNo);
        if (car.optJSONArray("Tokens") == null || car.getJSONArray("Tokens").length() == 0) {
            car.put("Tokens", new JSONArray().put("CT-" + carNo.replace("-", "")));
        }
        return car.getJSONArray("Tokens").getString(0);
    }

    /** Taps the slide menu's row with this text, opening its section (the header's row) first when the row is folded away. */
    protected void menu(String header, String text) throws InterruptedException {
        if (menuRow(text) < 0) {
            menu(header);
        }
        menu(text);
    }

    /** Taps the slide menu's row with this text. */
    protected void menu(String text) throws InterruptedException {
        int position = menuRow(text);
        if (position < 0) {
            throw new AssertionError("no slide menu row " + text);
        }
        ((ListView) view(R.id.lvSlideMenu)).performItemClick(null, position, position);
        idle();
    }

    private int menuRow(String text) {
        List<SlideMenuBaseCmd> rows = ((SlideMenuListAdapter) ((ListView) view(R.id.lvSlideMenu)).getAdapter()).getListData();
        for (int i = 0; i < rows.size(); i++) {
            if (text.equals(rows.get(i).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** The row of a list on the top screen that shows this text, as its adapter draws it now. */
    protected View row(int listId, String text) {
        return listRow(listId, text, null);
    }

    /** Taps the row of a list on the top screen that shows this text. */
    protected void tapRow(int listId, String text) throws InterruptedException {
        int[] position = new int[1];
        View row = listRow(listId, text, position);
        ListView list = view(listId);
        list.performItemClick(row, position[0], list.getAdapter().getItemId(position[0]));
        idle();
    }

    private View listRow(int listId, String text, int[] position) {
        ListView list = view(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                if (position != null) {
                    position[0] = i;
                }
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The row (a child of an expandable list on the top screen) that shows this text. */
    protected View childRow(int listId, String text) {
        ExpandableListView list = view(listId);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                View row = adapter.getChildView(group, child, false, null, list);
                if (texts(row).contains(text)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The labels of the item-select dialog's wheel, top first. */
    protected List<String> pickerItems() {
        NumberPicker picker = dialog().findViewById(R.id.itemPicker);
        return Arrays.asList(picker.getDisplayedValues());
    }

    /** Turns the item-select dialog's wheel to this label (as a fling that ends there) and confirms. */
    protected void pick(String label) throws Exception {
        Dialog dialog = dialog();
        NumberPicker picker = dialog.findViewById(R.id.itemPicker);
        Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValue.setAccessible(true);
        setValue.invoke(picker, pickerItems().indexOf(label), true);
        click(dialog.findViewById(R.id.btnConfirm));
    }

    /** Logs in through the slide menu's login row and the login screen; ends at home. */
    protected void login(String account, String password) throws InterruptedException {
        menu(activity.getString(R.string.slidemenu_mainfunc11));
        submitLogin(account, password);
    }

    /** Logs in on the login screen on top; ends at home. */
    protected void submitLogin(String account, String password) throws InterruptedException {
        top(LoginFragment.class);
        type(R.id.etLoginID, account);
        type(R.id.etLoginPwd, password);
        click(R.id.btnLoginSubmit);
        top(NewHomeFragment.class);
    }

    /** Asserts that the last activity started was the dialer with customer service's number. */
    protected void assertDialsCustomerService() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:" + activity.getString(R.string.contact_us_phone), intent.getDataString());
    }
}
