package com.weltero.etc.ui.eparking;

import android.content.DialogInterface;
import android.view.View;

import com.weltero.etc.R;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.ui.login.LoginFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs: the parking-fee records of a car (its list, months and one record) and its outstanding fees. */
public class EParkingRecordsTest extends ParkingHarness {
    private void openRecordsOf(String carNo) throws Exception {
        menu(activity.getString(R.string.slidemenu_mainfunc4), activity.getString(R.string.slidemenu_subfunc3));
        top(EParkingRecCarListFragment.class);
        tapRow(R.id.lvRecord, carNo);
    }

    private JSONObject parking(String seq) throws Exception {
        return find(serverCar("ABC-1234").getJSONArray("Parking"), "Seq", seq);
    }

    @Test
    public void memberReadsATemporaryParkingRecordOfHisLinkedCar() throws Exception {
        launchAtHome();
        loginFromMenu("demo01", "Demo1234");
        openRecordsOf("ABC-1234");
        top(EParkingRecListFragment.class);
        assertEquals(View.VISIBLE, view(R.id.btnRental).getVisibility());
        tapRow(R.id.lvRecord, "EP007");

        top(EParkingRecDetailFragment.class);
        assertEquals(activity.getString(R.string.eparking_rec_list_service_type_s), text(R.id.tvType));
        assertEquals("ABC-1234", text(R.id.tvCarNo));
        assertEquals("20" + activity.getString(R.string.dollar_unit), text(R.id.tvPrice));
        assertEquals(date(0, "yyyy/MM/dd"), text(R.id.tvEndDate));
        assertEquals("市府路路邊停車格", text(R.id.tvStartDate));
        assertEquals(date(2, "yyyy/MM/dd"), text(R.id.tvLocation));
        assertEquals("822", text(R.id.tvBillBank));
        assertEquals("EP007", text(R.id.tvTransSeq));
    }

    @Test
    public void carWithoutTheServiceIsRefusedAndABlacklistedOneWarned() throws Exception {
        givenCars("KLM-8899", "D223344556", "ABC-1234", "A123456789");
        serverCar("ABC-1234").put("IsBlacklistOfO", 1);
        launchAtHome();
        openRecordsOf("KLM-8899");
        assertAlert(R.string.eparking_rec_car_list_service_disabled);
        top(EParkingRecCarListFragment.class);

        tapRow(R.id.lvRecord, "ABC-1234");
        assertAlert(R.string.eparking_rec_car_list_blacklist_msg);
        assertDialsCustomerService();
        top(EParkingRecCarListFragment.class);

        tapRow(R.id.lvRecord, "ABC-1234");
        press(DialogInterface.BUTTON_NEGATIVE);
        top(EParkingRecListFragment.class);
    }

    @Test
    public void guestAndUnlinkedCarGetOnlyTheTemporaryTabAndNoRecordDetail() throws Exception {
        givenCars("ABC-1234", "A123456789");
        launchAtHome();
        openRecordsOf("ABC-1234");
        assertEquals(View.GONE, view(R.id.btnRental).getVisibility());
        tapRow(R.id.lvRecord, "EP007");
        assertAlert(R.string.eparking_rec_list_alert1);
        top(LoginFragment.class);
        assertEquals(1, stack().size());

        // another member's login: the car on this phone stays unlinked
        submitLogin("demo02", "Demo5678");
        top(NewHomeFragment.class);
        openRecordsOf("ABC-1234");
        assertEquals(View.GONE, view(R.id.btnRental).getVisibility());
        tapRow(R.id.lvRecord, "EP007");
        assertAlert(R.string.eparking_rec_list_alert1);
        top(EParkingRecListFragment.class);
    }

    @Test
    public void monthPickerOffersThirteenMonthsAndShowsTheChosenOne() throws Exception {
        parking("EP004").put("Day", -200).put("DepartDay", -170).put("ChargeDay", -198);
        launchAtHome();
        loginFromMenu("demo01", "Demo1234");
        openRecordsOf("ABC-1234");
        click(R.id.btnRental);
        assertEquals(View.VISIBLE, view(R.id.tvNoData).getVisibility());

        click(R.id.ibFuncRight1);
        List<String> months = pickerItems();
        assertEquals(13, months.size());
        Calendar cal = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("yyyy/MM", Locale.US).format(cal.getTime()), months.get(0));
        cal.add(Calendar.MONTH, -12);
        assertEquals(new SimpleDateFormat("yyyy/MM", Locale.US).format(cal.getTime()), months.get(12));

        String month = date(-200, "yyyy/MM");
        pick(R.id.itemPicker, month);
        clickInDialog(R.id.btnConfirm);
        assertEquals(month, text(R.id.tvDate));
        assertEquals(View.GONE, view(R.id.tvNoData).getVisibility());
        String row = texts(row(R.id.lvRecord, "市民大道月租停車場"));
        assertTrue(row, row.contains("2400" + activity.getString(R.string.dollar_unit))
                && row.contains(String.format(activity.getString(R.string.eparking_rec_list_charge_date), date(-198, "yyyy/MM/dd"))));
    }

    @Test
    public void oweNoticeLeadsToTheOutstandingFeesWhosePayOffersTheCall() throws Exception {
        launchAtHome();
        loginFromMenu("demo01", "Demo1234");
        openRecordsOf("ABC-1234");
        click(R.id.btnRental);
        assertEquals(View.GONE, view(R.id.tvOweNotice).getVisibility());
        click(R.id.btnTemp);
        click(R.id.tvOweNotice);

        top(EParkingOweDetailFragment.class);
        assertEquals("ABC-1234", text(R.id.tvCarNo));
        assertEquals("120", text(R.id.tvOweAmount));
        String arrive = String.format(activity.getString(R.string.eparking_owe_detail_arrive_time), date(-9, "yyyy/MM/dd"));
        assertTrue(texts(row(R.id.lvDetail, arrive)).contains("120"));
        click(R.id.btnPay);
        assertAlert(R.string.eparking_owe_detail_pay_msg);
        assertDialsCustomerService();
    }
}
