/*
 * Shows the detail screen for one road parking record. newInstance stores the record and the car
 * in fields. onCreateView inflates the layout and builds the nav bar title from the record's
 * arrival time and the car's plate, then initLayout looks up the status header and row container
 * that initData fills. initData maps the record's status code to header text and a color type. For
 * codes 0 to 3 it appends label/value rows in a fixed order, plus a description block for codes 2
 * and 3. Both fields must be set before the view is created, and no view is built when saved state
 * is present.
 */
package com.weltero.etc.ui.parkingroad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.RoadDetail;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.StatusHeaderView;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.LogUtil;

import java.util.Calendar;
import java.util.Locale;

/**
 * Rows are built once per created view; nothing here rebuilds them when the fragment is shown
 * again.
 */
public class ParkingRoadDetailFragment extends BaseFragment {

    /**
     * Both are assigned by initLayout from the inflated view; initData writes to them, so it must
     * run after initLayout.
     */
    private StatusHeaderView m_statusHeader = null;
    private LinearLayout m_llContainer = null;

    /**
     * The record being shown; getTitle and every branch of initData read it.
     */
    private RoadDetail m_roadDetail = null;
    /**
     * Only newInstance sets this field, and getTitle needs it for the plate number.
     */
    private CarInfo m_carInfo = null;

    /**
     * The data goes into fields, not into the fragment's arguments bundle, so it lives only as
     * long as this instance.
     */
    public static ParkingRoadDetailFragment newInstance(RoadDetail roadDetail, CarInfo carInfo) {
        ParkingRoadDetailFragment fragment = new ParkingRoadDetailFragment();
        fragment.setRoadDetail(roadDetail);
        fragment.m_carInfo = carInfo;
        return fragment;
    }

    public void setRoadDetail(RoadDetail roadDetail) { m_roadDetail = roadDetail; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // On restore from saved state the method returns no view, so neither the title nor the
        // rows are built in that case.
        if (savedInstanceState != null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_parking_road_detail, container, false);

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        // The title is computed here, so the record and the car must already be set, since
        // getTitle reads both.
        setNavBarTitle(getTitle());

        // initLayout must run first: initData adds rows to m_llContainer and updates
        // m_statusHeader, which initLayout assigns.
        initLayout(view);
        initData();

        return view;
    }

    /**
     * Title combines the formatted arrival time with the plate of the car passed to newInstance,
     * which is used without a check.
     */
    private String getTitle() {
        String arriveTime = m_roadDetail.getArriveTime();
        return String.format(Locale.getDefault(), getString(R.string.parkingroad_detail_title), formatDateMDW(arriveTime), m_carInfo.getCarNo());
    }

    /**
     * Parses the timestamp with the YMD pattern and, if that succeeds, returns the MD_SLASH form
     * followed by the day of week in parentheses. When parsing yields null, the input string comes
     * back unchanged, so the title still shows the raw value.
     */
    private String formatDateMDW(String timestamp) {
        Calendar calendar = CalendarUtil.stringToCalendar(timestamp, CalendarUtil.DATE_TYPE_YMD);
        if (calendar != null) {
            String yearMDW = CalendarUtil.calendarToString(calendar, CalendarUtil.DATE_TYPE_MD_SLASH);
            String dayOfWeek = CalendarUtil.calendarToDayOfWeek(calendar);
            return String.format(Locale.getDefault(), "%s (%s)", yearMDW, dayOfWeek);
        }
        return timestamp;
    }

    private void initLayout(View viewRoot) {
        m_statusHeader = (StatusHeaderView)viewRoot.findViewById(R.id.statusHeader);
        m_llContainer = (LinearLayout)viewRoot.findViewById(R.id.llContainer);
    }

    // Status: 0 pending, 1 deducted, 2 deduction failed, 3 cancelled
    private void initData() {
        // These defaults apply to any code not handled below: empty status and info text. Only
        // code 0 sets statusInfo, so the header's info line is empty for every other code.
        // statusType starts at 1, which code 0 keeps; codes 1, 2 and 3 set 2, 3 and 5, and the
        // default branch also sets 5.
        String status = "";
        String statusInfo = "";
        int statusType = 1;

        switch (m_roadDetail.getStatus()) {
            case 0: {
                status = getString(R.string.car_detail_road_parking_status_pending);
                statusInfo = getString(R.string.car_detail_road_parking_status_pending_msg);

                // Rows need an activity context. When the fragment has none, the rows are skipped
                // but the header is still filled after the switch.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Row 1
                    ParkingRoadDetailRowView row1 = new ParkingRoadDetailRowView(activity);
                    row1.setLabel(getString(R.string.parkingroad_detail_label1));
                    String transSeq = m_roadDetail.getTransSeq();
                    // An empty or null value leaves the row's data text blank, since the row view
                    // starts with empty text.
                    if (!TextUtils.isEmpty(transSeq)) {
                        row1.setData(transSeq);
                    }

                    // Row 2
                    ParkingRoadDetailRowView row2 = new ParkingRoadDetailRowView(activity);
                    row2.setLabel(getString(R.string.parkingroad_detail_label2));
                    String roadParkName = m_roadDetail.getVendor();
                    if (!TextUtils.isEmpty(roadParkName)) {
                        row2.setData(roadParkName);
                    }

                    // Row 3
                    ParkingRoadDetailRowView row3 = new ParkingRoadDetailRowView(activity);
                    row3.setLabel(getString(R.string.parkingroad_detail_label3));
                    // The expected date is parsed as YMD and rewritten with the YMD_SLASH pattern.
                    // If the string is empty, fails to parse or formats to empty, the row stays
                    // blank instead of showing the raw text.
                    String expectedArriveTime = m_roadDetail.getExpectedDate();
                    if (!TextUtils.isEmpty(expectedArriveTime)) {
                        Calendar calendarExpectedArriveTime = CalendarUtil.stringToCalendar(expectedArriveTime, CalendarUtil.DATE_TYPE_YMD);
                        if (calendarExpectedArriveTime != null) {
                            String expectedArriveTimeString = CalendarUtil.calendarToString(calendarExpectedArriveTime, CalendarUtil.DATE_TYPE_YMD_SLASH);
                            if (!TextUtils.isEmpty(expectedArriveTimeString)) {
                                row3.setData(expectedArriveTimeString);
                            }
                        }
                    }

                    // Row 4
                    ParkingRoadDetailRowView row4 = new ParkingRoadDetailRowView(activity);
                    row4.setLabel(getString(R.string.parkingroad_detail_label4));
                    // Price and currency unit are joined with no separator; for example, a price
                    // of 30 gives "30" followed by the unit string. The emptiness check below
                    // fails only if both parts are empty.
                    String priceString = String.format(Locale.getDefault(), "%s%s", m_roadDetail.getPrice(), getString(R.string.dollar_unit));
                    if (!TextUtils.isEmpty(priceString)) {
                        row4.setData(priceString);
                    }

                    // Add Views
                    m_llContainer.addView(row1);
                    m_llContainer.addView(row2);
                    m_llContainer.addView(row3);
                    m_llContainer.addView(row4);
                }
            } break;

            // Deducted: no info text, and the price row uses label5 with dark blue value text
            // instead of a date row.
            case 1: {
                status = getString(R.string.car_detail_road_parking_status_deduct_ok);
                statusType = 2;

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Row 1
                    ParkingRoadDetailRowView row1 = new ParkingRoadDetailRowView(activity);
                    row1.setLabel(getString(R.string.parkingroad_detail_label1));
                    String transSeq = m_roadDetail.getTransSeq();
                    if (!TextUtils.isEmpty(transSeq)) {
                        row1.setData(transSeq);
                    }

                    // Row 2
                    ParkingRoadDetailRowView row2 = new ParkingRoadDetailRowView(activity);
                    row2.setLabel(getString(R.string.parkingroad_detail_label2));
                    String roadParkName = m_roadDetail.getVendor();
                    if (!TextUtils.isEmpty(roadParkName)) {
                        row2.setData(roadParkName);
                    }

                    // Row 3
                    ParkingRoadDetailRowView row3 = new ParkingRoadDetailRowView(activity);
                    row3.setLabel(getString(R.string.parkingroad_detail_label5));
                    String priceString = String.format(Locale.getDefault(), "%s%s", m_roadDetail.getPrice(), getString(R.string.dollar_unit));
                    if (!TextUtils.isEmpty(priceString)) {
                        row3.setData(priceString);
                        row3.setDataTextColor(
                            getResources().getColor(R.color.status_view_dark_blue));
                    }

                    // Add Views
                    m_llContainer.addView(row1);
                    m_llContainer.addView(row2);
                    m_llContainer.addView(row3);
                }
            } break;

            // Deduction failed: adds a due date row and a price row whose label and value are both
            // colored status_view_peech, then a description block after all rows.
            case 2: {
                status = getString(R.string.car_detail_road_parking_status_deduct_failed);
                statusType = 3;

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Row 1
                    ParkingRoadDetailRowView row1 = new ParkingRoadDetailRowView(activity);
                    row1.setLabel(getString(R.string.parkingroad_detail_label1));
                    String transSeq = m_roadDetail.getTransSeq();
                    if (!TextUtils.isEmpty(transSeq)) {
                        row1.setData(transSeq);
                    }

                    // Row 2
                    ParkingRoadDetailRowView row2 = new ParkingRoadDetailRowView(activity);
                    row2.setLabel(getString(R.string.parkingroad_detail_label2));
                    String roadParkName = m_roadDetail.getVendor();
                    if (!TextUtils.isEmpty(roadParkName)) {
                        row2.setData(roadParkName);
                    }

                    // Row 3
                    ParkingRoadDetailRowView row3 = new ParkingRoadDetailRowView(activity);
                    row3.setLabel(getString(R.string.parkingroad_detail_label6));
                    // The due date goes through the same YMD to YMD_SLASH conversion as the
                    // expected date for code 0, with the same blank result on any failure.
                    String lastDeductDate = m_roadDetail.getDueDate();
                    if (!TextUtils.isEmpty(lastDeductDate)) {
                        Calendar calendarLastDeductDate = CalendarUtil.stringToCalendar(lastDeductDate, CalendarUtil.DATE_TYPE_YMD);
                        if (calendarLastDeductDate != null) {
                            String lastDeductDateString = CalendarUtil.calendarToString(calendarLastDeductDate, CalendarUtil.DATE_TYPE_YMD_SLASH);
                            if (!TextUtils.isEmpty(lastDeductDateString)) {
                                row3.setData(lastDeductDateString);
                            }
                        }
                    }

                    // Row 4
                    ParkingRoadDetailRowView row4 = new ParkingRoadDetailRowView(activity);
                    row4.setLabel(getString(R.string.parkingroad_detail_label7));
                    String priceString = String.format(Locale.getDefault(), "%s%s", m_roadDetail.getPrice(), getString(R.string.dollar_unit));
                    if (!TextUtils.isEmpty(priceString)) {
                        row4.setData(priceString);
                        row4.setLabelTextColor(
                            getResources().getColor(R.color.status_view_peech));
                        row4.setDataTextColor(
                            getResources().getColor(R.color.status_view_peech));
                    }

                    // Desc: 說明1
                    ParkingRoadDetailDescView desc = new ParkingRoadDetailDescView(activity);
                    desc.setDesc(getString(R.string.parkingroad_detail_desc1));

                    // Add Views
                    m_llContainer.addView(row1);
                    m_llContainer.addView(row2);
                    m_llContainer.addView(row3);
                    m_llContainer.addView(row4);
                    m_llContainer.addView(desc);
                }
            } break;

            // Cancelled: the price row uses label8 with dark blue, struck-through value text,
            // followed by the second description block.
            case 3: {
                status = getString(R.string.car_detail_road_parking_status_cancel);
                statusType = 5;

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Row 1
                    ParkingRoadDetailRowView row1 = new ParkingRoadDetailRowView(activity);
                    row1.setLabel(getString(R.string.parkingroad_detail_label1));
                    String transSeq = m_roadDetail.getTransSeq();
                    if (!TextUtils.isEmpty(transSeq)) {
                        row1.setData(transSeq);
                    }

                    // Row 2
                    ParkingRoadDetailRowView row2 = new ParkingRoadDetailRowView(activity);
                    row2.setLabel(getString(R.string.parkingroad_detail_label2));
                    String roadParkName = m_roadDetail.getVendor();
                    if (!TextUtils.isEmpty(roadParkName)) {
                        row2.setData(roadParkName);
                    }

                    // Row 3
                    ParkingRoadDetailRowView row3 = new ParkingRoadDetailRowView(activity);
                    row3.setLabel(getString(R.string.parkingroad_detail_label8));
                    String priceString = String.format(Locale.getDefault(), "%s%s", m_roadDetail.getPrice(), getString(R.string.dollar_unit));
                    if (!TextUtils.isEmpty(priceString)) {
                        row3.setData(priceString);
                        row3.setDataTextStrikeThru();
                        row3.setDataTextColor(
                            getResources().getColor(R.color.status_view_dark_blue));
                    }

                    // Desc: 說明2
                    ParkingRoadDetailDescView desc = new ParkingRoadDetailDescView(activity);
                    desc.setDesc(getString(R.string.parkingroad_detail_desc2));

                    // Add Views
                    m_llContainer.addView(row1);
                    m_llContainer.addView(row2);
                    m_llContainer.addView(row3);
                    m_llContainer.addView(desc);
                }
            } break;

            // Unknown codes add no rows and leave the status text empty; only the header color
            // type changes, to 5.
            default: {
                statusType = 5;
            } break;
        }

        // Runs for every status, including when no activity was available and no rows were added.
        m_statusHeader.setStatusColorByType(statusType);
        m_statusHeader.setStatus(status);
        m_statusHeader.setStatusInfo(statusInfo);
    }

    /**
     * Adds nothing to the base behavior; the content is bound only once, in onCreateView.
     */
    @Override
    public void onActive() {
        super.onActive();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
