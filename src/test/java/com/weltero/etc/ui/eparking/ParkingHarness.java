package com.weltero.etc.ui.eparking;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;

import com.weltero.etc.AppHarness;
import com.weltero.etc.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** AppHarness with the steps of the e-parking and street-parking tests: cars stored on the phone, expandable lists, the month wheel, days. */
public abstract class ParkingHarness extends AppHarness {
    /** Cars added on this phone before the start (not linked to a member), by car number and ID number. */
    protected void givenCars(String... carNoIdNo) throws Exception {
        String[] carNoIdNoToken = new String[carNoIdNo.length / 2 * 3];
        for (int i = 0; i < carNoIdNo.length / 2; i++) {
            carNoIdNoToken[3 * i] = carNoIdNo[2 * i];
            carNoIdNoToken[3 * i + 1] = carNoIdNo[2 * i + 1];
            carNoIdNoToken[3 * i + 2] = tokenOf(carNoIdNo[2 * i]);
        }
        givenStoredCars(carNoIdNoToken);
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

    /** The day this many days from today, in this pattern. */
    protected static String date(int days, String pattern) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
    }
}
