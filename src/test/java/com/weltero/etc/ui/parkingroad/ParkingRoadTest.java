package com.weltero.etc.ui.parkingroad;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.ui.cardetail.CarDetailFragment;
import com.weltero.etc.ui.eparking.ParkingHarness;
import com.weltero.etc.ui.notification.NotificationFragment;
import com.weltero.etc.ui.common.WebContentFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs: a car's street-parking service (its vendors, applying again, no service) and one street-parking charge. */
public class ParkingRoadTest extends ParkingHarness {
    /** demo01's ETC-service message about ABC-1234 opens the car's records on the street tab. */
    private void openStreetTab() throws Exception {
        launchAtHome();
        loginFromMenu("demo01", "Demo1234");
        menu(activity.getString(R.string.slidemenu_mainfunc6));
        tapRow(R.id.lvNotification, "ABC-1234 通行費扣款通知");
        top(CarDetailFragment.class);
    }

    /** The street tab's apply button while a vendor verifies the service: the cars' street-parking page. */
    private void openServiceOfCars() throws Exception {
        vendor("TPE").put("Status", 2);
        openStreetTab();
        assertTrue(screenText().contains(activity.getString(R.string.car_detail_road_status_verifying)));
        click(R.id.btnApply);
        top(ParkingRoadRecordFragment.class);
        assertEquals(1, stack().size());
    }

    private JSONObject vendor(String providerID) throws Exception {
        return find(serverCar("ABC-1234").getJSONArray("RoadVendors"), "ProviderID", providerID);
    }

    /** Taps the street tab's charge row that shows this text. */
    private void openCharge(String text) throws Exception {
        click(childRow(R.id.elvContent, text).findViewById(R.id.rlRecord));
        top(ParkingRoadDetailFragment.class);
    }

    /** The detail's rows as label, value lines. */
    private String rows(Object... labelIdAndValue) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < labelIdAndValue.length; i += 2) {
            sb.append(activity.getString((Integer) labelIdAndValue[i])).append('\n').append(labelIdAndValue[i + 1]).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void streetTabApplyButtonShowsTheCarsServiceByVendor() throws Exception {
        openServiceOfCars();
        tapRow(R.id.lvContent, "ABC-1234");
        top(ParkingRoadApplyRecordFragment.class);
        assertNotNull(childRow(R.id.elvContent, activity.getString(R.string.parkingroad_apply_all_city_unverified)));
        assertTrue(texts(childRow(R.id.elvContent, "臺北市停車管理工程處"))
                .contains(activity.getString(R.string.parkingroad_apply_vendor_status_verifying)));
        assertTrue(texts(childRow(R.id.elvContent, "新北市政府交通局"))
                .contains(activity.getString(R.string.parkingroad_apply_vendor_status_rejected)));
        assertTrue(texts(childRow(R.id.elvContent, "桃園市政府交通局"))
                .contains(activity.getString(R.string.parkingroad_apply_vendor_status_cancelled)));
    }

    @Test
    public void carWithoutTheServiceGetsTheNoServicePageAndItsApplyLink() throws Exception {
        openServiceOfCars();
        tapRow(R.id.lvContent, "XYZ-5678");
        top(ParkingRoadNoServiceFragment.class);
        click(R.id.btnApply);
        top(WebContentFragment.class);
    }

    @Test
    public void rejectedAndCancelledVendorsApplyAgain() throws Exception {
        launchAtHome();
        loginFromMenu("demo01", "Demo1234");
        menu(activity.getString(R.string.slidemenu_mainfunc6));
        tapRow(R.id.lvNotification, "路邊停車代繳申辦結果");
        top(ParkingRoadApplyRecordFragment.class);
        View rejected = childRow(R.id.elvContent, "新北市政府交通局").findViewById(R.id.tvApply);
        assertEquals(View.VISIBLE, rejected.getVisibility());
        assertEquals(View.INVISIBLE, childRow(R.id.elvContent, "臺北市停車管理工程處").findViewById(R.id.tvApply).getVisibility());
        click(rejected);
        assertAlert(R.string.parkingroad_apply_msg1);
        assertTrue(dialogText().contains(activity.getString(R.string.parkingroad_apply_reapply_ok_msg)));
        assertEquals(2, vendor("NTPC").getInt("Status"));
        press(DialogInterface.BUTTON_POSITIVE);
        top(NotificationFragment.class);

        // the cancelled vendor's state changes on the server while its dialog shows: the refusal offers customer service
        tapRow(R.id.lvNotification, "路邊停車代繳申辦結果");
        click(childRow(R.id.elvContent, "桃園市政府交通局").findViewById(R.id.tvApply));
        assertTrue(dialogText().contains(activity.getString(R.string.parkingroad_apply_msg2)));
        vendor("TYC").put("Status", 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains("此業者目前無法重新申請"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertDialsCustomerService();
        top(ParkingRoadApplyRecordFragment.class);
    }

    @Test
    public void pendingStreetChargeShowsItsExpectedDeduction() throws Exception {
        openStreetTab();
        openCharge("$20元");
        String screen = screenText();
        assertTrue(screen, screen.contains(activity.getString(R.string.car_detail_road_parking_status_pending) + "\n"
                + activity.getString(R.string.car_detail_road_parking_status_pending_msg)));
        assertTrue(screen, screen.endsWith(rows(R.string.parkingroad_detail_label1, "RD005",
                R.string.parkingroad_detail_label2, "臺北市停車管理工程處", R.string.parkingroad_detail_label3, date(3, "yyyy/MM/dd"),
                R.string.parkingroad_detail_label4, "20" + activity.getString(R.string.dollar_unit))));
    }

    @Test
    public void deductedFailedAndCancelledChargesShowTheirOwnRowsAndNotes() throws Exception {
        JSONArray charges = serverCar("ABC-1234").getJSONArray("RoadCharges");
        for (String seq : new String[] {"RD002", "RD003", "RD004"}) {
            find(charges, "Seq", seq).put("Day", 0);
        }
        openStreetTab();
        String vendor = "臺北市停車管理工程處";
        String dollar = activity.getString(R.string.dollar_unit);

        openCharge(activity.getString(R.string.car_detail_road_parking_status_deduct_ok));
        assertTrue(screenText().endsWith(activity.getString(R.string.car_detail_road_parking_status_deduct_ok) + "\n"
                + rows(R.string.parkingroad_detail_label1, "RD002", R.string.parkingroad_detail_label2, vendor,
                R.string.parkingroad_detail_label5, "40" + dollar)));
        back();

        openCharge(activity.getString(R.string.car_detail_road_parking_status_deduct_failed));
        assertTrue(screenText().endsWith(activity.getString(R.string.car_detail_road_parking_status_deduct_failed) + "\n"
                + rows(R.string.parkingroad_detail_label1, "RD003", R.string.parkingroad_detail_label2, vendor,
                R.string.parkingroad_detail_label6, date(-4, "yyyy/MM/dd"), R.string.parkingroad_detail_label7, "30" + dollar)
                + activity.getString(R.string.parkingroad_detail_desc1) + "\n"));
        back();

        openCharge(activity.getString(R.string.car_detail_road_parking_status_cancel));
        assertTrue(screenText().endsWith(activity.getString(R.string.car_detail_road_parking_status_cancel) + "\n"
                + rows(R.string.parkingroad_detail_label1, "RD004", R.string.parkingroad_detail_label2, vendor,
                R.string.parkingroad_detail_label8, "20" + dollar)
                + activity.getString(R.string.parkingroad_detail_desc2) + "\n"));
        TextView amount = ((ViewGroup) view(R.id.llContainer)).getChildAt(2).findViewById(R.id.tvData);
        assertTrue((amount.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }
}
