/*
 * Shows one car's electronic parking fee records for a chosen month, split into two tabs: records
 * whose ServiceCode is "R" go to the rental tab and all others to the temporary tab. The car
 * arrives as a serialized string in the fragment arguments. onActive selects the temporary tab,
 * shows the selected month and issues two requests, one for the month's debit list and one for the
 * owed amount. Replies come back through onDataRecovery, which splits the list with procData or
 * stores the owe detail, then refreshes the list, the no-data label and the owe notice. The nav
 * bar month picker changes m_iDateSelIdx and re-sends only the debit request.
 */
package com.weltero.etc.ui.eparking;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.EParkingOweDetail;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.ItemSelectDlg;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.login.LoginFragment;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EParkingRecListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, ItemSelectDlg.ItemSelectDlgCallback {

    /**
     * Tab indexes compared against m_iTabIdx; the adapter, the owe notice, the no-data label and
     * item clicks all branch on them.
     */
    private static final int TAB_TEMP = 0;
    private static final int TAB_RENTAL = 1;
    private Button m_btnTemp = null;
    private Button m_btnRental = null;
    private TextView m_tvNote = null;
    private TextView m_tvDate = null;
    private TextView m_tvOweNotice = null;
    private TextView m_tvNoData = null;

    private RecordListAdapter m_adapter = null;
    /**
     * Starts at -1 so the first setTabIndex(TAB_TEMP) is not skipped by its same-tab check; while
     * it is -1 the adapter reports zero rows.
     */
    private int m_iTabIdx = -1;

    private CarInfo m_carInfo = null;
    /**
     * Both lists are filled by procData from one reply and cleared on every successful reply, so
     * together they hold a single month's records.
     */
    private ArrayList<JSONObject> m_alTemp = new ArrayList<>();
    private ArrayList<JSONObject> m_alRental = new ArrayList<>();

    /**
     * Index into m_alQueryDate, from 0 for the current month to 12 for the same month one year
     * earlier.
     */
    private int m_iDateSelIdx = 0;
    /**
     * Built once from the clock when the fragment object is created, before any view exists.
     */
    private ArrayList<DateObj> m_alQueryDate = initQueryDate();

    public static final String BUNDLE_KEY_CAR_INFO = "BUNDLE_KEY_CAR_INFO";

    /**
     * Stays false until a successful debit reply carries a ParkingList, so the no-data label is
     * not shown before any data has arrived.
     */
    private boolean m_bDataRequested = false;

    /**
     * Null until an owe reply succeeds; updateOweDetail treats null as nothing owed.
     */
    private EParkingOweDetail m_oweDetail = null;

    ///////////////////////////////////////////////////////////////////////////
    // override methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // no view is built when restored from a saved state
        if (null != savedInstanceState)
            return null;

        View root = inflater.inflate(R.layout.fragment_eparking_rec_list, container, false);

        // The rest of the fragment reads m_carInfo without null checks, so callers must pass a
        // non-empty string under BUNDLE_KEY_CAR_INFO.
        Bundle args = getArguments();
        if (null != args) {
            String carInfoStr = args.getString(BUNDLE_KEY_CAR_INFO, "");
            if (!TextUtils.isEmpty(carInfoStr))
                m_carInfo = new CarInfo(carInfoStr);
        }

        // Title is the list title and the car number joined by one space.
        String title = String.format(Locale.getDefault(), "%s %s",
                getString(R.string.eparking_rec_list_title),
                m_carInfo.getCarNo());

        initNavBar(root);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        // FUNC_ID_EPARKING_PICK_DATE is the one onProcRightFuncBtn maps to the month picker. Both places must
        // change together.
        setNavBarRightFunc1(FUNC_ID_EPARKING_PICK_DATE);
        setNavBarTitle(title);

        // Must run before any refresh, because it creates the adapter that updateData notifies.
        initLayout(root);

        return root;
    }

    private void initLayout(View root) {
        m_btnTemp = (Button) root.findViewById(R.id.btnTemp);
        // Clicks on both tab buttons and on the owe notice are handled in this fragment's onClick;
        // any other id is passed on to BaseFragment.
        m_btnTemp.setOnClickListener(this);

        m_btnRental = (Button) root.findViewById(R.id.btnRental);
        m_btnRental.setOnClickListener(this);

        m_tvNote = (TextView) root.findViewById(R.id.tvNote);
        m_tvDate = (TextView) root.findViewById(R.id.tvDate);

        m_tvNoData = (TextView) root.findViewById(R.id.tvNoData);

        m_tvOweNotice = (TextView) root.findViewById(R.id.tvOweNotice);
        m_tvOweNotice.setOnClickListener(this);

        // The adapter reads m_alTemp and m_alRental directly, so notifyDataSetChanged in
        // updateData is what makes new data visible.
        m_adapter = new RecordListAdapter();
        ((ListView) root.findViewById(R.id.lvRecord)).setAdapter(m_adapter);
        ((ListView) root.findViewById(R.id.lvRecord)).setOnItemClickListener(this);
    }

    /**
     * Returns 13 entries, the current month first and then each earlier month back to one year
     * before. Each entry pairs a year/month key that queryDebitDetail parses back with a display
     * label.
     */
    private ArrayList<DateObj> initQueryDate() {
        ArrayList<DateObj> alDate = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        for (int i=0; i<=12; i++) {
            String date = CalendarUtil.calendarToString(cal, CalendarUtil.DATE_TYPE_YM_SLASH);

            // The label is the plain Calendar.YEAR value, a slash and the month string.
            String chineseDate = String.format(
                    Locale.getDefault(), "%s/%s", cal.get(Calendar.YEAR),
                    CalendarUtil.calendarToString(cal, CalendarUtil.DATE_TYPE_M));

            alDate.add(new DateObj(date, chineseDate));
            // Calendar carries the step back across January into the previous year.
            cal.add(Calendar.MONTH, -1);
        }

        return alDate;
    }

    /**
     * The rental tab is shown only for a logged-in user whose car is linked; every other case
     * shows the temporary tab alone. queryDebitDetail and queryOweDetail use the same test to pick
     * their credentials.
     */
    private void setTabFunction() {
        if (!LoginManager.getInstance().isUserLogin() ||
                !m_carInfo.isLink()) {
            m_btnTemp.setVisibility(View.VISIBLE);
            m_btnRental.setVisibility(View.GONE);
        } else {
            m_btnTemp.setVisibility(View.VISIBLE);
            m_btnRental.setVisibility(View.VISIBLE);
        }
    }

    private class RecordListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (m_iTabIdx == TAB_TEMP) {
                return m_alTemp.size();
            } else if (m_iTabIdx == TAB_RENTAL) {
                return m_alRental.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the record; onItemClick reads the record from m_alTemp
            // itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, so the render methods set every text and visibility on each call
            // instead of relying on the inflated defaults.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.listview_cell_eparking_rec, null);

                holder = new ViewHolder();
                holder.m_ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                holder.m_ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);

                holder.m_tvInfo1 = (TextView) convertView.findViewById(R.id.tvInfo1);
                holder.m_tvInfo2 = (TextView) convertView.findViewById(R.id.tvInfo2);
                holder.m_tvInfo3 = (TextView) convertView.findViewById(R.id.tvInfo3);
                holder.m_tvInfo4 = (TextView) convertView.findViewById(R.id.tvInfo4);
                holder.m_tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
                holder.m_tvBankeeOwe = (TextView) convertView.findViewById(R.id.tvBankeeOwe);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Same tab test as getCount, so position always falls inside the list that was
            // counted.
            if (m_iTabIdx == TAB_TEMP) {
                renderTempData(holder, m_alTemp.get(position));
            } else if (m_iTabIdx == TAB_RENTAL) {
                renderRentalData(holder, m_alRental.get(position));
            }

            return convertView;
        }

        /**
         * ServiceCode "S" gets the street icon and the arrival date; "O" gets the lot icon and
         * "arrival - departure", falling back to the arrival alone or blank; any other code leaves
         * the first two lines blank.
         */
        private void renderTempData(ViewHolder holder, JSONObject record) {

            String sInfo1, sInfo2, sInfo3, sInfo4, sAmount;

            String serviceType = record.optString("ServiceCode");
            if (serviceType.compareToIgnoreCase("S") == 0) {
                sInfo1 = getString(R.string.eparking_rec_list_service_type_s);

                holder.m_ivIcon.setImageResource(R.drawable.icon_parkingstreet);

                // 停車日期
                String arriveTime = record.optString("ArriveTime");
                arriveTime = formatTimeYMD(arriveTime);
                sInfo2 = arriveTime;
            } else if (serviceType.compareToIgnoreCase("O") == 0) {
                sInfo1 = getString(R.string.eparking_rec_list_service_type_o);

                holder.m_ivIcon.setImageResource(R.drawable.icon_parking);

                // 停車日期
                String arriveTime = record.optString("ArriveTime");
                arriveTime = formatTimeYMD(arriveTime);

                String departTime = record.optString("DepartTime");
                departTime = formatTimeYMD(departTime);

                if (!TextUtils.isEmpty(arriveTime) &&
                    !TextUtils.isEmpty(departTime))
                    sInfo2 = String.format(Locale.getDefault(), "%s - %s",
                            arriveTime, departTime);
                else if (!TextUtils.isEmpty(arriveTime))
                    sInfo2 = arriveTime;
                else
                    sInfo2 = "";
            } else {
                sInfo1 = "";
                sInfo2 = "";
            }

            // 繳費代號
            sInfo3 = record.optString("TransactionSeq");

            // 金額
            String amount = record.optString("Price");
            // A numeric Price such as "120" shows as 120 followed by the currency unit; an empty,
            // non-numeric or negative value gives a negative result and the raw text is shown
            // unchanged.
            int iAmount = stringToInt(amount);
            if (iAmount >= 0) {
                sAmount = String.format(Locale.getDefault(), "%d%s", iAmount,
                        getString(R.string.dollar_unit));
            } else {
                sAmount = amount;
            }

            // 是否欠款
            boolean isBankeeOwe = record.optBoolean("IsBankeeOwe");
            // The fourth line is always blank for temporary rows, but it is still set so a
            // recycled rental row does not leave its bank id behind.
            sInfo4 = "";

            holder.m_tvInfo1.setText(sInfo1);
            holder.m_tvInfo2.setText(sInfo2);
            holder.m_tvInfo3.setText(sInfo3);
            holder.m_tvAmount.setText(sAmount);
            holder.m_tvInfo4.setText(sInfo4);
            // The owe badge follows IsBankeeOwe, and the arrow is shown because temporary rows
            // open a detail page when tapped.
            holder.m_tvBankeeOwe.setVisibility((isBankeeOwe? View.VISIBLE : View.GONE));
            holder.m_ivArrow.setVisibility(View.VISIBLE);
        }

        /**
         * Rental rows show Channel first, the estimated charge date inside the charge-date format
         * string and BillBankId on the fourth line; the badge and arrow are hidden because
         * onItemClick ignores taps on this tab.
         */
        private void renderRentalData(ViewHolder holder, JSONObject record) {
            String sInfo1, sInfo2, sInfo3, sInfo4, sAmount;

            // 停車費暫估日
            String estimateChargeDate = record.optString("EstimateChargeDate");
            estimateChargeDate = formatTimeYMD(estimateChargeDate);
            sInfo3 = String.format(Locale.getDefault(),
                    getString(R.string.eparking_rec_list_charge_date),
                    estimateChargeDate);

            holder.m_ivIcon.setImageResource(R.drawable.icon_parking);
            sInfo1 = record.optString("Channel");
            sInfo2 = "";

            // 繳費帳號
            sInfo4 = record.optString("BillBankId");

            // 金額
            String amount = record.optString("Price");
            int iAmount = stringToInt(amount);
            if (iAmount >= 0) {
                sAmount = String.format(Locale.getDefault(), "%d%s", iAmount,
                        getString(R.string.dollar_unit));
            } else {
                sAmount = amount;
            }

            holder.m_tvInfo1.setText(sInfo1);
            holder.m_tvInfo2.setText(sInfo2);
            holder.m_tvInfo3.setText(sInfo3);
            holder.m_tvAmount.setText(sAmount);
            holder.m_tvInfo4.setText(sInfo4);
            holder.m_tvBankeeOwe.setVisibility(View.GONE);
            holder.m_ivArrow.setVisibility(View.GONE);
        }

        /**
         * Parses a timestamp and returns the year, a slash and the month/day. An empty string is
         * returned as it is, and a string that does not parse is returned unchanged.
         */
        public String formatTimeYMD(String strTime) {
            if (!TextUtils.isEmpty(strTime)) {
                Calendar calTime = CalendarUtil.stringToCalendar(strTime, CalendarUtil.DATE_TYPE_TIMESTAMP);
                if (null != calTime) {
                    int iChineseYear = CalendarUtil.toChineseYear(calTime.get(Calendar.YEAR));
                    // A negative converted year yields an empty string, which renderTempData then
                    // treats as a missing date.
                    if (iChineseYear < 0)
                        return "";

                    strTime = String.format(Locale.getDefault(),"%s/%s", calTime.get(Calendar.YEAR),
                            CalendarUtil.calendarToString(calTime, CalendarUtil.DATE_TYPE_MD_SLASH));
                }
            }

            return strTime;
        }

        /**
         * -1 marks a failed parse; callers treat any negative result as "show the raw text".
         */
        private int stringToInt(String value) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Caches a cell's child views in the convertView tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView m_ivIcon = null;
        ImageView m_ivArrow = null;
        TextView m_tvInfo1 = null;
        TextView m_tvInfo2 = null;
        TextView m_tvInfo3 = null;
        TextView m_tvInfo4 = null;
        TextView m_tvAmount = null;
        TextView m_tvBankeeOwe = null;
    }

    /**
     * m_strDate is the key that queryDebitDetail parses; m_strChineseDate is the label shown in
     * tvDate and in the picker.
     */
    class DateObj {
        private String m_strDate = "";
        private String m_strChineseDate = "";

        public DateObj(String strDate, String strChineseDate) {
            m_strDate = strDate;
            m_strChineseDate = strChineseDate;
        }
    }

    /**
     * Returns early when the tab is unchanged. Otherwise it restyles both buttons, shows the note
     * only on the rental tab and logs analytics. m_iTabIdx is assigned before updateOweDetail and
     * updateData because both read it.
     */
    private void setTabIndex(int iTabIdx) {
        if (m_iTabIdx == iTabIdx)
            return;

        m_iTabIdx = iTabIdx;

        if (m_iTabIdx == TAB_TEMP) {
            m_btnTemp.setTextColor(getResources().getColor(R.color.tab_home_enable_text_color));
            m_btnTemp.setBackgroundColor(getResources().getColor(R.color.tab_home_enable_btn));
            m_btnRental.setTextColor(getResources().getColor(R.color.tab_disable_text_color));
            m_btnRental.setBackgroundColor(getResources().getColor(R.color.tab_disable_btn));

            m_tvNote.setVisibility(View.GONE);

            FAUtil.logPageView("\u505c\u8eca\u8cbb\u7d00\u9304_\u81e8\u505c");
            FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_REC_TEMP_TAB);
        } else if (m_iTabIdx == TAB_RENTAL) {
            m_btnTemp.setTextColor(getResources().getColor(R.color.tab_disable_text_color));
            m_btnTemp.setBackgroundColor(getResources().getColor(R.color.tab_disable_btn));
            m_btnRental.setTextColor(getResources().getColor(R.color.tab_home_enable_text_color));
            m_btnRental.setBackgroundColor(getResources().getColor(R.color.tab_home_enable_btn));

            m_tvNote.setVisibility(View.VISIBLE);

            FAUtil.logPageView("\u505c\u8eca\u8cbb\u7d00\u9304_\u6708\u79df");
            FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_REC_RENTAL_TAB);
        }

        updateOweDetail();
        updateData();
    }

    private void setSelectedDate() {
        m_tvDate.setText(m_alQueryDate.get(m_iDateSelIdx).m_strChineseDate);
    }

    /**
     * Runs on each activation, so returning to this page resets to the temporary tab and re-issues
     * both requests.
     */
    @Override
    public void onActive() {
        super.onActive();

        FAUtil.logPageView("\u505c\u8eca\u8cbb\u7d00\u9304_\u7d00\u9304\u5217\u8868");

        setTabFunction();
        setTabIndex(TAB_TEMP);
        setSelectedDate();
        queryDebitDetail();
        queryOweDetail();
    }

    /**
     * Calendar.MONTH is zero-based, so adding 1 sends months as 1 to 12.
     */
    private void queryDebitDetail() {
        Calendar cal = CalendarUtil.stringToCalendar(m_alQueryDate.get(m_iDateSelIdx).m_strDate, CalendarUtil.DATE_TYPE_YM_SLASH);

        String smartToken = "";
        String accountId = "";
        // A guest or an unlinked car sends the car's own request token with an empty account id; a
        // logged-in user with a linked car sends the user's token and account id.
        if (!LoginManager.getInstance().isUserLogin() ||
            !m_carInfo.isLink()) {
            smartToken = m_carInfo.getReqToken();
        } else {
            smartToken = LoginManager.getInstance().getUserSmartToken();
            accountId = LoginManager.getInstance().getUserAccountID();
        }

        reqQueryEParkingDebitDetail(smartToken, accountId,
                m_carInfo.getCarNo(),
                m_carInfo.getIDNo(),
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1);
    }

    /**
     * No month is sent, and onSelItem does not call this, so the owe notice does not change when
     * another month is picked.
     */
    private void queryOweDetail() {
        String smartToken = "";
        String accountId = "";
        if (!LoginManager.getInstance().isUserLogin() ||
            !m_carInfo.isLink()) {
            smartToken = m_carInfo.getReqToken();
        } else {
            smartToken = LoginManager.getInstance().getUserSmartToken();
            accountId = LoginManager.getInstance().getUserAccountID();
        }

        reqQueryEParkingOweDetail(smartToken, accountId,
                m_carInfo.getCarNo(),
                m_carInfo.getIDNo());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnTemp) {
            setTabIndex(TAB_TEMP);
        } else if (id == R.id.btnRental) {
            setTabIndex(TAB_RENTAL);
        } else if (id == R.id.tvOweNotice) {
            // getActivity returns null once the fragment is detached, so nothing is opened then.
            HomeActivity mainActivity = (HomeActivity) getActivity();
            if (mainActivity == null)
                return;

            FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_REC_OWE_NOTICE);

            Bundle data = new Bundle();
            data.putString(BUNDLE_KEY_CAR_INFO,
                    m_carInfo.toString());

            mainActivity.showFragment(EParkingOweDetailFragment.instantiate(
                    mainActivity, EParkingOweDetailFragment.class.getName(), data));
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected boolean onDataRecovery(RecoveryData data) {
        // When the base class does not accept the reply, false is returned and neither command is
        // handled here.
        if (!super.onDataRecovery(data)) {
            return false;
        }

        if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_EPARKING_DEBIT_DETAIL") == 0) {
            String rtCode = data.m_jsonData.optString("RtCode");
            String rtMsg = data.m_jsonData.optString("RtMsg");
            // "8999" opens the timeout dialog and any other code except "0000" shows RtMsg; only
            // "0000" touches the stored data.
            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            } else if (rtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(rtMsg);
            } else {
                JSONObject content = data.m_jsonData.optJSONObject("Content");
                if (null != content) {
                    JSONArray alData = content.optJSONArray("ParkingList");
                    if (null != alData) {
                        m_bDataRequested = true;
                        procData(alData);
                    }
                }
            }

            // Runs whatever the result code, so after an error the list redraws with the records
            // it already held.
            updateData();
        } else if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_EPARKING_OWE_DETAIL") == 0) {
            String rtCode = data.m_jsonData.optString("RtCode");
            String rtMsg = data.m_jsonData.optString("RtMsg");
            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            } else if (rtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(rtMsg);
            } else {
                JSONObject content = data.m_jsonData.optJSONObject("Content");
                if (null != content) {
                    m_oweDetail = new EParkingOweDetail(content);
                    updateOweDetail();
                }
            }
        }

        return true;
    }

    /**
     * Both lists are cleared first, so a reply replaces the earlier month rather than adding to
     * it. "R" goes to rental; every other code, including "S", "O" or an empty code, goes to
     * temporary.
     */
    private void procData(JSONArray alData) {
        m_alRental.clear();
        m_alTemp.clear();

        for (int i = 0; i < alData.length(); i++) {
            JSONObject record = alData.optJSONObject(i);
            String serviceType = record.optString("ServiceCode");
            if (serviceType.compareToIgnoreCase("R") == 0)
                m_alRental.add(record);
            else
                m_alTemp.add(record);
        }
    }

    /**
     * Before the first successful reply the no-data label is left as it is; afterwards it shows
     * exactly when the current tab's list is empty.
     */
    private void updateData() {
        if (m_bDataRequested) {
            if (m_iTabIdx == TAB_TEMP && 0 == m_alTemp.size())
                m_tvNoData.setVisibility(View.VISIBLE);
            else if (m_iTabIdx == TAB_RENTAL && 0 == m_alRental.size())
                m_tvNoData.setVisibility(View.VISIBLE);
            else
                m_tvNoData.setVisibility(View.GONE);
        }

        m_adapter.notifyDataSetChanged();
    }

    private void updateOweDetail() {
        // Hidden first, then shown only when the owed amount is above zero and the temporary tab
        // is active; an amount of 0 or a switch to rental leaves it hidden.
        m_tvOweNotice.setVisibility(View.GONE);
        if (null != m_oweDetail &&
            m_oweDetail.getOweAmount() > 0 &&
            m_iTabIdx == TAB_TEMP) {
            m_tvOweNotice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            FAUtil.logPageView("\u505c\u8eca\u8cbb\u7d00\u9304_\u7d00\u9304\u5217\u8868");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rental taps do nothing. A guest gets an alert offering login or cancel, and a logged-in
        // user with an unlinked car gets the alert with no login option; only a logged-in user
        // with a linked car goes on to the detail page.
        if (m_iTabIdx == TAB_RENTAL)
            return;
        else {
            if (!LoginManager.getInstance().isUserLogin()) {
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.eparking_rec_list_alert1), toLoginClick,
                        getString(R.string.login_login_submit), defaultClick, getString(R.string.dialog_cancel));
                return;
            } else if (!m_carInfo.isLink()) {
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.eparking_rec_list_alert1));
                return;
            }
        }

        // The position indexes m_alTemp because only the temporary tab gets this far.
        JSONObject record = m_alTemp.get(position);
        if (null != record) {
            Bundle data = new Bundle();
            // The detail page receives the record as JSON text together with the car number.
            data.putString("BUNDLE_KEY_DATA",
                    record.toString());
            data.putString("BUNDLE_KEY_CAR_NO",
                    m_carInfo.getCarNo());

            HomeActivity mainActivity = (HomeActivity) getActivity();
            if (mainActivity == null)
                return;

            mainActivity.showFragment(EParkingRecDetailFragment.instantiate(
                    mainActivity, EParkingRecDetailFragment.class.getName(), data));
        }
    }

    /**
     * Dismisses the alert, then replaces the back stack root with the login page; nothing happens
     * if the fragment is already detached.
     */
    protected DialogInterface.OnClickListener toLoginClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog,
                            int which) {
            dialog.dismiss();

            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity == null)
                return;

            homeActivity.showFragmentAsRoot(LoginFragment.class.getName());
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // override methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onProcRightFuncBtn(int iFuncId) {
        // The nav bar's right button is set to FUNC_ID_EPARKING_PICK_DATE in onCreateView, and
        // other ids are ignored here.
        if (iFuncId == FUNC_ID_EPARKING_PICK_DATE)
            showSelQueryDateDlg();
    }

    private void showSelQueryDateDlg() {
        // Labels are copied in m_alQueryDate order, so the index the dialog returns maps straight
        // back to the same DateObj.
        ArrayList<String> alDate = new ArrayList<>();
        for (int i=0; i<m_alQueryDate.size(); i++) {
            alDate.add(m_alQueryDate.get(i).m_strChineseDate);
        }

        ItemSelectDlg dlg = new ItemSelectDlg(getActivity(), R.style.itemSelectDlg,
                this, alDate, m_iDateSelIdx);
        dlg.show();
    }

    @Override
    public void onSelItem(int iItemIdx, String strData) {
        // Only the debit list is re-queried; the tab, the owe notice and the previous records stay
        // until the reply arrives.
        m_iDateSelIdx = iItemIdx;
        setSelectedDate();
        queryDebitDetail();
    }

    @Override
    public void onUserTouchedItemSelectDlg() {

    }

    @Override
    public void onCancelItemSelect() {

    }
}
