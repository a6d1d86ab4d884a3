/*
 * Shows one car's toll-related records in an expandable list, under four main tabs plus two
 * sub-tabs that appear only under the rating tab. Records other than balance are paged a month at
 * a time over the last MONTH_INTERVAL months; balance records come back as one list. A tab click,
 * or a tap on the footer's "more" text, goes through getCurrTabData, which issues a request
 * through the base fragment's req* methods. Each reply comes back through onDataRecovery, keyed by
 * its command name, is stored in CarDetailInfo and re-renders the list. The car must be set
 * through newInstance or setCarInfo before onCreateView, and onActive rebuilds the cached data and
 * picks the starting tab.
 */
package com.weltero.etc.ui.cardetail;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.BalanceRecord;
import com.weltero.etc.datatype.BalanceRecordList;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.PaymentData;
import com.weltero.etc.datatype.PaymentDataList;
import com.weltero.etc.datatype.RatingData;
import com.weltero.etc.datatype.RatingDataList;
import com.weltero.etc.datatype.RatingDetail;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.datatype.RefillData;
import com.weltero.etc.datatype.RefillDataList;
import com.weltero.etc.datatype.RoadDetail;
import com.weltero.etc.datatype.RoadDetailList;
import com.weltero.etc.datatype.RoadServiceData;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.ui.balancedetail.BalanceDetailFragment;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.StatusView;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.creditcard.CreditCardRefillHomeFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.owedetail.OweDetailFragment;
import com.weltero.etc.ui.parkingroad.ParkingRoadDetailFragment;
import com.weltero.etc.ui.parkingroad.ParkingRoadRecordFragment;
import com.weltero.etc.ui.paymentdetail.PaymentDetailFragment;
import com.weltero.etc.ui.ratingdetail.RatingDetailFragment;
import com.weltero.etc.ui.refilldetail.RefillDetailFragment;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every tab, button and footer view. The fields m_iSelTabIdx
 * and m_iSelTab2Idx are shared state: the adapter, the query methods and the reply handlers all
 * branch on them. A reply is stored only if the tab it belongs to is still selected.
 */
public class CarDetailFragment extends BaseFragment {

    /**
     * Main tab indices; these values are also the case labels used by every switch on
     * m_iSelTabIdx. TAB_INDEX_NONE marks "nothing selected", and is also passed to
     * onSelectTab2Index when a non-rating tab hides the sub-tab row.
     */
    public static final int TAB_INDEX_NONE      = -1;
    public static final int TAB_INDEX_RATING    = 0;
    public static final int TAB_INDEX_BALANCE   = 1;
    public static final int TAB_INDEX_REFILL    = 2;
    public static final int TAB_INDEX_PAYMENT   = 3;

    /**
     * Sub-tab indices. They are only acted on while m_iSelTabIdx is TAB_INDEX_RATING; on the other
     * tabs m_iSelTab2Idx holds TAB_INDEX_NONE.
     */
    public static final int TAB2_INDEX_HIGHWAY  = 0;
    public static final int TAB2_INDEX_STREET   = 1;

    /**
     * Number of month slots built by CarDetailInfo.initDate. It is also the exact count that each
     * hasAll*Data method must reach before the footer switches to "no more".
     */
    private static final int MONTH_INTERVAL     = 12;

    /**
     * Main tab views, filled in by initLayout. Their enabled flag controls visibility, and
     * setSelected and showDivider ignore a tab that is not enabled.
     */
    private TabComp             m_tabRating     = null;
    private TabComp             m_tabBalance    = null;
    private TabComp             m_tabRefill     = null;
    private TabComp             m_tabPayment    = null;
    private Tab2Comp            m_tabHighway    = null;
    private Tab2Comp            m_tabStreet     = null;
    /**
     * Holds the pay, refill and apply buttons. Which of them appears is decided only by
     * updateBtnGroup.
     */
    private ButtonGroup         m_btnGroup      = null;

    /**
     * Header and footer are inflated once in initHeaderFooter and then attached to or detached
     * from m_elvContent as the tab changes. m_tvInfo is the header's only text, and the footer
     * switches between m_tvMoreData and m_tvNoMoreData.
     */
    private View                m_vHeaderView   = null;
    private View                m_vFooterView   = null;
    private TextView            m_tvInfo        = null;
    private TextView            m_tvMoreData    = null;
    private TextView            m_tvNoMoreData  = null;
    private ExpandableListView  m_elvContent    = null;
    private ContentListViewAdapter  m_adapter   = null;

    /**
     * Current selection. onSelectTabIndex returns early when asked for the tab that is already
     * current, which is why onActive resets this field to TAB_INDEX_NONE first.
     */
    private int                 m_iSelTabIdx    = TAB_INDEX_NONE;
    private int                 m_iSelTab2Idx   = TAB_INDEX_NONE;

    /**
     * Starting tab and sub-tab requested by the caller. onActive uses them for the first selection
     * and then resets both to TAB_INDEX_NONE, so a later activation falls back to the rating tab
     * and highway sub-tab.
     */
    private int                 m_iInitTabIdx   = TAB_INDEX_NONE;
    private int                 m_iInitTab2Idx  = TAB_INDEX_NONE;

    /**
     * Must be non-null by onCreateView, because getTitle and the log call there dereference it.
     * Every query builds its request from this car.
     */
    private CarInfo             m_carInfo       = null;
    /**
     * Per-month cache for the current activation. initData replaces it on every onActive, so
     * earlier loaded months are dropped.
     */
    private CarDetailInfo       m_carDetailInfo = null;
    /**
     * The rating row last tapped, kept so the WS_CMD_QUERY_RATING_DETAIL reply can pass it to
     * RatingDetailFragment together with the fetched detail.
     */
    private RatingData          m_ratingDataSel = null;
    /**
     * Stays null until the WS_CMD_QUERY_EPARKING_ROAD_SERVICE reply arrives. Its status then
     * decides whether street records are queried, what the header says, whether the footer shows
     * and which apply action is offered.
     */
    private RoadServiceData     m_roadServiceData = null;

    /**
     * Factory that only stores its arguments; the tab indices take effect at the next onActive.
     */
    public static CarDetailFragment newInstance(CarInfo carInfo, int iInitTabIdx, int iInitTab2Idx) {

        CarDetailFragment carDetailFragment = new CarDetailFragment();
        carDetailFragment.setCarInfo(carInfo, iInitTabIdx, iInitTab2Idx);
        return carDetailFragment;
    }

    /**
     * Stores the car and the starting tabs without touching views, so it is safe to call before
     * the view exists. Pass TAB_INDEX_NONE to start on rating/highway.
     */
    public void setCarInfo(CarInfo carInfo, int iInitTabIdx, int iInitTab2Idx) {

        m_carInfo = carInfo;
        m_iInitTabIdx = iInitTabIdx;
        m_iInitTab2Idx = iInitTab2Idx;
    }

    /**
     * Builds the view hierarchy and components, but loads no data; loading starts in onActive. The
     * nav bar is set up before the title is written.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        if (null != savedInstanceState) {
            return null;
        }

        View vRet = inflater.inflate(R.layout.fragment_car_detail, container, false);
        initNavBar(vRet);

        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);

        String strTitle = getTitle();
        setNavBarTitle(strTitle);

        // initLayout creates the tab components and the adapter that onActive and onSelectTabIndex
        // use later, so both setup calls must run before the fragment becomes active.
        initLayout(vRet);
        initHeaderFooter();

        LogUtil.log("carinfo = " + m_carInfo.getDisplayIdentity());

        return vRet;
    }

    /**
     * Joins the localized title text and the car number with one space, using the "%s %s" pattern.
     */
    private String getTitle() {

        String strFormat = getString(R.string.car_detail_title);
        String strTitle = String.format(Locale.getDefault(), "%s %s", strFormat, m_carInfo.getCarNo());
        return strTitle;
    }

    /**
     * Binds each tab, sub-tab and button wrapper to its layout views and routes all of their
     * clicks to this fragment's onClick. Any new clickable view needs its id handled there.
     */
    private void initLayout(View view) {

        m_tabRating = new TabComp();
        m_tabRating.m_rlRoot = view.findViewById(R.id.rlRating);
        m_tabRating.m_rlRoot.setOnClickListener(this);
        m_tabRating.m_tvName = view.findViewById(R.id.tvRating);
        m_tabRating.m_ivDivider = view.findViewById(R.id.ivRating);

        m_tabBalance = new TabComp();
        m_tabBalance.m_rlRoot = view.findViewById(R.id.rlBalance);
        m_tabBalance.m_rlRoot.setOnClickListener(this);
        m_tabBalance.m_tvName = view.findViewById(R.id.tvBalance);
        m_tabBalance.m_ivDivider = view.findViewById(R.id.ivBalance);

        m_tabRefill = new TabComp();
        m_tabRefill.m_rlRoot = view.findViewById(R.id.rlRefill);
        m_tabRefill.m_rlRoot.setOnClickListener(this);
        m_tabRefill.m_tvName = view.findViewById(R.id.tvRefill);
        m_tabRefill.m_ivDivider = view.findViewById(R.id.ivRefill);

        m_tabPayment = new TabComp();
        m_tabPayment.m_rlRoot = view.findViewById(R.id.rlPayment);
        m_tabPayment.m_rlRoot.setOnClickListener(this);
        m_tabPayment.m_tvName = view.findViewById(R.id.tvPayment);
        m_tabPayment.m_ivDivider = view.findViewById(R.id.ivPayment);

        m_tabHighway = new Tab2Comp();
        m_tabHighway.m_rlRoot = view.findViewById(R.id.rlHighway);
        m_tabHighway.m_rlRoot.setOnClickListener(this);
        m_tabHighway.m_tvName = view.findViewById(R.id.tvHighway);
        m_tabHighway.m_ivIcon = view.findViewById(R.id.ivHighway);

        m_tabStreet = new Tab2Comp();
        m_tabStreet.m_rlRoot = view.findViewById(R.id.rlStreet);
        m_tabStreet.m_rlRoot.setOnClickListener(this);
        m_tabStreet.m_tvName = view.findViewById(R.id.tvStreet);
        m_tabStreet.m_ivIcon = view.findViewById(R.id.ivStreet);

        m_btnGroup = new ButtonGroup();
        m_btnGroup.m_llBtn = view.findViewById(R.id.llBtn);
        m_btnGroup.m_btnPay = view.findViewById(R.id.btnPay);
        m_btnGroup.m_btnPay.setOnClickListener(this);
        m_btnGroup.m_btnRefill = view.findViewById(R.id.btnRefill);
        m_btnGroup.m_btnRefill.setOnClickListener(this);
        m_btnGroup.m_btnApply = view.findViewById(R.id.btnApply);
        m_btnGroup.m_btnApply.setOnClickListener(this);
        // The button bar starts hidden; it appears only when updateBtnGroup decides the current
        // tab needs it.
        m_btnGroup.showGroup(false);

        // The adapter gets the application context for inflating rows. It takes its data from this
        // fragment's fields, not from its own copy.
        m_adapter = new ContentListViewAdapter(getApplicationContext(), this);
        m_elvContent = view.findViewById(R.id.elvContent);
        m_elvContent.setAdapter(m_adapter);

        // groups stay expanded; clicks on them are consumed
        m_elvContent.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return true;
            }
        });
    }

    /**
     * Inflates header and footer with no parent, so neither is shown until add*View attaches it to
     * the list. Only the footer's "more" text is clickable.
     */
    private void initHeaderFooter() {

        m_vHeaderView = View.inflate(getApplicationContext(), R.layout.view_car_detail_header, null);
        m_tvInfo = m_vHeaderView.findViewById(R.id.tvInfo);

        m_vFooterView = View.inflate(getApplicationContext(), R.layout.view_car_detail_footer, null);
        m_tvNoMoreData = m_vFooterView.findViewById(R.id.tvNoMore);
        m_tvMoreData = m_vFooterView.findViewById(R.id.tvMore);
        m_tvMoreData.setOnClickListener(this);
    }

    /**
     * Removes before adding, so repeated calls leave exactly one copy of the header on the list.
     * ListView would otherwise add the same view twice.
     */
    public void addHeaderView() {

        removeHeaderView();
        m_elvContent.addHeaderView(m_vHeaderView);
    }

    public void removeHeaderView() {

        m_elvContent.removeHeaderView(m_vHeaderView);
    }

    /**
     * Re-attaches the footer in its "load more" form; tapping tvMore goes to onClick, which
     * enables the next month and queries it.
     */
    private void addMoreFooterView() {

        removeFooterview();
        m_elvContent.addFooterView(m_vFooterView);
        m_tvMoreData.setVisibility(View.VISIBLE);
        m_tvNoMoreData.setVisibility(View.GONE);
    }

    /**
     * Re-attaches the footer in its "no more" form and picks the text to show.
     */
    private void addNoMoreFooterView() {

        removeFooterview();
        m_elvContent.addFooterView(m_vFooterView);
        m_tvMoreData.setVisibility(View.GONE);
        m_tvNoMoreData.setVisibility(View.VISIBLE);

        // On the balance tab, a null or empty record list gets the "no data within a year" text. A
        // list with at least one record gets the generic "no more data" text, which the other tabs
        // always use.
        if (TAB_INDEX_BALANCE == m_iSelTabIdx) {
            String strMsg = getString(R.string.car_detail_no_data_within_a_year);
            BalanceRecordList balanceRecordList = m_carDetailInfo.getBalanceRecordList();

            if (null != balanceRecordList && balanceRecordList.getDataCount() > 0) {
                strMsg = getString(R.string.car_detail_no_more_data);
            }

            m_tvNoMoreData.setText(strMsg);
        } else {

            m_tvNoMoreData.setText(getString(R.string.car_detail_no_more_data));
        }
    }

    private void removeFooterview() {

        m_elvContent.removeFooterView(m_vFooterView);
    }

    /**
     * Runs on every activation. It resets the cache and the selection, then selects a tab, which
     * starts the first query.
     */
    @Override
    public void onActive() {
        super.onActive();

        // initData must come before onSelectTabIndex, because the query and render path reads
        // m_carDetailInfo. Clearing m_iSelTabIdx stops onSelectTabIndex from treating the previous
        // activation's tab as already selected and returning early.
        initData();
        m_iSelTabIdx = TAB_INDEX_NONE;

        // A non-negative starting index is used once. onSelectTabIndex reads m_iInitTab2Idx while
        // it runs, so both fields are reset only after the call.
        if (m_iInitTabIdx >= 0) {

            onSelectTabIndex(m_iInitTabIdx);
            m_iInitTabIdx = TAB_INDEX_NONE;
            m_iInitTab2Idx = TAB_INDEX_NONE;

        } else {
            onSelectTabIndex(TAB_INDEX_RATING);
        }

        FAUtil.logPageView("\u67e5\u770b\u7d00\u9304");
    }

    /**
     * Logs the same page view when the fragment becomes visible again, without reloading any data.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            FAUtil.logPageView("\u67e5\u770b\u7d00\u9304");
        }
    }

    /**
     * Dispatches on view id. Ids this fragment does not handle fall through to
     * BaseFragment.onClick, which covers the nav bar.
     */
    @Override
    public void onClick(View v) {

        int iID = v.getId();

        if (iID == R.id.rlRating) {

            onSelectTabIndex(TAB_INDEX_RATING);
            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_DETAIL_RATING_TAB);

        } else if (iID == R.id.rlBalance) {

            onSelectTabIndex(TAB_INDEX_BALANCE);
            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_DETAIL_BALANCE_TAB);

        } else if (iID == R.id.rlRefill) {

            onSelectTabIndex(TAB_INDEX_REFILL);
            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_DETAIL_REFILL_TAB);

        } else if (iID == R.id.rlPayment) {

            onSelectTabIndex(TAB_INDEX_PAYMENT);
            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_DETAIL_PAYMENT_TAB);

        } else if (iID == R.id.rlHighway) {

            onSelectTab2Index(TAB2_INDEX_HIGHWAY);

        } else if (iID == R.id.rlStreet) {

            onSelectTab2Index(TAB2_INDEX_STREET);

        } else if (iID == R.id.tvMore) {

            if (TAB_INDEX_RATING == m_iSelTabIdx) {

                FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_DETAIL_RATING_MORE);
            } else if (TAB_INDEX_BALANCE == m_iSelTabIdx) {

                FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_DETAIL_BALANCE_MORE);
            } else if (TAB_INDEX_REFILL == m_iSelTabIdx) {

                FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_DETAIL_REFILL_MORE);
            } else if (TAB_INDEX_PAYMENT == m_iSelTabIdx) {

                FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_DETAIL_PAYMENT_MORE);
            }

            // enableNextMonth must run first. It marks the next month slot as enabled, so the
            // getNext*ReqDate that getCurrTabData calls next returns that month and requests it.
            // The balance tab has no month step and just queries again.
            enableNextMonth();
            getCurrTabData();

        } else if (iID == R.id.btnPay) {

            // Opens the owe detail for this car as an ordinary pushed fragment. Nothing happens if
            // the fragment is no longer attached to an activity.
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (null != homeActivity) {

                OweDetailFragment oweDetailFragment = OweDetailFragment.newInstance(m_carInfo);
                homeActivity.showFragment(oweDetailFragment);

                FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_DETAIL_RATING_TO_PAY);
            }
        } else if (iID == R.id.btnRefill) {

            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (null != homeActivity) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_DETAIL_RATING_TO_REFILL);
                homeActivity.showFragment(CreditCardRefillHomeFragment.class.getName());
            }

        } else if (iID == R.id.btnApply) {

            // The apply action depends on the road service status. Statuses 0 and 3 open the
            // road-parking web page, status 2 opens the application record list, and status 1 or
            // any other value opens nothing. New screens are shown with showFragmentAsRoot.
            if (m_roadServiceData != null) {
                int iStatus = m_roadServiceData.getStatus();

                BaseFragment newFragment = null;
                switch (iStatus) {
                    case 0: // unapplied
                        newFragment = WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, RefDataManager.getInstance().getRoadParkingURL(), "", RefDataManager.getInstance().getRoadParkingWording(), null);
                        break;
                    case 2: // verifying
                        newFragment = ParkingRoadRecordFragment.newInstance();
                        break;
                    case 1: // verified
                        newFragment = null;
                        break;
                    case 3: // cancelled
                        newFragment = WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, RefDataManager.getInstance().getRoadParkingURL(), "", RefDataManager.getInstance().getRoadParkingWording(), null);
                        break;
                }

                if (newFragment != null) {

                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    if (null != homeActivity) {
                        homeActivity.showFragmentAsRoot(newFragment);
                    }
                }

            }

        } else {

            super.onClick(v);
        }
    }

    /**
     * Handles every reply for this screen. If the base class rejects the recovery data, it stops
     * with false; otherwise it returns true whether or not the reply was used. For each command,
     * RtCode "8999" shows the connection-timeout dialog with RtMsg, and any other code except
     * "0000" logs RtMsg and shows it in an alert. Only "0000" replies are processed.
     */
    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData) {

        if (!super.onDataRecovery(recoveryData)) {
            return false;
        }

        if (0 == recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_BALANCE_BY_CAR_NUMBER_AND_ID_NO")) {

            // optString returns an empty string for a missing key. A reply without RtCode
            // therefore fails the "0000" test and shows an alert with RtMsg, which may be empty.
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");

            if (0 == strRtCode.compareToIgnoreCase("8999")) {

                showConnTimeoutDlg(strRtMsg);

            } else if (0 != strRtCode.compareToIgnoreCase("0000")) {

                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);

            } else {
                JSONObject jsonObject = recoveryData.m_jsonData.optJSONObject("Content");
                // A balance reply is dropped if the user has since left the balance tab. Otherwise
                // the whole Content object replaces the stored BalanceRecordList, and the footer
                // and list are refreshed.
                if (null != jsonObject && TAB_INDEX_BALANCE == m_iSelTabIdx) {

                    m_carDetailInfo.setBalanceRecordList(jsonObject);

                    updateFooter();
                    expandList();
                    m_adapter.notifyDataSetChanged();
                }
            }

        } else if (0 == recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_RATING_BY_CAR_NUMBER_AND_ID_NO")) {

            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");

            if (0 == strRtCode.compareToIgnoreCase("8999")) {

                showConnTimeoutDlg(strRtMsg);

            } else if (0 != strRtCode.compareToIgnoreCase("0000")) {

                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);

            } else {
                JSONObject jsonObject = recoveryData.m_jsonData.optJSONObject("Content");
                // Stored only while rating/highway is still selected, so a reply that arrives
                // after the user switches sub-tab cannot fill the wrong month list.
                if (null != jsonObject && TAB_INDEX_RATING == m_iSelTabIdx && TAB2_INDEX_HIGHWAY == m_iSelTab2Idx) {

                    JSONArray jsonArray = jsonObject.optJSONArray("RatingInfoList");
                    if (null != jsonArray) {

                        // The month this reply belongs to is found again as the first enabled
                        // month still without data, which is the month queryRatingInfo asked for.
                        // If every enabled month already has data, the reply is ignored.
                        int iDate = m_carDetailInfo.getNextRatingReqDate();
                        if (iDate <= 0) {
                            return true;
                        }

                        RatingDataList ratingDataList = new RatingDataList(jsonArray.toString());
                        // For identity ID "T" or a car where isBillingUser is true, the list is
                        // passed through filterDataByStatusCode(0) before it is stored.
                        if (m_carInfo.getIdentityID().compareToIgnoreCase("T") == 0 || m_carInfo.isBillingUser() == true) {

                            ratingDataList.filterDataByStatusCode(0);
                        }

                        // Storing the list makes the month count as loaded, so the next request
                        // moves on to a later month, the group count grows by one, and
                        // hasAllRatingData may switch the footer.
                        m_carDetailInfo.setRatingDataByDate(iDate, ratingDataList);
                        updateFooter();
                        expandList();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }

        } else if (0 == recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_PAYMENT_BY_CAR_NUMBER_AND_ID_NO")) {

            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");

            if (0 == strRtCode.compareToIgnoreCase("8999")) {

                showConnTimeoutDlg(strRtMsg);

            } else if (0 != strRtCode.compareToIgnoreCase("0000")) {

                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);

            } else {
                JSONObject jsonObject = recoveryData.m_jsonData.optJSONObject("Content");
                // Same pattern as the rating reply: the reply must match the current tab, and the
                // month is the first enabled payment month without data.
                if (null != jsonObject && TAB_INDEX_PAYMENT == m_iSelTabIdx) {

                    JSONArray jsonArray = jsonObject.optJSONArray("PaymentRecordList");
                    if (null != jsonArray) {

                        int iDate = m_carDetailInfo.getNextPaymentReqDate();
                        if (iDate <= 0) {
                            return true;
                        }

                        m_carDetailInfo.setPaymentDataByDate(iDate, new PaymentDataList(jsonArray.toString()));
                        updateFooter();
                        expandList();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }

        } else if (0 == recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_BY_CAR_NUMBER_AND_ID_NO")) {

            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");

            if (0 == strRtCode.compareToIgnoreCase("8999")) {

                showConnTimeoutDlg(strRtMsg);

            } else if (0 != strRtCode.compareToIgnoreCase("0000")) {

                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);

            } else {
                JSONObject jsonObject = recoveryData.m_jsonData.optJSONObject("Content");
                // Refill replies come from the credit command, and their rows sit under
                // Content.DataList. They are stored in the first enabled refill month that still
                // has no data.
                if (null != jsonObject && TAB_INDEX_REFILL == m_iSelTabIdx) {

                    JSONArray jsonArray = jsonObject.optJSONArray("DataList");
                    if (null != jsonArray) {

                        int iDate = m_carDetailInfo.getNextRefillReqDate();
                        if (iDate <= 0) {
                            return true;
                        }

                        m_carDetailInfo.setRefillDataByDate(iDate, new RefillDataList(jsonArray.toString()));
                        updateFooter();
                        expandList();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }

        } else if (0 == recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_EPARKING_ROAD_DETAIL")) {

            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");

            if (0 == strRtCode.compareToIgnoreCase("8999")) {

                showConnTimeoutDlg(strRtMsg);

            } else if (0 != strRtCode.compareToIgnoreCase("0000")) {

                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);

            } else {
                JSONObject jsonObject = recoveryData.m_jsonData.optJSONObject("Content");
                // Street parking rows are kept only while rating/street is selected. They are
                // stored in the first enabled road-detail month without data.
                if (null != jsonObject && TAB_INDEX_RATING == m_iSelTabIdx && TAB2_INDEX_STREET == m_iSelTab2Idx) {

                    JSONArray jsonArray = jsonObject.optJSONArray("DataList");
                    if (null != jsonArray) {

                        int iDate = m_carDetailInfo.getNextRoadDetailReqDate();
                        if (iDate <= 0) {
                            return true;
                        }

                        m_carDetailInfo.setRoadDetailDataByDate(iDate, new RoadDetailList(jsonArray.toString()));
                        updateFooter();
                        expandList();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }

        } else if (0 == recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_EPARKING_ROAD_SERVICE")) {

            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");

            if (0 == strRtCode.compareToIgnoreCase("8999")) {

                showConnTimeoutDlg(strRtMsg);

            } else if (0 != strRtCode.compareToIgnoreCase("0000")) {

                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);

            } else {
                JSONObject jsonObject = recoveryData.m_jsonData.optJSONObject("Content");
                // Unlike the list replies, this one is stored whatever tab is selected. The
                // follow-up getCurrTabData sees a non-null service and, if its status is not 0,
                // requests the first street month; it also refreshes the header, footer and
                // buttons.
                if (null != jsonObject) {
                    m_roadServiceData = new RoadServiceData(jsonObject.toString());
                    getCurrTabData();
                }
            }

        } else if (0 == recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_PAYMENT_DETAIL")) {

            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");

            if (0 == strRtCode.compareToIgnoreCase("8999")) {

                showConnTimeoutDlg(strRtMsg);

            } else if (0 != strRtCode.compareToIgnoreCase("0000")) {

                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);

            } else {
                // A payment detail reply opens PaymentDetailFragment with the raw Content JSON,
                // the PaymentData carried in the recovery data's object, and the car.
                JSONObject jsonObject = recoveryData.m_jsonData.optJSONObject("Content");
                if (null != jsonObject) {

                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    if (null != homeActivity) {
                        // The cast assumes this command's recovery object is the PaymentData that
                        // renderPaymentCell handed to queryPaymentDetail.
                        PaymentData paymentData = (PaymentData) recoveryData.m_object;
                        PaymentDetailFragment paymentDetailFragment = PaymentDetailFragment.newInstance(jsonObject.toString(), paymentData, m_carInfo);
                        homeActivity.showFragment(paymentDetailFragment);
                    }

                    return true;
                }
            }

        } else if (0 == recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_RATING_DETAIL")) {

            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");

            if (0 == strRtCode.compareToIgnoreCase("8999")) {

                showConnTimeoutDlg(strRtMsg);

            } else if (0 != strRtCode.compareToIgnoreCase("0000")) {

                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);

            } else {
                JSONObject jsonObject = recoveryData.m_jsonData.optJSONObject("Content");
                if (null != jsonObject) {

                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    if (null != homeActivity) {

                        // Builds a RatingDetail from Content and pairs it with m_ratingDataSel,
                        // which renderRatingCell set just before issuing the query.
                        RatingDetail ratingDetail = new RatingDetail(jsonObject.toString());
                        RatingDetailFragment ratingDetailFragment = RatingDetailFragment.newInstance(m_ratingDataSel, ratingDetail, m_carInfo);
                        homeActivity.showFragment(ratingDetailFragment);
                    }

                    return true;
                }
            }
        }

        return true;
    }

    /**
     * Shows the list header only on the rating tab; every other tab detaches it.
     */
    private void updateHeader() {

        String strIdentityID = m_carInfo.getIdentityID();

        if (m_iSelTabIdx != TAB_INDEX_RATING) {
            removeHeaderView();
            return ;
        }

        if (m_iSelTab2Idx == TAB2_INDEX_HIGHWAY) {
            // On the highway sub-tab, the header appears only for identity ID "E" or "P". It shows
            // the car's discount percent and discount amount through the car_detail_discount_info
            // format, which takes two arguments in that order.
            if (strIdentityID.compareToIgnoreCase("E") != 0 && strIdentityID.compareToIgnoreCase("P") != 0) {
                removeHeaderView();
                return;
            }
            addHeaderView();
            String strInfo = String.format(Locale.getDefault(), getString(R.string.car_detail_discount_info), m_carInfo.getDiscountPercent(), m_carInfo.getDiscountAmt());
            m_tvInfo.setText(strInfo);

        } else if (m_iSelTab2Idx == TAB2_INDEX_STREET) {

            // On the street sub-tab, the header shows the road service status text: 0, 2, 1 and 3
            // each have their own string, and any other value leaves the text empty. While the
            // service reply is still pending, the header is left as it was.
            if (m_roadServiceData != null) {

                addHeaderView();
                int iStatus = m_roadServiceData.getStatus();

                String strInfo = "";
                switch (iStatus) {
                    case 0:
                        strInfo = getString(R.string.car_detail_road_status_unapplied);
                        break;
                    case 2:
                        strInfo = getString(R.string.car_detail_road_status_verifying);
                        break;
                    case 1:
                        strInfo = getString(R.string.car_detail_road_status_verified);
                        break;
                    case 3:
                        strInfo = getString(R.string.car_detail_road_status_cancelled);
                        break;
                }

                m_tvInfo.setText(strInfo);
            }
        }
    }

    /**
     * Chooses between three footer states: hidden, "more", or "no more".
     */
    private void updateFooter() {

        // bCanAdd: footer is shown, bCanRemove: every month is loaded
        boolean bCanAdd = true;
        boolean bCanRemove = false;

        switch (m_iSelTabIdx) {
            case TAB_INDEX_RATING:
                if (m_iSelTab2Idx == TAB2_INDEX_HIGHWAY) {
                    bCanRemove = m_carDetailInfo.hasAllRatingData();
                } else if (m_iSelTab2Idx == TAB2_INDEX_STREET) {
                    if (m_roadServiceData != null) {
                        // Street with service status 0 hides the footer entirely, since no road
                        // detail is ever queried for that status. With the service still unknown,
                        // the values stay true/false and the "more" footer shows.
                        if (m_roadServiceData.getStatus() == 0) {
                            bCanAdd = bCanRemove = false;
                        } else {
                            bCanRemove = m_carDetailInfo.hasAllRoadDetailData();
                        }
                    }
                }
                break;
            case TAB_INDEX_BALANCE:
                BalanceRecordList balanceRecordList = m_carDetailInfo.getBalanceRecordList();
                // Balance uses the list's own hasMore flag rather than month slots. Before the
                // first balance reply the list is null, and the footer offers "more".
                bCanRemove = balanceRecordList != null ? !balanceRecordList.hasMore() : false;
                break;
            case TAB_INDEX_REFILL:
                bCanRemove = m_carDetailInfo.hasAllRefillData();
                break;
            case TAB_INDEX_PAYMENT:
                bCanRemove = m_carDetailInfo.hasAllPaymentData();
                break;
        }

        // Worked case for highway: after three "more" taps, four months are enabled and loaded,
        // hasAllRatingData sees 4 of 12, and the "more" footer stays. Once all 12 are loaded, it
        // switches to "no more".
        if (bCanAdd) {

            if (bCanRemove) {
                addNoMoreFooterView();
            } else {
                addMoreFooterView();
            }
        } else {

            removeFooterview();
        }
    }

    /**
     * Decides which buttons appear under the list. Only the rating tab can show the bar; balance,
     * refill and payment always hide it.
     */
    private void updateBtnGroup() {

        boolean bShow = true;

        switch (m_iSelTabIdx) {
            case TAB_INDEX_RATING: {
                if (m_iSelTab2Idx == TAB2_INDEX_HIGHWAY) {

                    // On highway, the bar appears only when isOwe is true; the pay button is then
                    // always shown and the apply button hidden.
                    if (!m_carInfo.isOwe()) {

                        m_btnGroup.showGroup(false);
                        return;
                    }

                    m_btnGroup.showGroup(true);

                    m_btnGroup.showApplyBtn(false);
                    m_btnGroup.showPayBtn(true);

                    // The refill button is hidden when the car status is 1, when the car is in a
                    // shared account, or when it is a billing user. Past those checks it is turned
                    // on for eTag users; for other users its visibility is left unchanged.
                    if ((m_carInfo.getStatus() == 1) || m_carInfo.isInSharedAccount() == true || m_carInfo.isBillingUser()) {

                        m_btnGroup.showRefillBtn(false);
                        return;
                    }

                    if (m_carInfo.isETagUser()) {
                        m_btnGroup.showRefillBtn(true);
                    }

                } else if (m_iSelTab2Idx == TAB2_INDEX_STREET) {

                    // Everything is hidden first, so a status with no action (1, unknown, or no
                    // service reply yet) leaves the bar hidden.
                    m_btnGroup.showGroup(false);
                    m_btnGroup.showPayBtn(false);
                    m_btnGroup.showRefillBtn(false);
                    m_btnGroup.showApplyBtn(false);

                    // Statuses 0 and 3 label the apply button as apply, status 2 labels it as a
                    // progress check, and the bar is shown only when one of those matched.
                    if (m_roadServiceData != null) {
                        String strBtnText = "";
                        bShow = false;
                        int iStatus = m_roadServiceData.getStatus();
                        switch (iStatus) {
                            case 0:
                                strBtnText = getString(R.string.car_detail_button_apply);
                                bShow = true;
                                break;
                            case 2:
                                strBtnText = getString(R.string.car_detail_button_check_apply_progress);
                                bShow = true;
                                break;
                            case 1:
                                strBtnText = "";
                                break;
                            case 3:
                                strBtnText = getString(R.string.car_detail_button_apply);
                                bShow = true;
                                break;
                        }

                        m_btnGroup.setApplyBtnText(strBtnText);
                        m_btnGroup.showApplyBtn(bShow);

                        if (bShow) {
                            m_btnGroup.showGroup(true);
                        }
                    }
                }

                break;
            }
            case TAB_INDEX_BALANCE:
                m_btnGroup.showGroup(false);
                return;
            case TAB_INDEX_REFILL:
                m_btnGroup.showGroup(false);
                return;
            case TAB_INDEX_PAYMENT:
                m_btnGroup.showGroup(false);
                return;
        }
    }

    /**
     * Expands every group currently counted by getGroupDataCnt. It is called after each data
     * change because newly added groups start collapsed, and group clicks are consumed so users
     * cannot expand them.
     */
    private void expandList() {

        int iCnt = getGroupDataCnt();
        for (int i = 0; i < iCnt; i++) {

            m_elvContent.expandGroup(i);
        }
    }

    /**
     * Builds a fresh CarDetailInfo, which holds MONTH_INTERVAL month slots with only the newest
     * one enabled.
     */
    private void initData() {

        m_carDetailInfo = new CarDetailInfo();
    }

    /**
     * Selects a main tab: it sets which tabs are visible, restyles them, shows or hides the
     * sub-tab row, and then triggers a query through onSelectTab2Index.
     */
    private void onSelectTabIndex(int iTabIdx) {

        // Re-selecting the current tab does nothing, so repeated taps do not issue duplicate
        // queries. The tap is still logged by onClick.
        if (m_iSelTabIdx == iTabIdx) {
            return;
        }

        m_iSelTabIdx = iTabIdx;

        // Tab visibility depends on the car. Identity ID "T" and eTag users get all four tabs,
        // with different labels on the rating tab; billing users get only rating and payment, each
        // with layout weight 1.0. A car matching none of these keeps its previous tab states.
        if (m_carInfo.getIdentityID().compareToIgnoreCase("T") == 0) {

            m_tabRating.setEnabled(true);
            m_tabBalance.setEnabled(true);
            m_tabRefill.setEnabled(true);
            m_tabPayment.setEnabled(true);
            m_tabRating.m_tvName.setText(getString(R.string.car_detail_tab_rating_record2));

        } else if (m_carInfo.isETagUser()) {

            m_tabRating.setEnabled(true);
            m_tabBalance.setEnabled(true);
            m_tabRefill.setEnabled(true);
            m_tabPayment.setEnabled(true);
            m_tabRating.m_tvName.setText(getString(R.string.car_detail_tab_rating_record));

        } else if (m_carInfo.isBillingUser()) {

            m_tabRating.setEnabled(true);
            m_tabBalance.setEnabled(false);
            m_tabRefill.setEnabled(false);
            m_tabPayment.setEnabled(true);

            ((LinearLayout.LayoutParams) m_tabRating.m_rlRoot.getLayoutParams()).weight = 1.0f;
            ((LinearLayout.LayoutParams) m_tabPayment.m_rlRoot.getLayoutParams()).weight = 1.0f;
            m_tabRating.m_tvName.setText(getString(R.string.car_detail_tab_rating_record2));
        }

        // updateSelectTab must come after the enabled flags are set, because setSelected and
        // showDivider skip tabs that are not enabled.
        updateSelectTab();

        // Both sub-tab rows are shown only on the rating tab.
        m_tabHighway.setEnabled(TAB_INDEX_RATING == m_iSelTabIdx);
        m_tabStreet.setEnabled(TAB_INDEX_RATING == m_iSelTabIdx);

        // On the rating tab, the requested sub-tab is used when one was given, and highway
        // otherwise. Either way onSelectTab2Index runs, and that is what issues the query.
        if (TAB_INDEX_RATING == m_iSelTabIdx) {

            if (m_iInitTab2Idx >= 0) {
                onSelectTab2Index(m_iInitTab2Idx);
            } else {
                onSelectTab2Index(TAB2_INDEX_HIGHWAY);
            }
        } else {

            // Other tabs hide both sub-tabs and pass TAB_INDEX_NONE. That skips the sub-tab
            // restyle but still calls getCurrTabData to load the new tab.
            m_tabHighway.setEnabled(false);
            m_tabStreet.setEnabled(false);
            onSelectTab2Index(TAB_INDEX_NONE);
        }

        if (TAB_INDEX_RATING == m_iSelTabIdx) {

            FAUtil.logPageView("\u901a\u884c\u7d00\u9304");
        } else if (TAB_INDEX_BALANCE == m_iSelTabIdx) {

            FAUtil.logPageView("\u9918\u984d\u7d00\u9304");
        } else if (TAB_INDEX_PAYMENT == m_iSelTabIdx) {

            FAUtil.logPageView("\u6b20\u8cbb\u88dc\u7e73\u7d00\u9304");
        } else if (TAB_INDEX_REFILL == m_iSelTabIdx) {

            FAUtil.logPageView("\u5132\u503c\u7d00\u9304");
        }
    }

    /**
     * Unlike onSelectTabIndex, this has no same-index guard. Tapping the current sub-tab again
     * calls getCurrTabData, which asks for data only if some enabled month still lacks it, and
     * otherwise just re-renders.
     */
    private void onSelectTab2Index(int iTab2Idx) {

        m_iSelTab2Idx = iTab2Idx;

        if (TAB_INDEX_NONE != m_iSelTab2Idx) {
            updateSelectTab2();
        }

        getCurrTabData();
    }

    /**
     * Highlights the selected tab and shows dividers only on certain unselected tabs that are
     * enabled. For example, on balance only the refill tab's divider can appear. Tab order is
     * rating, balance, refill, payment.
     */
    private void updateSelectTab() {

        switch (m_iSelTabIdx) {
            case TAB_INDEX_RATING:
                m_tabRating.setSelected(true);
                m_tabRating.showDivider(false);
                m_tabBalance.setSelected(false);
                m_tabBalance.showDivider(m_tabBalance.isEnable());
                m_tabRefill.setSelected(false);
                m_tabRefill.showDivider(m_tabRefill.isEnable());
                m_tabPayment.setSelected(false);
                m_tabPayment.showDivider(false);
                break;
            case TAB_INDEX_BALANCE:
                m_tabRating.setSelected(false);
                m_tabRating.showDivider(false);
                m_tabBalance.setSelected(true);
                m_tabBalance.showDivider(false);
                m_tabRefill.setSelected(false);
                m_tabRefill.showDivider(m_tabRefill.isEnable());
                m_tabPayment.setSelected(false);
                m_tabPayment.showDivider(false);
                break;
            case TAB_INDEX_REFILL:
                m_tabRating.setSelected(false);
                m_tabRating.showDivider(m_tabRating.isEnable());
                m_tabBalance.setSelected(false);
                m_tabBalance.showDivider(false);
                m_tabRefill.setSelected(true);
                m_tabRefill.showDivider(false);
                m_tabPayment.setSelected(false);
                m_tabPayment.showDivider(false);
                break;
            case TAB_INDEX_PAYMENT:
                m_tabRating.setSelected(false);
                m_tabRating.showDivider(m_tabRating.isEnable());
                m_tabBalance.setSelected(false);
                m_tabBalance.showDivider(m_tabBalance.isEnable());
                m_tabRefill.setSelected(false);
                m_tabRefill.showDivider(false);
                m_tabPayment.setSelected(true);
                m_tabPayment.showDivider(false);
                break;
        }
    }

    /**
     * Highlights one sub-tab and dims the other. TAB_INDEX_NONE matches neither case and leaves
     * both as they were.
     */
    private void updateSelectTab2() {

        switch (m_iSelTab2Idx) {
            case TAB2_INDEX_HIGHWAY:
                m_tabHighway.setSelected(true);
                m_tabStreet.setSelected(false);
                break;
            case TAB2_INDEX_STREET:
                m_tabHighway.setSelected(false);
                m_tabStreet.setSelected(true);
                break;
        }
    }

    /**
     * Central reload step: it issues at most one query for the current tab, then refreshes the
     * header, footer, buttons and list straight away from the cached data. When the reply arrives,
     * onDataRecovery refreshes the footer and list again.
     */
    private void getCurrTabData() {

        switch (m_iSelTabIdx) {
            case TAB_INDEX_RATING:
                if (m_iSelTab2Idx == TAB2_INDEX_HIGHWAY) {

                    queryRatingInfo();
                } else if (m_iSelTab2Idx == TAB2_INDEX_STREET) {

                    // Street first needs the road service status. With no status yet, only the
                    // service is queried; its reply calls this method again, and that second pass
                    // requests the first street month.
                    if (m_roadServiceData == null) {
                        queryEParkingRoadService();
                    } else if (m_roadServiceData.getStatus() != 0) {
                        // records exist only once the service has been applied for
                        queryEParkingRoadDetail();
                    }
                }
                break;
            case TAB_INDEX_BALANCE:
                queryBalanceInfo();
                break;
            case TAB_INDEX_REFILL:
                queryRefillInfo();
                break;
            case TAB_INDEX_PAYMENT:
                queryPaymentInfo();
                break;
        }

        // Runs even when no query was sent, so a switch to a tab that is already loaded redraws at
        // once from the cache.
        updateHeader();
        updateFooter();
        updateBtnGroup();
        expandList();
        m_adapter.notifyDataSetChanged();

        LogUtil.log("getCurrTabData " + m_iSelTabIdx + ", " + m_iSelTab2Idx);
    }

    /**
     * Enables one more month for the current paged category. Balance is missing from the switch
     * because it is not paged by month.
     */
    private void enableNextMonth() {

        switch (m_iSelTabIdx) {
            case TAB_INDEX_RATING:
                if (m_iSelTab2Idx == TAB2_INDEX_HIGHWAY) {
                    m_carDetailInfo.enableNextRatingDate();
                } else if (m_iSelTab2Idx == TAB2_INDEX_STREET) {
                    m_carDetailInfo.enableNextRoadDetailDate();
                }
                break;
            case TAB_INDEX_REFILL:
                m_carDetailInfo.enableNextRefillDate();
                break;
            case TAB_INDEX_PAYMENT:
                m_carDetailInfo.enableNextPaymentDate();
                break;
        }
    }

    /**
     * Requests the first enabled payment month that has no data yet; nothing is sent when
     * getNextPaymentReqDate returns -1.
     */
    private void queryPaymentInfo() {

        int iDate = m_carDetailInfo.getNextPaymentReqDate();
        if (iDate > 0) {

            // Month keys are year*100 + month, so the key for year Y and month M splits back into
            // Y and M. The month is 1-based, as initDate stores it.
            int iYear = iDate / 100;
            int iMonth = iDate % 100;

            String strToken;
            String strAccountID;
            // A logged-in user with a linked car sends the user's smart token and account ID.
            // Otherwise the car's own request token is sent with an empty account ID. Every query
            // method in this class picks credentials the same way.
            if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
                strToken = LoginManager.getInstance().getUserSmartToken();
                strAccountID = LoginManager.getInstance().getUserAccountID();
            } else {
                strToken = m_carInfo.getReqToken();
                strAccountID = "";
            }

            reqQueryCarPaymentByCarNumberAndIDNo(strToken, strAccountID, m_carInfo.getCarNo(), m_carInfo.getIDNo(), iYear, iMonth);
        }
    }

    /**
     * Requests the detail for one payment row. The PaymentData is passed along so the reply
     * handler can hand it to PaymentDetailFragment.
     */
    private void queryPaymentDetail(String strDate, PaymentData paymentData) {

        CarInfo carInfo = m_carInfo;

        String strToken;
        String strAccountID;
        if (LoginManager.getInstance().isUserLogin() && carInfo.isLink()) {
            strToken = LoginManager.getInstance().getUserSmartToken();
            strAccountID = LoginManager.getInstance().getUserAccountID();
        } else {
            strToken = carInfo.getReqToken();
            strAccountID = "";
        }

        reqQueryPaymentDetail(strToken, strAccountID, carInfo.getCarNo(), carInfo.getIDNo(), strDate, paymentData);
    }

    /**
     * Requests the detail for one rating row by its date and batch ID; the caller must set
     * m_ratingDataSel beforehand.
     */
    private void queryRatingDetail(String strDate, String strBatchID) {

        CarInfo carInfo = m_carInfo;

        String strToken;
        String strAccountID;
        if (LoginManager.getInstance().isUserLogin() && carInfo.isLink()) {
            strToken = LoginManager.getInstance().getUserSmartToken();
            strAccountID = LoginManager.getInstance().getUserAccountID();
        } else {
            strToken = carInfo.getReqToken();
            strAccountID = "";
        }

        reqQueryRatingDetail(strToken, strAccountID, carInfo.getCarNo(), carInfo.getIDNo(), strDate, strBatchID);
    }

    /**
     * Requests street parking records for the first enabled road-detail month without data.
     */
    private void queryEParkingRoadDetail() {

        int iDate = m_carDetailInfo.getNextRoadDetailReqDate();
        if (iDate > 0) {

            int iYear = iDate / 100;
            int iMonth = iDate % 100;

            String strToken;
            String strAccountID;
            if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
                strToken = LoginManager.getInstance().getUserSmartToken();
                strAccountID = LoginManager.getInstance().getUserAccountID();
            } else {
                strToken = m_carInfo.getReqToken();
                strAccountID = "";
            }

            reqQueryEParkingRoadDetail(strToken, strAccountID, m_carInfo.getCarNo(), m_carInfo.getIDNo(), iYear, iMonth);
        }
    }

    /**
     * Like the other monthly queries, but it also sends the car's identity ID.
     */
    private void queryRatingInfo() {

        int iDate = m_carDetailInfo.getNextRatingReqDate();
        if (iDate > 0) {

            int iYear = iDate / 100;
            int iMonth = iDate % 100;

            String strToken;
            String strAccountID;
            if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
                strToken = LoginManager.getInstance().getUserSmartToken();
                strAccountID = LoginManager.getInstance().getUserAccountID();
            } else {
                strToken = m_carInfo.getReqToken();
                strAccountID = "";
            }

            reqQueryCarRatingByCarNumberAndIDNo(strToken, strAccountID, m_carInfo.getCarNo(), m_carInfo.getIDNo(), m_carInfo.getIdentityID(), iYear, iMonth);
        }
    }

    /**
     * Balance is queried as a single list, starting at offset 0.
     */
    private void queryBalanceInfo() {

        BalanceRecordList balanceRecordList = m_carDetailInfo.getBalanceRecordList();
        // A stored list whose hasMore is false means everything is loaded, so no request is sent.
        if (null != balanceRecordList && !balanceRecordList.hasMore()) {
            return;
        }

        // The first request, with no list yet, passes 10 as the last argument. When a list exists
        // and hasMore is true, it passes 0.
        int iCount = (null != balanceRecordList && balanceRecordList.hasMore()) ? 0 : 10;

        String strToken;
        String strAccountID;
        if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
            strToken = LoginManager.getInstance().getUserSmartToken();
            strAccountID = LoginManager.getInstance().getUserAccountID();
        } else {
            strToken = m_carInfo.getReqToken();
            strAccountID = "";
        }

        reqQueryCarBalanceByCarNumberAndIDNo(strToken, strAccountID, m_carInfo.getCarNo(), m_carInfo.getIDNo(), 0, iCount);
    }

    /**
     * Requests refill records for the first enabled refill month without data; the reply comes
     * back as the credit command.
     */
    private void queryRefillInfo() {

        int iDate = m_carDetailInfo.getNextRefillReqDate();
        if (iDate > 0) {

            int iYear = iDate / 100;
            int iMonth = iDate % 100;

            String strToken;
            String strAccountID;
            if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
                strToken = LoginManager.getInstance().getUserSmartToken();
                strAccountID = LoginManager.getInstance().getUserAccountID();
            } else {
                strToken = m_carInfo.getReqToken();
                strAccountID = "";
            }

            reqQueryCreditByCarNumberAndIDNo(strToken, strAccountID, m_carInfo.getCarNo(), m_carInfo.getIDNo(), iYear, iMonth);
        }
    }

    /**
     * Requests the road service record that gates the street sub-tab; its reply fills
     * m_roadServiceData.
     */
    private void queryEParkingRoadService() {

        String strToken;
        String strAccountID;
        if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
            strToken = LoginManager.getInstance().getUserSmartToken();
            strAccountID = LoginManager.getInstance().getUserAccountID();
        } else {
            strToken = m_carInfo.getReqToken();
            strAccountID = "";
        }

        reqQueryEParkingRoadService(strToken, strAccountID, m_carInfo.getCarNo(), m_carInfo.getIDNo());
    }

    /**
     * Number of list groups. For the paged tabs it is the count of months that are both enabled
     * and loaded; for balance it is the number of records. It returns 0 when the sub-tab is NONE
     * or there is no balance list yet.
     */
    private int getGroupDataCnt() {

        switch (m_iSelTabIdx) {
            case TAB_INDEX_RATING:
                if (m_iSelTab2Idx == TAB2_INDEX_HIGHWAY) {
                    return m_carDetailInfo.getEnabledRatingCnt();
                } else if (m_iSelTab2Idx == TAB2_INDEX_STREET) {
                    return m_carDetailInfo.getEnabledRoadDetailCnt();
                }
                break;
            case TAB_INDEX_BALANCE: {
                BalanceRecordList balanceRecordList = m_carDetailInfo.getBalanceRecordList();
                if (null != balanceRecordList) {
                    return balanceRecordList.getDataCount();
                }
                break;
            }
            case TAB_INDEX_REFILL:
                return m_carDetailInfo.getEnabledRefillCnt();
            case TAB_INDEX_PAYMENT:
                return m_carDetailInfo.getEnabledPaymentCnt();
        }

        return 0;
    }

    /**
     * Per-activation cache: MONTH_INTERVAL month slots, newest first, each holding the four
     * monthly lists, plus one balance list. Adapter group position i reads slot i, so the code
     * relies on loaded months forming a run from the newest slot. enableNext* and getNext*ReqDate
     * keep it that way by filling slots in order.
     */
    class CarDetailInfo {

        private ArrayList<DetailInfo> m_alDate          = new ArrayList<DetailInfo>();
        private BalanceRecordList m_balanceRecord       = null;

        public CarDetailInfo() {

            initDate();
        }

        /**
         * Walks back from the current month one month at a time. Calendar.MONTH is 0-based, hence
         * the +1. Crossing January rolls the year back: year Y month 1 is followed by year Y-1
         * month 12.
         */
        private void initDate() {

            Calendar calendar = Calendar.getInstance();
            for (int i = 1; i <= MONTH_INTERVAL; i++) {

                int iDate =  calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
                calendar.add(Calendar.MONTH, -1);
                // Only the newest slot starts enabled, so the first query of each category asks
                // for the current month.
                if (i == 1) {
                    m_alDate.add(new DetailInfo(iDate, true));
                } else {
                    m_alDate.add(new DetailInfo(iDate, false));
                }
            }
        }

        /**
         * Counts loaded months, which becomes the group count for highway. An enabled month still
         * waiting for its reply is not counted, so it does not appear until the data arrives.
         */
        public int getEnabledRatingCnt() {

            int iCnt = 0;
            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.isRatingEnabled() && null != detailInfo.getRatingData()) {
                    iCnt++;
                }
            }

            return iCnt;
        }

        /**
         * Same count for street parking months, used as the group count on the street sub-tab.
         */
        public int getEnabledRoadDetailCnt() {

            int iCnt = 0;
            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.isRoadDetailEnabled() && null != detailInfo.getRoadDetailData()) {
                    iCnt++;
                }
            }

            return iCnt;
        }

        /**
         * Same count for refill months.
         */
        public int getEnabledRefillCnt() {

            int iCnt = 0;
            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.isRefillEnabled() && null != detailInfo.getRefillData()) {
                    iCnt++;
                }
            }

            return iCnt;
        }

        /**
         * Same count for payment months.
         */
        public int getEnabledPaymentCnt() {

            int iCnt = 0;
            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.isPaymentEnabled() && null != detailInfo.getPaymentData()) {
                    iCnt++;
                }
            }

            return iCnt;
        }

        /**
         * Returns the key of the first month that is enabled but has no data, or -1 if there is
         * none. The query uses this value, and so does the reply handler to decide where the reply
         * goes.
         */
        public int getNextRatingReqDate() {

            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.isRatingEnabled() && null == detailInfo.getRatingData()) {
                    return detailInfo.getDate();
                }
            }

            return -1;
        }

        /**
         * Street version of the next-month lookup, with the same -1 rule.
         */
        public int getNextRoadDetailReqDate() {

            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.isRoadDetailEnabled() && null == detailInfo.getRoadDetailData()) {
                    return detailInfo.getDate();
                }
            }

            return -1;
        }

        /**
         * Refill version.
         */
        public int getNextRefillReqDate() {

            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.isRefillEnabled() && null == detailInfo.getRefillData()) {
                    return detailInfo.getDate();
                }
            }

            return -1;
        }

        /**
         * Payment version.
         */
        public int getNextPaymentReqDate() {

            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.isPaymentEnabled() && null == detailInfo.getPaymentData()) {
                    return detailInfo.getDate();
                }
            }

            return -1;
        }

        /**
         * Maps a group position to its month key, and returns -1 when out of range. A -1 key
         * matches no slot in the *ByDate lookups.
         */
        public int getDateByIndex(int iIdx) {

            if (iIdx < 0 || iIdx >= m_alDate.size()) {
                return -1;
            }

            return m_alDate.get(iIdx).getDate();
        }

        /**
         * Display form of the month at a group position, or null when out of range.
         */
        public String getDisplayDateByIndex(int iIdx) {

            if (iIdx < 0 || iIdx >= m_alDate.size()) {
                return null;
            }

            return m_alDate.get(iIdx).getDisplayDate();
        }

        /**
         * Linear search by month key. It returns null for a key that matches no slot, or for a
         * month not yet loaded.
         */
        public RatingDataList getRatingDataByDate(int iDate) {

            for (int i = 0; i < m_alDate.size(); i++) {

                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.getDate() == iDate) {
                    return detailInfo.getRatingData();
                }
            }

            return null;
        }

        public RoadDetailList getRoadDetailDataByDate(int iDate) {

            for (int i = 0; i < m_alDate.size(); i++) {

                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.getDate() == iDate) {
                    return detailInfo.getRoadDetailData();
                }
            }

            return null;
        }

        public RefillDataList getRefillDataByDate(int iDate) {

            for (int i = 0; i < m_alDate.size(); i++) {

                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.getDate() == iDate) {
                    return detailInfo.getRefillData();
                }
            }

            return null;
        }

        public PaymentDataList getPaymentDataByDate(int iDate) {

            for (int i = 0; i < m_alDate.size(); i++) {

                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.getDate() == iDate) {
                    return detailInfo.getPaymentData();
                }
            }

            return null;
        }

        /**
         * The group's total as a string. An unloaded month gives "0", never an empty string, so
         * the group view always applies the amount format.
         */
        public String getRatingTotalAmountByDate(int iDate) {

            int iAmount = 0;

            RatingDataList ratingDataList = getRatingDataByDate(iDate);
            if (null != ratingDataList) {

                iAmount = ratingDataList.getTotalAmount();
            }

            return "" + iAmount;
        }

        public String getRoadDetailTotalAmountByDate(int iDate) {

            int iAmount = 0;

            RoadDetailList roadDetailList = getRoadDetailDataByDate(iDate);
            if (null != roadDetailList) {

                iAmount = roadDetailList.getTotalAmount();
            }

            return "" + iAmount;
        }

        public String getRefillTotalAmountByDate(int iDate) {

            int iAmount = 0;

            RefillDataList refillDataList = getRefillDataByDate(iDate);
            if (null != refillDataList) {

                iAmount = refillDataList.getTotalAmount();
            }

            return "" + iAmount;
        }

        public String getPaymentTotalAmountByDate(int iDate) {

            int iAmount = 0;

            PaymentDataList paymentDataList = getPaymentDataByDate(iDate);
            if (null != paymentDataList) {

                iAmount = paymentDataList.getTotalAmount();
            }

            return "" + iAmount;
        }

        /**
         * Returns at least 1. A month with no rows still gets one child, which the cell renderer
         * fills with the "no record" text.
         */
        public int getRatingDataCntByDate(int iDate) {

            int iCnt = 0;

            RatingDataList ratingDataList = getRatingDataByDate(iDate);
            if (null != ratingDataList) {

                iCnt = ratingDataList.getDataCnt();
            }

            iCnt = (0 == iCnt) ? 1 : iCnt;
            return iCnt;
        }

        public int getRefillDataCntByDate(int iDate) {

            int iCnt = 0;

            RefillDataList refillDataList = getRefillDataByDate(iDate);
            if (null != refillDataList) {

                iCnt = refillDataList.getDataCnt();
            }

            iCnt = (0 == iCnt) ? 1 : iCnt;
            return iCnt;
        }

        public int getPaymentDataCntByDate(int iDate) {

            int iCnt = 0;

            PaymentDataList paymentDataList = getPaymentDataByDate(iDate);
            if (null != paymentDataList) {

                iCnt = paymentDataList.getDataCnt();
            }

            iCnt = (0 == iCnt) ? 1 : iCnt;
            return iCnt;
        }

        public int getRoadDetailCntByDate(int iDate) {

            int iCnt = 0;

            RoadDetailList roadDetailList = getRoadDetailDataByDate(iDate);
            if (null != roadDetailList) {

                iCnt = roadDetailList.getDataCnt();
            }

            iCnt = (0 == iCnt) ? 1 : iCnt;
            return iCnt;
        }

        /**
         * Assigns the list to every slot with this key. Keys are unique across the twelve
         * consecutive months, so in practice this is one slot.
         */
        public void setRatingDataByDate(int iDate, RatingDataList ratingDataList) {

            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.getDate() == iDate) {

                    detailInfo.setRatingData(ratingDataList);
                }
            }
        }

        public void setRoadDetailDataByDate(int iDate, RoadDetailList roadDetailList) {

            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.getDate() == iDate) {

                    detailInfo.setRoadDetailData(roadDetailList);
                }
            }
        }

        public void setRefillDataByDate(int iDate, RefillDataList refillDataList) {

            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.getDate() == iDate) {

                    detailInfo.setRefillData(refillDataList);
                }
            }
        }

        public void setPaymentDataByDate(int iDate, PaymentDataList paymentDataList) {

            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.getDate() == iDate) {

                    detailInfo.setPaymentData(paymentDataList);
                }
            }
        }

        // enables the first disabled month once every earlier month has its data
        public void enableNextRatingDate() {

            // Scans from the newest slot. It stops at the first disabled slot and enables it, but
            // gives up if it first meets an enabled slot with no data. For example, with slots 0
            // and 1 loaded and slot 2 disabled, slot 2 is enabled; if slot 1 is still waiting for
            // its reply, nothing changes. When all twelve are enabled, nothing changes either.
            int iIdx = -1;
            for (int i = 0; i < m_alDate.size(); i++) {

                DetailInfo detailInfo = m_alDate.get(i);
                if (!detailInfo.isRatingEnabled()) {
                    iIdx = i;
                    break;
                }

                if (null == detailInfo.getRatingData()) {
                    break;
                }
            }

            if (iIdx >= 0) {

                DetailInfo detailInfo = m_alDate.get(iIdx);
                detailInfo.enableRating();
            }
        }

        /**
         * Same stepping rule for street months.
         */
        public void enableNextRoadDetailDate() {

            int iIdx = -1;
            for (int i = 0; i < m_alDate.size(); i++) {

                DetailInfo detailInfo = m_alDate.get(i);
                if (!detailInfo.isRoadDetailEnabled()) {
                    iIdx = i;
                    break;
                }

                if (null == detailInfo.getRoadDetailData()) {
                    break;
                }
            }

            if (iIdx >= 0) {

                DetailInfo detailInfo = m_alDate.get(iIdx);
                detailInfo.enableRoadDetail();
            }
        }

        /**
         * Same stepping rule for refill months.
         */
        public void enableNextRefillDate() {

            int iIdx = -1;
            for (int i = 0; i < m_alDate.size(); i++) {

                DetailInfo detailInfo = m_alDate.get(i);
                if (!detailInfo.isRefillEnabled()) {
                    iIdx = i;
                    break;
                }

                if (null == detailInfo.getRefillData()) {
                    break;
                }
            }

            if (iIdx >= 0) {

                DetailInfo detailInfo = m_alDate.get(iIdx);
                detailInfo.enableRefill();
            }
        }

        /**
         * Same stepping rule for payment months.
         */
        public void enableNextPaymentDate() {

            int iIdx = -1;
            for (int i = 0; i < m_alDate.size(); i++) {

                DetailInfo detailInfo = m_alDate.get(i);
                if (!detailInfo.isPaymentEnabled()) {
                    iIdx = i;
                    break;
                }

                if (null == detailInfo.getPaymentData()) {
                    break;
                }
            }

            if (iIdx >= 0) {

                DetailInfo detailInfo = m_alDate.get(iIdx);
                detailInfo.enablePayment();
            }
        }

        /**
         * True only when all MONTH_INTERVAL slots are enabled and hold rating data. An empty list
         * stored for a month still counts as loaded.
         */
        public boolean hasAllRatingData() {

            int iCnt = 0;
            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.isRatingEnabled() && null != detailInfo.getRatingData()) {
                    iCnt++;
                }
            }

            return ((iCnt == MONTH_INTERVAL) ? true : false);
        }

        public boolean hasAllRoadDetailData() {

            int iCnt = 0;
            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.isRoadDetailEnabled() && null != detailInfo.getRoadDetailData()) {
                    iCnt++;
                }
            }

            return ((iCnt == MONTH_INTERVAL) ? true : false);
        }

        public boolean hasAllRefillData() {

            int iCnt = 0;
            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.isRefillEnabled() && null != detailInfo.getRefillData()) {
                    iCnt++;
                }
            }

            return ((iCnt == MONTH_INTERVAL) ? true : false);
        }

        public boolean hasAllPaymentData() {

            int iCnt = 0;
            for (int i = 0; i < m_alDate.size(); i++) {
                DetailInfo detailInfo = m_alDate.get(i);
                if (detailInfo.isPaymentEnabled() && null != detailInfo.getPaymentData()) {
                    iCnt++;
                }
            }

            return ((iCnt == MONTH_INTERVAL) ? true : false);
        }

        /**
         * Null until the first balance reply; afterwards it is the last list received.
         */
        public BalanceRecordList getBalanceRecordList() {

            return m_balanceRecord;
        }

        /**
         * Replaces the stored list with a new one built from the reply's Content, rather than
         * appending to it.
         */
        public void setBalanceRecordList(JSONObject jsonObject) {

            m_balanceRecord = new BalanceRecordList(jsonObject);
        }

        /**
         * Bounds-checked access; it returns null for a bad index or when no list is stored.
         */
        public BalanceRecord getBalanceRecord(int iIdx) {

            if (null != m_balanceRecord && iIdx >= 0 && iIdx < m_balanceRecord.getDataCount()) {

                return m_balanceRecord.getBalanceRecord(iIdx);
            }

            return null;
        }
    }

    /**
     * One month slot: its key (year*100 + month) and, for each of the four paged categories, an
     * enabled flag and the loaded list. null means the month has not been fetched yet.
     */
    class DetailInfo {

        private int                 m_iDate                 = 0;
        private RatingDataList      m_ratingDataList        = null;
        private RefillDataList      m_refillDataList        = null;
        private PaymentDataList     m_paymentDataList       = null;
        private RoadDetailList      m_roadDetailList        = null;
        private boolean             m_bRatingEnabled        = false;
        private boolean             m_bRefillEnabled        = false;
        private boolean             m_bPaymentEnabled       = false;
        private boolean             m_bRoadDetailEnabled    = false;

        /**
         * All four categories start with the same enabled state; after that each is enabled on its
         * own by "more" taps on its tab.
         */
        public DetailInfo(int iDate, boolean bEnabled) {

            m_iDate = iDate;
            m_bRatingEnabled = bEnabled;
            m_bRefillEnabled = bEnabled;
            m_bPaymentEnabled = bEnabled;
            m_bRoadDetailEnabled = bEnabled;
        }

        public int getDate() {

            return m_iDate;
        }

        /**
         * English locale uses "%04d/%02d", so year Y and month 3 shows as Y/03. Other locales use
         * the car_detail_date_ym resource with the same year and month arguments.
         */
        public String getDisplayDate() {

            int iYear = m_iDate / 100;
            int iMonth = m_iDate % 100;

            String strDisplayDate = "";
            if (CommonDataManager.getInstance().isLocaleEnglish()) {

                strDisplayDate = String.format(Locale.getDefault(), "%04d/%02d", iYear, iMonth);
            } else {

                String strFormat = getString(R.string.car_detail_date_ym);
                strDisplayDate = String.format(Locale.getDefault(), strFormat, iYear, iMonth);
            }
            return strDisplayDate;
        }

        /**
         * Enabled flags only go from false to true; nothing in this class disables a month again.
         */
        public void enableRating() {

            m_bRatingEnabled = true;
        }

        public void enableRefill() {

            m_bRefillEnabled = true;
        }

        public void enablePayment() {

            m_bPaymentEnabled = true;
        }

        public void enableRoadDetail() {

            m_bRoadDetailEnabled = true;
        }

        public boolean isRatingEnabled() {

            return m_bRatingEnabled;
        }

        public boolean isRefillEnabled() {

            return m_bRefillEnabled;
        }

        public boolean isPaymentEnabled() {

            return m_bPaymentEnabled;
        }

        public boolean isRoadDetailEnabled() {

            return m_bRoadDetailEnabled;
        }

        public RatingDataList getRatingData() {

            return m_ratingDataList;
        }

        public RefillDataList getRefillData() {

            return m_refillDataList;
        }

        public PaymentDataList getPaymentData() {

            return m_paymentDataList;
        }

        public RoadDetailList getRoadDetailData() { return m_roadDetailList; }

        public void setRatingData(RatingDataList ratingDataList) {

            m_ratingDataList = ratingDataList;
        }

        public void setRefillData(RefillDataList refillDataList) {

            m_refillDataList = refillDataList;
        }

        public void setPaymentData(PaymentDataList paymentDataList) {

            m_paymentDataList = paymentDataList;
        }

        public void setRoadDetailData(RoadDetailList roadDetailList) { m_roadDetailList = roadDetailList; }
    }

    /**
     * One main tab. Enabled means the whole tab is visible (GONE otherwise), and a hidden tab
     * ignores selection and divider calls.
     */
    class TabComp {

        RelativeLayout      m_rlRoot        = null;
        TextView            m_tvName        = null;
        ImageView           m_ivDivider     = null;
        boolean             m_bEnable       = false;
        boolean             m_bSelected     = false;

        public TabComp() {

        }

        /**
         * Sets the flag first so later setSelected and showDivider calls see the new state.
         */
        public void setEnabled(boolean bEnable) {

            m_bEnable = bEnable;
            if (bEnable) {
                m_rlRoot.setVisibility(View.VISIBLE);
            } else {
                m_rlRoot.setVisibility(View.GONE);
            }
        }

        public boolean isEnable() {

            return m_bEnable;
        }

        /**
         * The selected tab gets white text on the selected background; the others get light blue
         * text on a transparent background.
         */
        public void setSelected(boolean bSelected) {

            if (!m_bEnable) {
                return;
            }

            m_bSelected = bSelected;

            if (m_bSelected) {

                m_tvName.setTextColor(getResources().getColor(R.color.white));
                m_tvName.setBackgroundResource(R.color.car_detail_tab_bg_selected);

            } else {

                m_tvName.setTextColor(getResources().getColor(R.color.light_blue_text_color));
                m_tvName.setBackgroundResource(android.R.color.transparent);
            }
        }

        /**
         * Uses INVISIBLE, not GONE, so hiding a divider does not shift the tab layout.
         */
        public void showDivider(boolean bShow) {

            if (!m_bEnable) {
                return;
            }

            m_ivDivider.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        }

        public boolean isSelected() {

            return m_bSelected;
        }
    }

    /**
     * One sub-tab. Unlike TabComp, it restyles even when not enabled.
     */
    class Tab2Comp {

        RelativeLayout      m_rlRoot        = null;
        TextView            m_tvName        = null;
        ImageView           m_ivIcon        = null;
        boolean             m_bEnable       = false;
        boolean             m_bSelected     = false;

        public Tab2Comp() {

        }

        public void setEnabled(boolean bEnable) {

            m_bEnable = bEnable;
            if (bEnable) {
                m_rlRoot.setVisibility(View.VISIBLE);
            } else {
                m_rlRoot.setVisibility(View.GONE);
            }
        }

        public boolean isEnable() {

            return m_bEnable;
        }

        /**
         * Selected shows white text with a fully opaque icon; unselected shows the alpha text
         * color with the icon at half opacity.
         */
        public void setSelected(boolean bSelected) {

            m_bSelected = bSelected;

            if (m_bSelected) {

                m_tvName.setTextColor(getResources().getColor(R.color.white));
                m_ivIcon.setAlpha(1.0f);

            } else {

                m_tvName.setTextColor(getResources().getColor(R.color.white_with_alpha));
                m_ivIcon.setAlpha(0.5f);
            }
        }
    }

    /**
     * Thin wrapper over the button bar. The bar and each button are shown or hidden on their own,
     * so a button is visible only when both it and the bar are visible.
     */
    class ButtonGroup {

        LinearLayout        m_llBtn         = null;
        Button              m_btnPay        = null;
        Button              m_btnRefill     = null;
        Button              m_btnApply      = null;

        public void showGroup(boolean bShow) {

            m_llBtn.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }

        public void showPayBtn(boolean bShow) {

            m_btnPay.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }

        public void showRefillBtn(boolean bShow) {

            m_btnRefill.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }

        public void showApplyBtn(boolean bShow) {

            m_btnApply.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }

        public void setApplyBtnText(String strText) {

            m_btnApply.setText(strText);
        }
    }

    /**
     * Supplies rows from the fragment's current state rather than a copy, so notifyDataSetChanged
     * after any state change re-reads everything. In balance mode each record is a group with no
     * children; in the other modes each group is a month and its children are that month's rows.
     */
    class ContentListViewAdapter extends BaseExpandableListAdapter {

        private LayoutInflater m_Inflater = null;
        private View.OnClickListener m_listener = null;

        public ContentListViewAdapter(Context context, View.OnClickListener listener) {

            m_Inflater = LayoutInflater.from(context);
            m_listener = listener;
        }

        /**
         * Balance groups have no children. For the other tabs the count comes from the month at
         * this group position and is at least 1, so an empty month still renders a "no record"
         * child.
         */
        @Override
        public int getChildrenCount(int groupPosition) {

            if (TAB_INDEX_RATING == m_iSelTabIdx) {

                int iDate = m_carDetailInfo.getDateByIndex(groupPosition);

                if (TAB2_INDEX_HIGHWAY == m_iSelTab2Idx) {

                    int iCnt = m_carDetailInfo.getRatingDataCntByDate(iDate);
                    return iCnt;
                } else if (TAB2_INDEX_STREET == m_iSelTab2Idx) {

                    int iCnt = m_carDetailInfo.getRoadDetailCntByDate(iDate);
                    return iCnt;
                }
            } else if (TAB_INDEX_BALANCE == m_iSelTabIdx) {

                return 0;
            } else if (TAB_INDEX_REFILL == m_iSelTabIdx) {

                int iDate = m_carDetailInfo.getDateByIndex(groupPosition);
                int iCnt = m_carDetailInfo.getRefillDataCntByDate(iDate);
                return iCnt;
            } else if (TAB_INDEX_PAYMENT == m_iSelTabIdx) {

                int iDate = m_carDetailInfo.getDateByIndex(groupPosition);
                int iCnt = m_carDetailInfo.getPaymentDataCntByDate(iDate);
                return iCnt;
            }

            return 0;
        }

        /**
         * The position itself stands in for the group object, since rows read their data from the
         * fragment.
         */
        @Override
        public Object getGroup(int groupPosition) {

            return groupPosition;
        }

        @Override
        public int getGroupCount() {

            return getGroupDataCnt();
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        /**
         * Reuses a recycled row through its tag holder, then fills it in one of two styles:
         * balance records use style 2, and month totals use style 1.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            ExpandableListViewGroupHolder groupHolder = null;

            if (convertView == null) {

                convertView = m_Inflater.inflate(R.layout.listview_cell_car_detail_group, null);

                groupHolder = new ExpandableListViewGroupHolder();
                groupHolder.m_rlRoot = convertView.findViewById(R.id.rlRoot);
                groupHolder.m_tvDate = convertView.findViewById(R.id.tvDate);
                groupHolder.m_rlStyle1 = convertView.findViewById(R.id.rlStyle1);
                groupHolder.m_tvAmount = convertView.findViewById(R.id.tvAmount);
                groupHolder.m_rlStyle2 = convertView.findViewById(R.id.rlStyle2);
                groupHolder.m_tvBalance = convertView.findViewById(R.id.tvBalance);
                groupHolder.m_tvBalanceDesc = convertView.findViewById(R.id.tvBalanceDesc);
                groupHolder.m_tvBalanceUnit = convertView.findViewById(R.id.tvBalanceUnit);

                convertView.setTag(groupHolder);
            } else {

                groupHolder = (ExpandableListViewGroupHolder) convertView.getTag();
            }

            if (TAB_INDEX_BALANCE == m_iSelTabIdx) {

                groupHolder.m_rlStyle1.setVisibility(View.INVISIBLE);
                groupHolder.m_rlStyle2.setVisibility(View.VISIBLE);

                // Tagging the root with the position lets the single click handler find the right
                // record even after the row is recycled for another position.
                groupHolder.m_rlStyle2.setTag(groupPosition);

                groupHolder.m_rlRoot.setTag(groupPosition);
                groupHolder.m_rlRoot.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        HomeActivity homeActivity = (HomeActivity) getActivity();
                        if (null != homeActivity) {

                            int iPosition = (int) view.getTag();
                            BalanceDetailFragment balanceDetailFragment = BalanceDetailFragment.newInstance(m_carDetailInfo.getBalanceRecord(iPosition), m_carInfo);
                            homeActivity.showFragment(balanceDetailFragment);
                        }
                    }
                });

                // Builds the description from the credit part and the debit part, joined by a
                // full-width comma when both exist. The group count equals the record count, so
                // the record should be present for this position.
                BalanceRecord balanceRecord = m_carDetailInfo.getBalanceRecord(groupPosition);
                StringBuilder builder = new StringBuilder();
                if (balanceRecord.getCreditCount() > 0) {

                    builder.append(String.format(Locale.getDefault(), getString(R.string.car_detail_balance_credit), balanceRecord.getCreditAmount()));
                }
                if (balanceRecord.getDebitCount() > 0) {

                    if (builder.length() > 0) {

                        builder.append("，");
                    }
                    builder.append(String.format(Locale.getDefault(), getString(R.string.car_detail_balance_debit), balanceRecord.getDebitAmount()));
                }

                // Concatenating with "" means the string is never empty, so the amount prefix
                // format is always applied.
                String strAmount = "" + balanceRecord.getAccountBalance();
                if (!TextUtils.isEmpty(strAmount)) {
                    strAmount = String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), strAmount);
                }
                groupHolder.m_tvBalance.setText(strAmount);
                groupHolder.m_tvBalanceDesc.setText(builder.toString());
                groupHolder.m_tvDate.setText(formatDateYMDWeek(balanceRecord.getBalanceDate()));
            } else {

                groupHolder.m_rlStyle1.setVisibility(View.VISIBLE);
                groupHolder.m_rlStyle2.setVisibility(View.INVISIBLE);

                // A row recycled from balance mode would otherwise keep the balance click handler.
                groupHolder.m_rlRoot.setOnClickListener(null);

                String strAmount = "";
                // The month total for the current tab; a sub-tab of NONE leaves it empty.
                int iDate = m_carDetailInfo.getDateByIndex(groupPosition);
                if (TAB_INDEX_RATING == m_iSelTabIdx) {

                    if (TAB2_INDEX_HIGHWAY == m_iSelTab2Idx) {
                        strAmount = m_carDetailInfo.getRatingTotalAmountByDate(iDate);
                    } else if (TAB2_INDEX_STREET == m_iSelTab2Idx) {
                        strAmount = m_carDetailInfo.getRoadDetailTotalAmountByDate(iDate);
                    }
                } else if (TAB_INDEX_REFILL == m_iSelTabIdx) {

                    strAmount = m_carDetailInfo.getRefillTotalAmountByDate(iDate);
                } else if (TAB_INDEX_PAYMENT == m_iSelTabIdx) {

                    strAmount = m_carDetailInfo.getPaymentTotalAmountByDate(iDate);
                }

                if (!TextUtils.isEmpty(strAmount)) {
                    strAmount = String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), strAmount);
                }

                groupHolder.m_tvDate.setText(m_carDetailInfo.getDisplayDateByIndex(groupPosition));
                groupHolder.m_tvAmount.setText(strAmount);
            }

            // The unit label is set in both styles.
            groupHolder.m_tvBalanceUnit.setText(getString(R.string.newhome_dollar_unit));
            return convertView;
        }

        /**
         * Turns a year-month-day string into a slash month/day form, adding the weekday in
         * brackets except in English. If parsing gives null, the input is returned unchanged.
         */
        private String formatDateMDWeek(String strDate) {

            String strRet = strDate;
            Calendar cal = CalendarUtil.stringToCalendar(strDate, CalendarUtil.DATE_TYPE_YMD);
            if (null != cal) {

                if (CommonDataManager.getInstance().isLocaleEnglish()) {
                    strRet = String.format(Locale.getDefault(), "%s", CalendarUtil.calendarToString(cal, CalendarUtil.DATE_TYPE_MD_SLASH));
                } else {
                    strRet = String.format(Locale.getDefault(), "%s (%s)", CalendarUtil.calendarToString(cal, CalendarUtil.DATE_TYPE_MD_SLASH), CalendarUtil.calendarToDayOfWeek(cal));
                }
            }

            return strRet;
        }

        /**
         * Same as formatDateMDWeek but keeps the year; used for balance groups.
         */
        private String formatDateYMDWeek(String strDate) {

            String strRet = strDate;
            Calendar cal = CalendarUtil.stringToCalendar(strDate, CalendarUtil.DATE_TYPE_YMD);
            if (null != cal) {

                if (CommonDataManager.getInstance().isLocaleEnglish()) {
                    strRet = String.format(Locale.getDefault(), "%s", CalendarUtil.calendarToString(cal, CalendarUtil.DATE_TYPE_YMD_SLASH));
                } else {
                    strRet = String.format(Locale.getDefault(), "%s (%s)", CalendarUtil.calendarToString(cal, CalendarUtil.DATE_TYPE_YMD_SLASH), CalendarUtil.calendarToDayOfWeek(cal));
                }
            }

            return strRet;
        }

        /**
         * Ids are plain positions that change when months are added, so they are not stable.
         */
        @Override
        public boolean hasStableIds() {

            return false;
        }

        /**
         * Reuses the child row's holder and hands off to the renderer for the current tab. Balance
         * has no children, so no renderer is needed for it.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ExpandableListViewChildHolder childHolder = null;

            if (convertView == null) {

                convertView = m_Inflater.inflate(R.layout.listview_cell_car_detail_child, null);

                childHolder = new ExpandableListViewChildHolder();
                childHolder.m_rlNoRecord = convertView.findViewById(R.id.rlNoRecord);
                childHolder.m_tvNoRecord = convertView.findViewById(R.id.tvNoRecord);

                childHolder.m_rlRecord = convertView.findViewById(R.id.rlRecord);
                childHolder.m_tvDate = convertView.findViewById(R.id.tvDate);
                childHolder.m_tvAmount = convertView.findViewById(R.id.tvAmount);
                childHolder.m_status = convertView.findViewById(R.id.status);

                convertView.setTag(childHolder);
            } else {

                childHolder = (ExpandableListViewChildHolder) convertView.getTag();
            }

            int iDate = m_carDetailInfo.getDateByIndex(groupPosition);
            if (m_iSelTabIdx == TAB_INDEX_RATING) {

                if (m_iSelTab2Idx == TAB2_INDEX_HIGHWAY) {

                    renderRatingCell(iDate, groupPosition, childPosition, childHolder);
                } else if (m_iSelTab2Idx == TAB2_INDEX_STREET) {

                    renderRoadParkingCell(iDate, groupPosition, childPosition, childHolder);
                }
            } else if (m_iSelTabIdx == TAB_INDEX_REFILL) {

                renderRefillCell(iDate, groupPosition, childPosition, childHolder);
            } else if (m_iSelTabIdx == TAB_INDEX_PAYMENT) {

                renderPaymentCell(iDate, groupPosition, childPosition, childHolder);
            }

            return convertView;
        }

        /**
         * Fills one highway row, or the "no highway record" placeholder when the month is empty or
         * the row is missing. Every branch sets text, colour, strike flag and visibility, because
         * recycled rows may come from another tab.
         */
        private void renderRatingCell(int iDate, int groupPosition, int childPosition, ExpandableListViewChildHolder childHolder) {

            // The listener is replaced on every bind and captures the positions. At click time it
            // looks the row up again and checks childPosition against the real count, so the
            // placeholder child of an empty month does nothing.
            childHolder.m_rlRecord.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int iDate = m_carDetailInfo.getDateByIndex(groupPosition);
                    RatingDataList ratingDataList = m_carDetailInfo.getRatingDataByDate(iDate);
                    if (null != ratingDataList && childPosition < ratingDataList.getDataCnt()) {

                        RatingData ratingData = ratingDataList.getRatingDataByIdx(childPosition);
                        if (null != ratingData) {
                            String strDate = ratingData.getDate();
                            String strBatchID = ratingData.getBatchID();

                            if (!TextUtils.isEmpty(strDate) && !TextUtils.isEmpty(strBatchID)) {
                                // Saved before the query because the reply handler needs it to
                                // build RatingDetailFragment.
                                m_ratingDataSel = ratingData;
                                queryRatingDetail(strDate, strBatchID);
                            }
                        }
                    }
                }
            });

            RatingDataList ratingDataList = m_carDetailInfo.getRatingDataByDate(iDate);
            if (null != ratingDataList && ratingDataList.getDataCnt() > 0) {

                RatingData ratingData = ratingDataList.getRatingDataByIdx(childPosition);
                if (null != ratingData) {

                    int iAmount = ratingData.getAmt();
                    int iStatus = ratingData.getStatusCode();
                    String strStatus = ratingData.getStatusMsg();

                    String strAmount = "" + iAmount;
                    strAmount = String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), strAmount);
                    strAmount += getString(R.string.newhome_dollar_unit);

                    String strDate = ratingData.getDate();
                    strDate = formatDateMDWeek(strDate);

                    int iType = 5;

                    // Status 0 maps to type 1, unless the amount is positive and the car's trial
                    // balance is negative; then it maps to type 4 with the owe message instead of
                    // the server message. Status 1 maps to type 3, statuses 2 to 5 map to type 2,
                    // and any other value keeps type 5.
                    switch (iStatus) {

                        case 0: {

                            int iBalance = m_carInfo.getTrialBalance();
                            if (iAmount > 0 && iBalance < 0) {
                                iType = 4;
                                strStatus = getString(R.string.car_detail_rating_msg_owe);
                            } else {
                                iType = 1;
                            }
                            break;
                        }
                        case 1: {

                            iType = 3;
                            break;
                        }
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            iType = 2;
                            break;
                    }

                    childHolder.m_tvDate.setText(strDate);
                    childHolder.m_tvAmount.setText(strAmount);
                    childHolder.m_tvAmount.setTextColor(getResources().getColor(R.color.dark_gray_text_color));
                    // Clears strike-through that a recycled street row may have set.
                    childHolder.m_tvAmount.setPaintFlags(childHolder.m_tvAmount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    childHolder.m_status.setStatusColorByType(iType);
                    childHolder.m_status.setStatus(strStatus);
                    childHolder.m_status.setVisibility(View.VISIBLE);

                    childHolder.m_rlRecord.setVisibility(View.VISIBLE);
                    childHolder.m_rlNoRecord.setVisibility(View.GONE);
                    return;
                }
            }

            String strNoRecord = getString(R.string.car_detail_rating_no_highway_record);
            childHolder.m_tvNoRecord.setText(strNoRecord);
            childHolder.m_rlRecord.setVisibility(View.GONE);
            childHolder.m_rlNoRecord.setVisibility(View.VISIBLE);
        }

        /**
         * Fills one street parking row, or the "no street record" placeholder. Tapping a row opens
         * ParkingRoadDetailFragment for that record.
         */
        private void renderRoadParkingCell(int iDate, int groupPosition, int childPosition, ExpandableListViewChildHolder childHolder) {

            childHolder.m_rlRecord.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int iDate = m_carDetailInfo.getDateByIndex(groupPosition);
                    RoadDetailList roadDetailList = m_carDetailInfo.getRoadDetailDataByDate(iDate);
                    if (null != roadDetailList && childPosition < roadDetailList.getDataCnt()) {

                        RoadDetail roadDetail = roadDetailList.getRoadDetailByIdx(childPosition);
                        if (null != roadDetail) {
                            HomeActivity homeActivity = (HomeActivity) getActivity();
                            if (null != homeActivity) {
                                homeActivity.showFragment(ParkingRoadDetailFragment.newInstance(roadDetail, m_carInfo));
                            }
                        }
                    }
                }
            });

            RoadDetailList roadDetailList = m_carDetailInfo.getRoadDetailDataByDate(iDate);
            if (null != roadDetailList && roadDetailList.getDataCnt() > 0) {

                RoadDetail roadDetail = roadDetailList.getRoadDetailByIdx(childPosition);
                if (null != roadDetail) {

                    int iStatus = roadDetail.getStatus();

                    String strDate = roadDetail.getArriveTime();
                    strDate = formatDateMDWeek(strDate);
                    String strAmount = "";
                    strAmount = String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), roadDetail.getPrice());
                    strAmount += getString(R.string.newhome_dollar_unit);

                    String strDisplayStatus = "";
                    int iType = 5;
                    boolean bAddStrike = false;
                    // Status 0 is pending (type 1), 1 is deduct OK (type 2), 2 is deduct failed
                    // (type 3, struck through) and 3 is cancelled (type 5, struck through). Any
                    // other value shows an empty status with type 5 and no strike.
                    switch (iStatus) {
                        case 0:{
                            strDisplayStatus = getString(R.string.car_detail_road_parking_status_pending);
                            iType = 1;
                            break;
                        }
                        case 1:{
                            strDisplayStatus = getString(R.string.car_detail_road_parking_status_deduct_ok);
                            iType = 2;
                            break;
                        }
                        case 2:{
                            strDisplayStatus = getString(R.string.car_detail_road_parking_status_deduct_failed);
                            iType = 3;
                            bAddStrike = true;
                            break;
                        }
                        case 3:{
                            strDisplayStatus = getString(R.string.car_detail_road_parking_status_cancel);
                            iType = 5;
                            bAddStrike = true;
                            break;
                        }
                    }

                    childHolder.m_status.setStatusColorByType(iType);
                    childHolder.m_status.setStatus(strDisplayStatus);
                    childHolder.m_status.setVisibility(View.VISIBLE);

                    childHolder.m_tvAmount.setText(strAmount);
                    childHolder.m_tvDate.setText(strDate);
                    childHolder.m_tvAmount.setTextColor(getResources().getColor(R.color.dark_gray_text_color));

                    // The flag is set or cleared explicitly each time so recycled rows never carry
                    // over strike-through.
                    if (bAddStrike) {
                        childHolder.m_tvAmount.setPaintFlags(childHolder.m_tvAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        childHolder.m_tvAmount.setPaintFlags(childHolder.m_tvAmount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    childHolder.m_rlRecord.setVisibility(View.VISIBLE);
                    childHolder.m_rlNoRecord.setVisibility(View.GONE);
                    return;
                }
            }

            String strNoRecord = getString(R.string.car_detail_rating_no_street_record);
            childHolder.m_tvNoRecord.setText(strNoRecord);
            childHolder.m_rlRecord.setVisibility(View.GONE);
            childHolder.m_rlNoRecord.setVisibility(View.VISIBLE);
        }

        /**
         * Fills one refill row, or the "no refill record" placeholder; tapping a row opens
         * RefillDetailFragment.
         */
        private void renderRefillCell(int iDate, int groupPosition, int childPosition, ExpandableListViewChildHolder childHolder) {

            childHolder.m_rlRecord.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int iDate = m_carDetailInfo.getDateByIndex(groupPosition);
                    RefillDataList refillDataList = m_carDetailInfo.getRefillDataByDate(iDate);
                    if (null != refillDataList && childPosition < refillDataList.getDataCnt()) {

                        RefillData refillData = refillDataList.getRefillDataByIdx(childPosition);
                        if (null != refillData) {
                            HomeActivity homeActivity = (HomeActivity) getActivity();
                            if (null != homeActivity) {
                                homeActivity.showFragment(RefillDetailFragment.newInstance(refillData, m_carInfo));
                            }
                        }
                    }
                }
            });

            RefillDataList refillDataList = m_carDetailInfo.getRefillDataByDate(iDate);
            if (null != refillDataList && refillDataList.getDataCnt() > 0) {

                RefillData refillData = refillDataList.getRefillDataByIdx(childPosition);
                if (null != refillData) {

                    int iAmount = refillData.getAmt();
                    int iStatus = refillData.getStatus();
                    String strStatus = "";

                    String strAmount = "" + iAmount;
                    strAmount = String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), strAmount);
                    strAmount += getString(R.string.newhome_dollar_unit);

                    String strDate = refillData.getDate();
                    strDate = formatDateMDWeek(strDate);

                    int iColorId = R.color.dark_gray_text_color;
                    int iType = 5;
                    // Only status 1 changes the status type (to 2). Statuses 2 and 3 colour the
                    // amount with the status_view_peech colour. Statuses 5 to 9 share the refund
                    // text, and an unlisted status shows an empty status text.
                    switch (iStatus) {
                        case 1:
                            strStatus = getString(R.string.car_detail_credit_status_ok);
                            iType = 2;
                            break;
                        case 2:
                            strStatus = getString(R.string.car_detail_credit_status_cancelled);
                            iColorId = R.color.status_view_peech;
                            break;
                        case 3:
                            strStatus = getString(R.string.car_detail_credit_status_decrease);
                            iColorId = R.color.status_view_peech;
                            break;
                        case 4:
                            strStatus = getString(R.string.car_detail_credit_status_increase);
                            break;
                        case 5:
                            strStatus = getString(R.string.car_detail_credit_status_refund);
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            strStatus = getString(R.string.car_detail_credit_status_refund);
                            break;
                    }

                    childHolder.m_tvDate.setText(strDate);
                    childHolder.m_tvAmount.setText(strAmount);
                    // The amount colour is reset to dark gray for all statuses other than 2 and 3,
                    // so a recycled row loses its old colour.
                    childHolder.m_tvAmount.setTextColor(getResources().getColor(iColorId));
                    childHolder.m_tvAmount.setPaintFlags(childHolder.m_tvAmount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    childHolder.m_status.setStatusColorByType(iType);
                    childHolder.m_status.setStatus(strStatus);
                    childHolder.m_status.setVisibility(View.VISIBLE);

                    childHolder.m_rlRecord.setVisibility(View.VISIBLE);
                    childHolder.m_rlNoRecord.setVisibility(View.GONE);
                    return;
                }
            }

            String strNoRecord = getString(R.string.car_detail_refill_no_record);
            childHolder.m_tvNoRecord.setText(strNoRecord);
            childHolder.m_rlRecord.setVisibility(View.GONE);
            childHolder.m_rlNoRecord.setVisibility(View.VISIBLE);
        }

        /**
         * Fills one payment row, or the "no payment record" placeholder. A tap with a non-empty
         * date queries the payment detail, and the reply opens PaymentDetailFragment.
         */
        private void renderPaymentCell(int iDate, int groupPosition, int childPosition, ExpandableListViewChildHolder childHolder) {

            childHolder.m_rlRecord.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int iDate = m_carDetailInfo.getDateByIndex(groupPosition);
                    PaymentDataList paymentDataList = m_carDetailInfo.getPaymentDataByDate(iDate);
                    if (null != paymentDataList && childPosition < paymentDataList.getDataCnt()) {

                        PaymentData paymentData = paymentDataList.getPaymentDataByIdx(childPosition);
                        if (null != paymentData) {

                            String strDate = paymentData.getDate();
                            if (!TextUtils.isEmpty(strDate)) {
                                queryPaymentDetail(strDate, paymentData);
                            }
                        }
                    }
                }
            });

            PaymentDataList paymentDataList = m_carDetailInfo.getPaymentDataByDate(iDate);
            if (null != paymentDataList && paymentDataList.getDataCnt() > 0) {

                PaymentData paymentData = paymentDataList.getPaymentDataByIdx(childPosition);
                if (null != paymentData) {

                    int iAmount = paymentData.getAmt();

                    String strAmount = "" + iAmount;
                    strAmount = String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), strAmount);
                    strAmount += getString(R.string.newhome_dollar_unit);

                    String strDate = paymentData.getDate();
                    strDate = formatDateMDWeek(strDate);

                    childHolder.m_tvDate.setText(strDate);
                    childHolder.m_tvAmount.setText(strAmount);
                    childHolder.m_tvAmount.setTextColor(getResources().getColor(R.color.dark_gray_text_color));
                    childHolder.m_tvAmount.setPaintFlags(childHolder.m_tvAmount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    // Payment rows have no status label, so the status view is hidden.
                    childHolder.m_status.setVisibility(View.GONE);

                    childHolder.m_rlRecord.setVisibility(View.VISIBLE);
                    childHolder.m_rlNoRecord.setVisibility(View.GONE);
                    return;
                }
            }

            String strNoRecord = getString(R.string.car_detail_payment_no_record);
            childHolder.m_tvNoRecord.setText(strNoRecord);
            childHolder.m_rlRecord.setVisibility(View.GONE);
            childHolder.m_rlNoRecord.setVisibility(View.VISIBLE);
        }

        /**
         * Rows react through their own click listeners, not through list selection.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return false;
        }

        /**
         * Children read their data from the fragment, so there is no child object.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }
    }

    /**
     * View cache for a group row, stored in the row's tag. Style 1 holds the month total and style
     * 2 holds the balance record.
     */
    class ExpandableListViewGroupHolder {

        RelativeLayout      m_rlRoot        = null;
        TextView            m_tvDate        = null;
        RelativeLayout      m_rlStyle1      = null;
        TextView            m_tvAmount      = null;
        RelativeLayout      m_rlStyle2      = null;
        TextView            m_tvBalance     = null;
        TextView            m_tvBalanceDesc = null;
        TextView            m_tvBalanceUnit = null;
    }

    /**
     * View cache for a child row. The record and no-record layouts are toggled so that only one is
     * visible at a time.
     */
    class ExpandableListViewChildHolder {

        RelativeLayout      m_rlNoRecord    = null;
        TextView            m_tvNoRecord    = null;
        RelativeLayout      m_rlRecord      = null;
        TextView            m_tvDate        = null;
        TextView            m_tvAmount      = null;
        StatusView          m_status        = null;
    }
}
