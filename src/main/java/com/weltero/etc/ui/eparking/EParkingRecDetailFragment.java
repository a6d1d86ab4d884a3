/*
 * Shows the details of one parking record. The car number and a JSON string come from the fragment
 * arguments, and the record's ServiceCode picks one of two fillers, each writing into the same
 * layout with its own labels and fields. The three date helpers turn raw date strings into
 * slash-separated text before display. A page view is logged when the fragment becomes active and
 * again each time it is unhidden.
 */
package com.weltero.etc.ui.eparking;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 停車紀錄明細
 */

public class EParkingRecDetailFragment extends BaseFragment {

    /**
     * Argument key for the car number; initLayout shows it in tvCarNo only when the record JSON
     * parses.
     */
    public static final String BUNDLE_KEY_CAR_NO = "BUNDLE_KEY_CAR_NO";

    /**
     * Argument key for the record as a JSON string; its ServiceCode field decides which filler
     * runs.
     */
    public static final String BUNDLE_KEY_DATA = "BUNDLE_KEY_DATA";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        // On recreation from saved state no view is inflated and null is returned, so nothing
        // below runs.
        if(savedInstanceState!=null){
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_eparking_rec_detail, container, false);
        initNavBar(rootView);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.eparking_rec_detail_title));

        initLayout(rootView);

        return rootView;
    }

    /**
     * When the arguments are missing, the data is empty or it fails to parse, jData stays null and
     * the inflated layout is left as is, without even the car number.
     */
    private void initLayout(View rootView){
        String data = null;
        String carNo = "";
        Bundle bundle = getArguments();
        if(bundle!=null){
            data = bundle.getString(BUNDLE_KEY_DATA);
            carNo = bundle.getString(BUNDLE_KEY_CAR_NO);
        }
        JSONObject jData = null;

        // A parse error is only printed; the empty layout is the visible result.
        if(!TextUtils.isEmpty(data)) {
            try {
                jData = new JSONObject(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(jData!=null){
            ((TextView)rootView.findViewById(R.id.tvCarNo)).setText(carNo);

            String svcCode = jData.optString("ServiceCode");
            // The match ignores case, so "s" and "S" both pick street parking; any other code, or
            // a missing one (optString gives ""), fills nothing but the car number.
            if(svcCode.compareToIgnoreCase("S")==0){
                procStreetParking(rootView, jData);

            }else if(svcCode.compareToIgnoreCase("O")==0){
                procParking(rootView, jData);
            }
        }
    }

    /**
     * Street parking reuses the generic slots with new labels: tvEndDate holds the arrival date,
     * tvStartDate the city from Channel, and tvLocation the expected charge date.
     */
    private void procStreetParking(View rootView, JSONObject jRec){
        // 標題
        ((TextView)rootView.findViewById(R.id.tvType)).setText(getString(R.string.eparking_rec_list_service_type_s));

        // 費用
        String price = jRec.optString("Price");
        // The unit is appended only to numeric prices, e.g. "30" becomes "30" plus the dollar
        // unit; other text is shown raw.
        if(NumberUtil.isNumber(price)){
            price = String.format(Locale.getDefault(), "%s%s", price, getString(R.string.dollar_unit));
        }
        ((TextView)rootView.findViewById(R.id.tvPrice)).setText(price);

        ((TextView)rootView.findViewById(R.id.tvEndDateLabel)).setText(getString(R.string.eparking_rec_detail_date));
        // 停車日期
        String eDate = jRec.optString("ArriveTime");
        // ArriveTime is read as a timestamp, but only year, month and day are shown.
        eDate = formatTimeYMD(eDate);
        ((TextView)rootView.findViewById(R.id.tvEndDate)).setText(eDate);

        ((TextView)rootView.findViewById(R.id.tvStartDateLabel)).setText(getString(R.string.eparking_rec_detail_city));
        // 縣市別
        ((TextView)rootView.findViewById(R.id.tvStartDate)).setText(jRec.optString("Channel"));

        ((TextView)rootView.findViewById(R.id.tvLocationLabel)).setText(getString(R.string.eparking_rec_detail_bill_date));
        ((TextView)rootView.findViewById(R.id.tvLocation)).setText(formatDateYMD(jRec.optString("EstimateChargeDate")));

        ((TextView)rootView.findViewById(R.id.tvBillBank)).setText(jRec.optString("BillBankId"));

        ((TextView)rootView.findViewById(R.id.tvTransSeqLabel)).setText(getString(R.string.eparking_rec_detail_bill_no));
        ((TextView)rootView.findViewById(R.id.tvTransSeq)).setText(jRec.optString("TransactionSeq"));

        // The memo row is hidden because street records carry no cancel note.
        RelativeLayout rlMemo = (RelativeLayout) rootView.findViewById(R.id.rlMemo);
        rlMemo.setVisibility(View.GONE);
    }

    /**
     * Lot parking keeps the layout's own labels and shows arrival and departure down to hour and
     * minute.
     */
    private void procParking(View rootView, JSONObject jRec){
        // 標題
        ((TextView)rootView.findViewById(R.id.tvType)).setText(getString(R.string.eparking_rec_list_service_type_o));

        // 費用
        String price = jRec.optString("Price");
        if(NumberUtil.isNumber(price)){
            price = String.format(Locale.getDefault(), "%s%s", price, getString(R.string.dollar_unit));
        }
        // optBoolean gives false when the field is missing, so the normal price label stays unless
        // IsEvPrice is true.
        if(jRec.optBoolean("IsEvPrice")){
            ((TextView)rootView.findViewById(R.id.tvPriceLabel)).setText(getString(R.string.eparking_rec_detail_ev_price));
        }
        ((TextView)rootView.findViewById(R.id.tvPrice)).setText(price);

        // 入場時間
        String eDate = formatTimeYMDHM(jRec.optString("ArriveTime"));
        ((TextView)rootView.findViewById(R.id.tvStartDate)).setText(eDate);
        // 離場時間
        eDate = formatTimeYMDHM(jRec.optString("DepartTime"));
        ((TextView)rootView.findViewById(R.id.tvEndDate)).setText(eDate);
        // 停車地點
        ((TextView)rootView.findViewById(R.id.tvLocation)).setText(jRec.optString("Channel"));

        ((TextView)rootView.findViewById(R.id.tvBillBank)).setText(jRec.optString("BillBankId"));
        ((TextView)rootView.findViewById(R.id.tvTransSeq)).setText(jRec.optString("TransactionSeq"));

        // 取消註記
        int cancelStatus = jRec.optInt("CancelStatus");
        TextView tvMemo = (TextView)rootView.findViewById(R.id.tvMemo);
        // optInt gives 0 for a missing field, so the cancel note appears only for an explicit 1.
        if(cancelStatus==1){
            tvMemo.setText(getString(R.string.eparking_rec_detail_cancel));
        }else{
            tvMemo.setText("");
        }
    }

    /**
     * Returns the input unchanged when it is empty or the parse gives null, and an empty string
     * when the Chinese year is negative. Otherwise it returns the date and time in slash form; the
     * "%s" format leaves the text as it is.
     */
    private String formatTimeYMDHM(String dateStr){
        String output= dateStr;
        if(!TextUtils.isEmpty(output)){
            Calendar calendar = CalendarUtil.stringToCalendar(output, CalendarUtil.DATE_TYPE_TIMESTAMP);
            if(calendar!=null){
                int year = calendar.get(Calendar.YEAR);
                int cYear = CalendarUtil.toChineseYear(year);
                if(cYear<0){
                    output = "";
                }else{
                    String tmpDate = CalendarUtil.calendarToString(calendar, CalendarUtil.DATE_TYPE_YMDHM_SLASH);
                    output = String.format(Locale.getDefault(), "%s", tmpDate);
                }
            }
        }
        return output;
    }

    /**
     * Same steps as formatTimeYMDHM, but the output stops at the day.
     */
    private String formatTimeYMD(String dateStr){
        String output= dateStr;
        if(!TextUtils.isEmpty(output)){
            Calendar calendar = CalendarUtil.stringToCalendar(output, CalendarUtil.DATE_TYPE_TIMESTAMP);
            if(calendar!=null){
                int year = calendar.get(Calendar.YEAR);
                int cYear = CalendarUtil.toChineseYear(year);
                if(cYear<0){
                    output = "";
                }else{
                    String tmpDate = CalendarUtil.calendarToString(calendar, CalendarUtil.DATE_TYPE_YMD_SLASH);
                    output = String.format(Locale.getDefault(), "%s", tmpDate);
                }
            }
        }
        return output;
    }

    /**
     * Unlike the other two helpers, it parses the input as a plain year-month-day date rather than
     * a timestamp.
     */
    private String formatDateYMD(String dateStr){
        String output= dateStr;
        if(!TextUtils.isEmpty(output)){
            Calendar calendar = CalendarUtil.stringToCalendar(output, CalendarUtil.DATE_TYPE_YMD);
            if(calendar!=null){
                int year = calendar.get(Calendar.YEAR);
                int cYear = CalendarUtil.toChineseYear(year);
                if(cYear<0){
                    output = "";
                }else{
                    output = String.format(Locale.getDefault(), "%s", CalendarUtil.calendarToString(calendar, CalendarUtil.DATE_TYPE_YMD_SLASH));
                }
            }
        }
        return output;
    }

    /**
     * Logs the detail page view each time the fragment becomes active.
     */
    @Override
    public void onActive() {
        super.onActive();
        FAUtil.logPageView("停車費明細");
    }

    /**
     * A fragment shown again after hiding is not recreated, so the page view is logged here as
     * well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            FAUtil.logPageView("停車費明細");
        }
    }

}
