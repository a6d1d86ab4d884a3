package com.weltero.etc.ui.cardetail;

import android.content.Context;
import android.view.View;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.ui.balancedetail.BalanceDetailFragment;
import com.weltero.etc.ui.home.HomeCarsBase;
import com.weltero.etc.ui.parkingroad.ParkingRoadDetailFragment;
import com.weltero.etc.ui.paymentdetail.PaymentDetailFragment;
import com.weltero.etc.ui.ratingdetail.RatingDetailFragment;
import com.weltero.etc.ui.refilldetail.RefillDetailFragment;
import com.weltero.etc.util.JniUtil;
import com.weltero.etc.util.NumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A car's records: tabs by identity, trips, balance days, top-ups and payments by month. */
public class CarDetailTest extends HomeCarsBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The year and month, monthsBack months before this one. */
    private static int[] month(int monthsBack) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -monthsBack);
        return new int[] {cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1};
    }

    private JSONArray serverTrips(String carNo, int monthsBack) throws Exception {
        int[] ym = month(monthsBack);
        JSONObject car = serverCar(carNo);
        return content(JniUtil.native_sendQueryCarRatingByCarNumberAndIDNo(app, tokenOf(carNo), "", carNo, car.getString("IdNo"),
                car.getString("IdentityId"), ym[0], ym[1])).getJSONArray("RatingInfoList");
    }

    private int shown(int rowId) {
        return rows(R.id.elvContent, rowId).size();
    }

    @Test
    public void aCarsRecordsFromItsCard() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        tapCardButton("小白", 1);
        top(CarDetailFragment.class);
        assertTrue(text(R.id.tvTitle).endsWith("ABC-1234"));

        // this month's trips, with their total
        JSONArray trips = serverTrips("ABC-1234", 0);
        int total = 0;
        for (int i = 0; i < trips.length(); i++) {
            total += trips.getJSONObject(i).getInt("RatingAmt");
        }
        assertTrue(trips.length() > 0);
        assertEquals(trips.length(), shown(R.id.rlRecord));
        assertTrue(screenText(), screenText().contains(str(R.string.newhome_amount_prefix, "" + total)));

        // the newest balance day holds the card's balance
        click(R.id.rlBalance);
        View newest = rows(R.id.elvContent, R.id.rlStyle2).get(0);
        assertTrue(texts(newest), texts(newest).contains(str(R.string.newhome_amount_prefix, "" + serverRecord("ABC-1234").getInt("Balance"))));

        click(R.id.rlRefill);
        int[] ym = month(0);
        JSONArray topUps = content(JniUtil.native_sendQueryCreditByCarNumberAndIDNo(app, tokenOf("ABC-1234"), "", "ABC-1234", "A123456789",
                ym[0], ym[1])).getJSONArray("DataList");
        assertTrue(topUps.length() > 0);
        assertEquals(topUps.length(), shown(R.id.rlRecord));

        click(R.id.rlPayment);
        assertEquals(0, shown(R.id.rlRecord));
        assertEquals(1, shown(R.id.rlNoRecord));
    }

    @Test
    public void aBillingCarHasTripsAndPaymentsOnlyAndItsTripsOnceBilled() throws Exception {
        loginDemo02();
        tapCardButton("公司車", 1);

        assertEquals(View.VISIBLE, view(R.id.rlRating).getVisibility());
        assertEquals(View.GONE, view(R.id.rlBalance).getVisibility());
        assertEquals(View.GONE, view(R.id.rlRefill).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rlPayment).getVisibility());
        assertEquals(str(R.string.car_detail_tab_rating_record2), text(R.id.tvRating));

        JSONArray trips = serverTrips("BIL-0001", 0);
        int billed = 0;
        for (int i = 0; i < trips.length(); i++) {
            billed += trips.getJSONObject(i).getInt("StatusCode") != 0 ? 1 : 0;
        }
        assertTrue(billed < trips.length());
        assertEquals(billed, shown(R.id.rlRecord));
    }

    @Test
    public void balanceDaysComeByPagesAndOlderMonthsOneAtATime() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        tapCardButton("小白", 1);

        click(R.id.rlBalance);
        int days = content(JniUtil.native_sendQueryCarBalanceByCarNumberAndIDNo(app, tokenOf("ABC-1234"), "", "ABC-1234", "A123456789", 0, 0))
                .getJSONArray("BalanceRecordList").length();
        assertTrue(days > 10);
        assertEquals(10, shown(R.id.rlStyle2));
        click(R.id.tvMore);
        assertEquals(days, shown(R.id.rlStyle2));
        assertEquals(View.VISIBLE, view(R.id.tvNoMore).getVisibility());
        assertEquals(str(R.string.car_detail_no_more_data), text(R.id.tvNoMore));

        click(R.id.rlRating);
        assertEquals(1, shown(R.id.rlStyle1));
        click(R.id.tvMore);
        assertEquals(2, shown(R.id.rlStyle1));
        JSONArray lastMonth = serverTrips("ABC-1234", 1);
        assertEquals(serverTrips("ABC-1234", 0).length() + Math.max(1, lastMonth.length()), shown(R.id.rlRecord) + shown(R.id.rlNoRecord));
        for (int i = 2; i < 12; i++) {
            click(R.id.tvMore);
        }
        assertEquals(12, shown(R.id.rlStyle1));
        assertEquals(View.VISIBLE, view(R.id.tvNoMore).getVisibility());
    }

    @Test
    public void theDetailsAreOfTheCarOnScreenNotTheSelectedOne() throws Exception {
        serverCar("ABC-1234").put("Payments", new JSONArray().put(new JSONObject(
                "{\"Id\":\"P101\",\"Day\":0,\"Time\":\"06:00\",\"Provider\":\"7-ELEVEN\",\"Bills\":[],\"Charges\":[\"T112\"],\"Fee\":0,\"Discount\":0}")));
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        tapCard("家用車");
        assertEquals(1, CarInfoManager.getInstance().getCarSelIndex());

        // as a car message of the notification centre opens the records of a car
        CarInfo abc = CarInfoManager.getInstance().getCarInfo("ABC-1234", "A123456789");
        activity.showFragment(CarDetailFragment.newInstance(abc, 0, 0));
        idle();
        top(CarDetailFragment.class);

        JSONObject trip = serverTrips("ABC-1234", 0).getJSONObject(0);
        tapRow(R.id.elvContent, R.id.rlRecord, str(R.string.newhome_amount_prefix, "" + trip.getInt("RatingAmt")));
        top(RatingDetailFragment.class);
        JSONObject detail = content(JniUtil.native_sendQueryRatingDetail(app, tokenOf("ABC-1234"), "", "ABC-1234", "A123456789",
                trip.getString("RatingDate"), trip.getString("TxBatchId")));
        assertTrue(text(R.id.tvFee).startsWith(NumberUtil.formatDoubleToOneDecimal(detail.getDouble("TotalListAmt"))));
        assertTrue(text(R.id.tvTitle).endsWith("ABC-1234"));
        click(R.id.btnGantry);
        assertTrue(text(R.id.tvTitle).startsWith("ABC-1234"));
        back();
        back();

        click(R.id.rlStreet);
        click(rows(R.id.elvContent, R.id.rlRecord).get(0));
        top(ParkingRoadDetailFragment.class);
        assertTrue(text(R.id.tvTitle).endsWith("ABC-1234"));
        back();

        click(R.id.rlPayment);
        tapRow(R.id.elvContent, R.id.rlRecord, "$");
        top(PaymentDetailFragment.class);
        assertTrue(screenText(), screenText().contains("T112"));
        assertTrue(text(R.id.tvTitle).endsWith("ABC-1234"));
        back();

        click(R.id.rlRefill);
        click(rows(R.id.elvContent, R.id.rlRecord).get(0));
        top(RefillDetailFragment.class);
        assertTrue(text(R.id.tvTitle).endsWith("ABC-1234"));
        back();

        click(R.id.rlBalance);
        click(rows(R.id.elvContent, R.id.rlRoot).get(0));
        top(BalanceDetailFragment.class);
        assertTrue(text(R.id.tvTitle).endsWith("ABC-1234"));
    }
}
