/*
 * Shows the outstanding parking charges for one car: a list of charge records under a header with
 * the car number and the total amount owed. onCreateView rebuilds m_carInfo from the fragment
 * arguments, and onActive uses it to send the detail query. onDataRecovery stores the reply in
 * m_oweDetail, and the adapter reads from it. The pay button does not pay anything: it opens a
 * dialog that either dials the contact number or cancels.
 */
package com.weltero.etc.ui.eparking;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.EParkingOweDetail;
import com.weltero.etc.datatype.EParkingOweDetailRecord;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class EParkingOweDetailFragment extends BaseFragment {

    /**
     * Argument key whose value is a CarInfo in string form, turned back into an object by the
     * CarInfo(String) constructor.
     */
    public static final String BUNDLE_KEY_CAR_INFO = "BUNDLE_KEY_CAR_INFO";

    /**
     * Total-amount view in the list header; initLayout sets it and onDataRecovery writes to it.
     */
    private TextView m_tvAmount = null;
    private OweDetailAdapter m_adapter = null;
    private CarInfo m_carInfo = null;
    /**
     * Null until a successful reply arrives, and while it is null the adapter reports zero rows.
     */
    private EParkingOweDetail m_oweDetail = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());
        if (savedInstanceState != null) {
            // No view is created when restored from a saved state
            return null;
        }

        Bundle arg = getArguments();
        if (arg != null) {
            // A missing key yields the "" default, which the isEmpty check treats like an empty
            // value and so leaves m_carInfo null.
            String strCarInfo = arg.getString(BUNDLE_KEY_CAR_INFO, "");
            if (!TextUtils.isEmpty(strCarInfo)) {
                m_carInfo = new CarInfo(strCarInfo);
            }
        }

        View vContainer = inflater.inflate(R.layout.fragment_eparking_owe_detail, container, false);

        initNavBar(vContainer);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.eparking_owe_detail_title));
        initLayout(vContainer);
        return vContainer;
    }

    private void initLayout(View vContainer) {
        // Inflated without a parent because ListView.addHeaderView takes ownership of the header
        // and scrolls it with the records.
        View headerView = View.inflate(getActivity(), R.layout.view_owe_detail_header, null);

        m_adapter = new OweDetailAdapter();
        ListView lvDetail = (ListView) vContainer.findViewById(R.id.lvDetail);
        // ListView wraps the adapter when a header exists, so the adapter's position 0 is the
        // first record, not the header.
        lvDetail.addHeaderView(headerView);
        lvDetail.setAdapter(m_adapter);

        TextView tvCarNo = (TextView) headerView.findViewById(R.id.tvCarNo);
        TextView tvOweAmountHeader = (TextView) headerView.findViewById(R.id.tvOweAmtHeader);
        tvCarNo.setText(m_carInfo.getCarNo());
        tvOweAmountHeader.setText(getString(R.string.eparking_owe_detail_amount_header));
        m_tvAmount = (TextView) headerView.findViewById(R.id.tvOweAmount);

        RelativeLayout rlInfo = (RelativeLayout) headerView.findViewById(R.id.rlInfo);
        // The info block in the shared header layout is not used on this screen.
        rlInfo.setVisibility(View.GONE);

        Button btnPay = (Button) vContainer.findViewById(R.id.btnPay);
        // Clicks go to this fragment's onClick, which handles only btnPay.
        btnPay.setOnClickListener(this);
    }

    @Override
    public void onActive() {
        super.onActive();
        // The query runs on every activation, so returning to the page reloads the charges.
        queryOweDetail();
        // The same page-view name is logged here and when the fragment is unhidden in
        // onHiddenChanged.
        FAUtil.logPageView("\u8def\u5916\u505c\u8eca\u6b20\u8cbb\u660e\u7d30");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            FAUtil.logPageView("\u8def\u5916\u505c\u8eca\u6b20\u8cbb\u660e\u7d30");
        }
    }

    /**
     * Picks the credentials for the query. A logged-in user with a linked car sends the user's
     * smart token and account ID; otherwise the car's own request token is sent with an empty
     * account ID.
     */
    private void queryOweDetail() {
        String accountID = "";
        String reqToken;
        if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
            reqToken = LoginManager.getInstance().getUserSmartToken();
            accountID = LoginManager.getInstance().getUserAccountID();
        } else {
            reqToken = m_carInfo.getReqToken();
        }
        // onDataRecovery handles replies whose command is WS_CMD_QUERY_EPARKING_OWE_DETAIL.
        reqQueryEParkingOweDetail(
                reqToken,
                accountID,
                m_carInfo.getCarNo(),
                m_carInfo.getIDNo());
    }

    @Override
    protected boolean onDataRecovery(RecoveryData rData) {
        // When the base class rejects the data, that false result is passed on and nothing below
        // runs.
        if (!super.onDataRecovery(rData)) {
            return false;
        }
        // Exact case-insensitive match on the command; the car-list page matches its command by
        // prefix instead.
        if (rData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_EPARKING_OWE_DETAIL") == 0) {
            String strRtCode = rData.m_jsonData.optString("RtCode");
            String strRtMsg = rData.m_jsonData.optString("RtMsg");
            // 8999 shows the connection-timeout dialog and every other non-0000 code shows RtMsg.
            // A missing RtCode comes back from optString as "", so it takes the RtMsg branch.
            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            } else {
                JSONObject jcontent = rData.m_jsonData.optJSONObject("Content");
                // A success reply without Content changes nothing on screen.
                if (jcontent != null) {
                    m_oweDetail = new EParkingOweDetail(jcontent);
                    // Concatenating "" turns the numeric amount into text for setText.
                    m_tvAmount.setText(m_oweDetail.getOweAmount() + "");
                    // Makes the list call getCount again, which now reads the record count from
                    // m_oweDetail.
                    m_adapter.notifyDataSetChanged();
                }
            }
        }
        // Returns true for any command once the base class has accepted the data, including
        // commands this page ignores.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Ids other than btnPay fall through to BaseFragment.onClick.
        switch (view.getId()) {
            case R.id.btnPay:
                // The dialog's call-service and cancel choices are handled by payCallServiceClick
                // and payCancelClick below.
                AlertDialogUtil.showAlertDialog(
                        getActivity(),
                        getString(R.string.eparking_owe_detail_pay_msg),
                        payCallServiceClick,
                        getString(R.string.eparking_owe_detail_pay_call_service),
                        payCancelClick,
                        getString(R.string.eparking_owe_detail_pay_cancel));
                FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_OWE_DETAIL_PAY);
                return;
            default:
                break;
        }
        super.onClick(view);
    }

    protected DialogInterface.OnClickListener payCancelClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_OWE_DETAIL_CANCEL);
        }
    };

    /**
     * ACTION_DIAL only opens the dialer with the contact number filled in, so the user still has
     * to place the call.
     */
    protected DialogInterface.OnClickListener payCallServiceClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_us_phone)));
            startActivity(intent);
            FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_OWE_DETAIL_CALL_SERVICE);
        }
    };

    /**
     * Reformats a timestamp string to year/month/day with slashes. If CalendarUtil cannot parse
     * the input, the original string is returned unchanged, and an empty input stays empty.
     */
    private String formatDateYMD(String inDate) {
        String strRet = inDate;
        Calendar calDate = CalendarUtil.stringToCalendar(inDate, CalendarUtil.DATE_TYPE_TIMESTAMP);
        if (calDate != null) {
            strRet = CalendarUtil.calendarToString(calDate, CalendarUtil.DATE_TYPE_YMD_SLASH);
        }
        return strRet;
    }

    /**
     * getCount returns 0 until m_oweDetail exists, so getView never runs before data arrives.
     */
    private class OweDetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (m_oweDetail == null) {
                return 0;
            } else {
                return m_oweDetail.getRecordSize();
            }
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position only, and the record is fetched straight from
            // m_oweDetail in getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when no recycled view is available; otherwise the cached
            // ViewHolder is reused.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.listview_cell_eparking_owe_detail, null);
                holder = new ViewHolder();
                holder.m_tvOweTitle = (TextView) convertView.findViewById(R.id.tvOweTitle);
                holder.m_ivOweSep = (ImageView) convertView.findViewById(R.id.ivOweTitleSep);
                holder.m_tvArriveTime = (TextView) convertView.findViewById(R.id.tvArriveTime);
                holder.m_tvDepartTime = (TextView) convertView.findViewById(R.id.tvDepartTime);
                holder.m_tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // m_oweDetail is non-null here, because rows exist only after onDataRecovery has set
            // it.
            EParkingOweDetailRecord oweDetail = m_oweDetail.getRecordByIndex(position);

            String sArriveTime = formatDateYMD(oweDetail.getArriveTime());
            String sDepartTime = formatDateYMD(oweDetail.getDepartTime());

            // A time that is empty after formatting stays blank instead of being placed into the
            // labelled resource format.
            if (!TextUtils.isEmpty(sArriveTime)) {
                sArriveTime = String.format(Locale.getDefault(), getString(R.string.eparking_owe_detail_arrive_time), sArriveTime);
            }

            if (!TextUtils.isEmpty(sDepartTime)) {
                sDepartTime = String.format(Locale.getDefault(), getString(R.string.eparking_owe_detail_depart_time), sDepartTime);
            }

            // The section title and separator appear only on the first record, so they show once
            // above the list.
            holder.m_tvOweTitle.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
            holder.m_ivOweSep.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
            holder.m_tvDepartTime.setText(TextUtils.isEmpty(sDepartTime) ? "" : sDepartTime);
            holder.m_tvArriveTime.setText(TextUtils.isEmpty(sArriveTime) ? "" : sArriveTime);
            // Concatenating "" turns the price into display text.
            holder.m_tvAmount.setText(oweDetail.getPrice() + "");

            return convertView;
        }
    }

    /**
     * Caches the cell's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView m_tvOweTitle = null;
        ImageView m_ivOweSep = null;
        TextView m_tvArriveTime = null;
        TextView m_tvDepartTime = null;
        TextView m_tvAmount = null;
    }
}
