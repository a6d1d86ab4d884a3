package com.weltero.etc.ui.owedetail;

import android.view.View;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.ui.cardetail.CarDetailFragment;
import com.weltero.etc.ui.creditcard.PaymentBankFragment;
import com.weltero.etc.ui.home.HomeCarsBase;
import com.weltero.etc.util.JniUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Unpaid tolls. */
public class OweDetailTest extends HomeCarsBase {
    private JSONArray serverBillTrips(String billNo) throws Exception {
        return content(JniUtil.native_sendQueryRatingInfoByChargeNumber(RuntimeEnvironment.getApplication(), tokenOf("BIL-0001"), "",
                "BIL-0001", "B223456782", billNo)).getJSONArray("RatingInfoList");
    }

    private int tripRows() {
        return rows(R.id.elvDetail, R.id.tvDistance).size();
    }

    @Test
    public void unpaidBillsFromTheCardAndOnToPay() throws Exception {
        loginDemo02();
        JSONObject bil = serverRecord("BIL-0001");
        tapCardButton("公司車", 2);

        top(OweDetailFragment.class);
        assertEquals("BIL-0001", text(R.id.tvCarNo));
        assertEquals(str(R.string.newhome_amount_prefix, "" + (bil.getInt("OweAmt") + bil.getInt("NoneDebitAmt"))), text(R.id.tvOweAmount));
        // the overdue bill with its fee, then the bill not yet due
        View overdue = row(R.id.elvDetail, R.id.rlSectionBC, str(R.string.owe_detail_bill_no, "B0002"));
        assertTrue(texts(overdue), texts(overdue).contains(str(R.string.owe_detail_fee, 30)));
        String screen = screenText();
        assertTrue(screen.indexOf(str(R.string.owe_detail_csection_title)) < screen.indexOf(str(R.string.owe_detail_bsection_title)));
        assertTrue(screen.indexOf("B0002") < screen.indexOf("B0003"));

        // a bill's trips on tap, hidden on the next
        tapRow(R.id.elvDetail, R.id.rlSectionBC, "B0003");
        assertEquals(serverBillTrips("B0003").length(), tripRows());
        tapRow(R.id.elvDetail, R.id.rlSectionBC, "B0003");
        assertEquals(0, tripRows());

        click(R.id.tvPay);
        top(PaymentBankFragment.class);
    }

    @Test
    public void aHolidayBillShowsItsNoticeAndBillTripsAreOfTheCarOnScreen() throws Exception {
        serverCar("BIL-0001").getJSONArray("Bills").getJSONObject(2).put("IsFBPeriod", 1);
        loginDemo02();
        click(R.id.cvAddCar);
        fillAddCar("TRK-3000", "C120045679", "", "0922333444");
        click(R.id.btnConfirm);
        click(R.id.btnHome);
        tapCard("TRK-3000");
        assertEquals(1, CarInfoManager.getInstance().getCarSelIndex());

        // as a car message of the notification centre opens the unpaid tolls of a car
        CarInfo bil = CarInfoManager.getInstance().getCarInfo("BIL-0001", "B223456782");
        activity.showFragment(OweDetailFragment.newInstance(bil));
        idle();
        tapRow(R.id.elvDetail, R.id.rlSectionBC, "B0002");
        assertEquals(serverBillTrips("B0002").length(), tripRows());

        tapRow(R.id.elvDetail, R.id.rlSectionBC, "B0003");
        assertEquals(1, rows(R.id.elvDetail, R.id.tvOverAYear).size());
    }

    @Test
    public void fromTheRecordsPayButtonTheTripsNotDebited() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        tapCardButton("家用車", 1);
        top(CarDetailFragment.class);
        click(R.id.btnPay);

        top(OweDetailFragment.class);
        JSONObject owed = content(JniUtil.native_sendQueryOweDetail(RuntimeEnvironment.getApplication(), tokenOf("XYZ-5678"), "",
                "XYZ-5678", "A123456789"));
        JSONArray trips = owed.getJSONArray("ASectionList");
        assertTrue(trips.length() > 0);
        assertEquals(trips.length(), rows(R.id.elvDetail, R.id.rlSectionA).size());
        assertTrue(screenText().contains(str(R.string.owe_detail_asection_title)));
        assertTrue(texts(rows(R.id.elvDetail, R.id.rlSectionA).get(0)).contains(str(R.string.owe_detail_insufficent_fund_not_paid)));
        assertEquals(str(R.string.newhome_amount_prefix, "" + owed.getInt("OweAmount")), text(R.id.tvOweAmount));
    }
}
