/*
 * Shows a two-tab notification list: account-related ETC service messages on one tab and other
 * service messages on the other. Each tab's list is fetched from the server the first time that
 * tab is shown, and tapping a row runs the action the message carries. Server responses arrive
 * through onDataRecovery, which stores the lists, redraws them and replays m_pendingPushExtraData.
 * That pending action comes from a push at construction or from a tap, and is replayed until
 * procActionType reports it handled, so actions needing car details can finish once the data
 * arrives. Read state lives in MsgReadManager, and the inner adapter reads the current tab's list
 * straight from the fragment's fields.
 */
package com.weltero.etc.ui.notification;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.datatype.CarAndIDNoAndURL;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.CarNoIDNoURLAndSmartID;
import com.weltero.etc.datatype.MessageData;
import com.weltero.etc.datatype.MessageList;
import com.weltero.etc.datatype.PushExtraData;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.manager.MsgReadManager;
import com.weltero.etc.ui.addcars.CarInfoFragment;
import com.weltero.etc.ui.bankee.BankeeSettingFragment;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.cardetail.CarDetailFragment;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.ebill.EBillNotificationFragment;
import com.weltero.etc.ui.eparking.EParkingApplyStep1Fragment;
import com.weltero.etc.ui.eparking.EParkingBannerFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.ui.owedetail.OweDetailFragment;
import com.weltero.etc.ui.parkingroad.ParkingRoadApplyRecordFragment;
import com.weltero.etc.ui.slidemenu.SlideMenuActionCmd;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.Base64;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row taps arrive through onItemClick. Tab button clicks arrive through the onClick override,
 * which passes any other view on to BaseFragment.
 */
public class NotificationFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Builds the fragment and stores the initial tab and push payload in plain fields, not in an
     * arguments bundle.
     */
    public static NotificationFragment newInstance(int iInitTabIdx, String pushExtraJson) {
        NotificationFragment newObj = new NotificationFragment();
        newObj.setData(iInitTabIdx, pushExtraJson);
        return newObj;
    }

    /**
     * A null or empty JSON string leaves any earlier pending push action in place. The tab index
     * is applied once, by setDefaultTab on the next onActive.
     */
    public void setData(int iInitTabIdx, String pushExtraJson) {
        m_iInitTabIdx = iInitTabIdx;
        if (!TextUtils.isEmpty(pushExtraJson)) {
            m_pendingPushExtraData = new PushExtraData(pushExtraJson);
        }
    }

    /**
     * TAB_NONE marks "no tab chosen". setDefaultTab treats any negative initial index as "use the
     * ETC tab".
     */
    public static final int TAB_NONE = -1;
    public static final int TAB_ETC_SERVICE = 0;
    public static final int TAB_OTHER_SERVICE = 1;

    private Button m_btnAccount = null;
    private Button m_btnService = null;

    private RelativeLayout m_rlNoData = null;
    private TextView m_tvNoData = null;

    private ListView m_lvContent = null;
    private Typeface m_tfRegular = null;
    private Typeface m_tfMedium = null;
    private ListViewAdapter m_lvAdapter = null;

    /**
     * Starts as TAB_NONE so the first setTabIndex call never hits its same-tab early return.
     */
    private int m_iTabIdx = TAB_NONE;
    private int m_iInitTabIdx = TAB_NONE;   //init tab index

    /**
     * Null means the list has not loaded yet. The query methods only send a request while the list
     * is null, so a list that fails to load is requested again on the next switch to its tab.
     */
    private MessageList m_etcServiceMsgList = null;
    private MessageList m_otherServiceMsgList = null;
    /**
     * A push action still waiting to run. It is cleared only when procActionType returns true.
     */
    private PushExtraData m_pendingPushExtraData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // When the fragment is recreated from saved state, no layout is inflated and null is
        // returned, so the view fields stay null.
        if (savedInstanceState != null)
            return null;

        View viewLayout = inflater.inflate(R.layout.fragment_notification, container, false);

        initNavBar(viewLayout);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.notification_title));

        initLayout(viewLayout);

        return viewLayout;
    }

    @Override
    public void onActive() {
        super.onActive();

        // Runs on every activation. After the first one has used up the initial tab, this always
        // returns to the ETC tab, even if the user had moved to the other tab.
        setDefaultTab();

        FAUtil.logPageView("通知中心");
    }

    /**
     * Retries the pending action after a response. If procActionType returns false, for example
     * because car data is still loading, the action is kept for the next response.
     */
    private void procPendingExtraData() {
        if (m_pendingPushExtraData != null) {
            if (procActionType(m_pendingPushExtraData)) {
                m_pendingPushExtraData = null;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            FAUtil.logPageView("通知中心");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Personal type 11 messages are not marked read when tapped, so they are all marked here
        // when the fragment goes away.
        setType11MsgRead();
    }

    /**
     * Example: an initial index of 1 shows the other-service tab and resets m_iInitTabIdx to -1.
     * Every later activation then goes to TAB_ETC_SERVICE.
     */
    private void setDefaultTab() {
        if (m_iInitTabIdx >= 0) {
            setTabIndex(m_iInitTabIdx);
            m_iInitTabIdx = TAB_NONE;
        } else {
            setTabIndex(TAB_ETC_SERVICE);
        }
    }

    @Override
    public void onClick(View viewClicked) {
        int iViewID = viewClicked.getId();

        if (iViewID == R.id.btnAccount) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_NOTIFICATION_ACCOUNT_TAB);
            setTabIndex(TAB_ETC_SERVICE);
        } else if (iViewID == R.id.btnService) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_NOTIFICATION_SERVICE_TAB);
            setTabIndex(TAB_OTHER_SERVICE);
        } else {
            super.onClick(viewClicked);
        }
    }

    /**
     * Only responses that the base class accepts are handled. Each branch reads RtCode and RtMsg
     * the same way: "8999" opens the timeout dialog, any other code except "0000" is logged and
     * shown in an alert, and "0000" is parsed as success.
     */
    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData) {

        if (!super.onDataRecovery(recoveryData))
            return false;

        // startsWith is used because the requested message type is appended to the command name.
        if (recoveryData.m_strCmd.startsWith("WS_CMD_QUERY_MESSAGE_LIST")) {
            String strRetCode = recoveryData.m_jsonData.optString("RtCode");
            String strRetMsg = recoveryData.m_jsonData.optString("RtMsg");

            if (strRetCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRetMsg);
            } else if (strRetCode.compareToIgnoreCase("0000") != 0) {
                LogUtil.log(strRetMsg);
                showAlertDialog(strRetMsg);
            } else {
                //sucess case
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    JSONArray jsonArrayMessageList = jsonContent.optJSONArray("MessageList");
                    if (jsonArrayMessageList != null) {
                        // the message type is appended to the command name
                        int iQueryMsgType = NumberUtil.stringToInt(recoveryData.m_strCmd.replace("WS_CMD_QUERY_MESSAGE_LIST", ""));
                        if (iQueryMsgType == 0) {
                            m_otherServiceMsgList = new MessageList(jsonArrayMessageList);
                        } else if (iQueryMsgType == 1) {
                            m_etcServiceMsgList = new MessageList(jsonArrayMessageList);
                        }
                    }
                }
            }

            // These run after every list response, failures included. The screen is redrawn, and a
            // pending push action gets its attempt once the list request has finished either way.
            updateLayout();
            procPendingExtraData();
        } else if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_SERVICE_MESSAGE_DETAIL") == 0) {

            String strRetCode = recoveryData.m_jsonData.optString("RtCode");
            String strRetMsg = recoveryData.m_jsonData.optString("RtMsg");

            if (strRetCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRetMsg);
            } else if (strRetCode.compareToIgnoreCase("0000") != 0) {
                LogUtil.log(strRetMsg);
                showAlertDialog(strRetMsg);
            } else {
                //sucess case
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    // Detail HTML is shown only when Status is 0 and MessageContent is not empty.
                    // Otherwise the response is dropped without any message.
                    int iStatus = jsonContent.optInt("Status");
                    if (iStatus == 0) {
                        String strMsgContent = jsonContent.optString("MessageContent");
                        if (!TextUtils.isEmpty(strMsgContent)) {
                            showHtmlContent(strMsgContent);
                        }
                    }
                }
            }
        } else if (recoveryData.m_strCmd.startsWith("WS_CMD_QUERY_CAR_DETAIL_BY_CAR_NUMBER_AND_ID_NO")) {
            String strRetCode = recoveryData.m_jsonData.optString("RtCode");
            String strRetMsg = recoveryData.m_jsonData.optString("RtMsg");

            if (strRetCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRetMsg);
            } else if (strRetCode.compareToIgnoreCase("0000") != 0) {
                LogUtil.log(strRetMsg);
                showAlertDialog(strRetMsg);
            } else {
                //sucess case
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    JSONArray jsonArrayCarNumberList = jsonContent.optJSONArray("CarNumberList");
                    if (jsonArrayCarNumberList != null) {
                        // Only the first entry of CarNumberList is used. It is matched to a car
                        // already known to CarInfoManager by car number and ID number, and a car
                        // that is not found is ignored.
                        JSONObject jsonObjCarDetail = jsonArrayCarNumberList.optJSONObject(0);
                        if (jsonObjCarDetail != null) {
                            String strCarNo = jsonObjCarDetail.optString("CarNumber");
                            String strIDNo = jsonObjCarDetail.optString("IdNo");

                            CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(strCarNo, strIDNo);
                            if (carInfo != null) {
                                // Detail data is filled in only if the car lacks it. The action
                                // replayed below then finds isDataReady true and can open its
                                // screen.
                                if (!carInfo.isDataReady()) {
                                    carInfo.setCarData(jsonObjCarDetail);
                                }

                                // For a locked account, an alert is shown and the pending action
                                // is left unrun and kept.
                                if (carInfo.isAccountLocked()) {
                                    AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.newhome_account_locked2));
                                } else {
                                    procPendingExtraData();
                                }
                            }
                        }
                    }
                }
            }
        } else if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CAR_LIST_BY_SMART_ID") == 0) {
            String strRetCode = recoveryData.m_jsonData.optString("RtCode");
            String strRetMsg = recoveryData.m_jsonData.optString("RtMsg");

            if (strRetCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRetMsg);
            } else if (strRetCode.compareToIgnoreCase("0000") != 0) {
                LogUtil.log(strRetMsg);
                showAlertDialog(strRetMsg);
            } else {
                //sucess case
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    JSONArray jsonArrayCarNumberList = jsonContent.optJSONArray("CarNumberList");
                    if (jsonArrayCarNumberList != null) {
                        // The refreshed car list is merged into CarInfoManager before the pending
                        // action is replayed, so a car-based action can now find its data.
                        CarInfoManager.getInstance().addRemoteCarInfo(jsonArrayCarNumberList);
                        procPendingExtraData();
                    }
                }
            }
        } else if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_UPDATE_ACCOUNT_MESSAGE_CLICK") == 0) {
            String strRetCode = recoveryData.m_jsonData.optString("RtCode");
            String strRetMsg = recoveryData.m_jsonData.optString("RtMsg");

            // Reporting a click is done in the background. A timeout is ignored, a failure is only
            // logged, and nothing is shown to the user.
            if (strRetCode.compareToIgnoreCase("8999") == 0) {
                // timeout is ignored for this request
            } else if (strRetCode.compareToIgnoreCase("0000") != 0) {
                LogUtil.log(strRetMsg);
            } else {
                //sucess case
                if (strRetCode.compareToIgnoreCase("0000") == 0) {
                    JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                    if (jsonContent != null) {
                        int iStatus = jsonContent.optInt("Status");
                        LogUtil.log("update account message click status " + iStatus);
                    }
                }
            }
        }
        // Returns true for any command the base accepted, including commands this method does not
        // recognize.
        return true;
    }

    // marks personal messages with action type 11 as read
    private void setType11MsgRead() {
        // Each list is scanned on its own and a null list is skipped. The IDs of personal messages
        // whose extra data has action type 11 are passed to MsgReadManager in one batch, which may
        // be empty.
        if (m_etcServiceMsgList != null) {
            int count = m_etcServiceMsgList.getMessageCount();
            ArrayList<Integer> ids = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                MessageData data = m_etcServiceMsgList.getMessageData(i);

                if (data.isPersonal()) {
                    PushExtraData extraData = data.getExtraData();
                    if (extraData != null) {
                        if (extraData.getActionTypeAsInt() == 11) {
                            ids.add(data.getID());
                        }
                    }

                }
            }

            MsgReadManager.getInstance().setMsgRead(ids);
        }

        if (m_otherServiceMsgList != null) {
            int count = m_otherServiceMsgList.getMessageCount();
            ArrayList<Integer> ids = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                MessageData data = m_otherServiceMsgList.getMessageData(i);

                if (data.isPersonal()) {
                    PushExtraData extraData = data.getExtraData();
                    if (extraData != null) {
                        if (extraData.getActionTypeAsInt() == 11) {
                            ids.add(data.getID());
                        }
                    }
                }
            }

            MsgReadManager.getInstance().setMsgRead(ids);
        }
    }

    /**
     * A request is sent only when the list is not loaded, the fragment has an activity and
     * CarInfoManager gives at least one car. Without a login, the token and account ID are sent as
     * empty strings. Type 1 matches the ETC branch in onDataRecovery.
     */
    private void queryEtcServiceData() {
        if (m_etcServiceMsgList == null) {
            FragmentActivity curAct = getActivity();
            if (curAct != null) {
                CarAndIDNo[] carReqObj = CarInfoManager.getInstance().getCarListReqObj();
                if ((carReqObj != null) && (carReqObj.length > 0)) {
                    String strSmartToken = "";
                    String strAccountID = "";

                    if (LoginManager.getInstance().isUserLogin()) {
                        strSmartToken = LoginManager.getInstance().getUserSmartToken();
                        strAccountID = LoginManager.getInstance().getUserAccountID();
                    }
                    reqQueryMessageList(strSmartToken, strAccountID,
                            InfoUtil.getDeviceID(curAct), 1, carReqObj);
                }
            }
        }

        // Shows the empty state right away until the response arrives, or keeps showing the
        // already loaded list.
        updateLayout();
    }

    private void queryOtherServiceData() {
        if (m_otherServiceMsgList == null) {
            FragmentActivity curAct = getActivity();
            if (curAct != null) {
                CarAndIDNo[] carReqObj = CarInfoManager.getInstance().getCarListReqObj();
                if ((carReqObj != null) && (carReqObj.length > 0)) {
                    String strSmartToken = "";
                    String strAccountID = "";

                    if (LoginManager.getInstance().isUserLogin()) {
                        strSmartToken = LoginManager.getInstance().getUserSmartToken();
                        strAccountID = LoginManager.getInstance().getUserAccountID();
                    }
                    // Type 0 is the value that onDataRecovery stores into m_otherServiceMsgList.
                    reqQueryMessageList(strSmartToken, strAccountID,
                            InfoUtil.getDeviceID(curAct), 0, carReqObj);
                }
            }
        }

        updateLayout();
    }

    /**
     * The result comes back through the WS_CMD_QUERY_SERVICE_MESSAGE_DETAIL branch of
     * onDataRecovery, which shows the decoded HTML.
     */
    private void queryServiceMessageDetail(int iMsgID) {
        reqQueryServiceMessageDetail(iMsgID);
    }

    /**
     * Binds the views and wires clicks to this fragment. The two typefaces are created once per
     * fragment instance and shared by all list cells to mark read and unread rows.
     */
    private void initLayout(View viewLayout) {

        m_btnAccount = (Button) viewLayout.findViewById(R.id.btnAccount);
        m_btnAccount.setOnClickListener(this);

        m_btnService = (Button) viewLayout.findViewById(R.id.btnService);
        m_btnService.setOnClickListener(this);

        m_rlNoData = (RelativeLayout) viewLayout.findViewById(R.id.rlNoData);
        m_tvNoData = (TextView) viewLayout.findViewById(R.id.tvNoData);

        m_lvAdapter = new ListViewAdapter();
        m_lvContent = (ListView) viewLayout.findViewById(R.id.lvNotification);
        m_lvContent.setOnItemClickListener(this);
        m_lvContent.setAdapter(m_lvAdapter);

        if (m_tfRegular == null)
            m_tfRegular = Typeface.create(getString(R.string.font_roboto_regular), Typeface.NORMAL);
        if (m_tfMedium == null)
            m_tfMedium = Typeface.create(getString(R.string.font_roboto_medium), Typeface.NORMAL);
    }

    private void setTabIndex(int iTabIdx) {
        // Selecting the current tab again does nothing, so repeated activations on the same tab do
        // not log the page view again or start another query.
        if (m_iTabIdx == iTabIdx)
            return;

        m_iTabIdx = iTabIdx;

        // The selected tab button gets the selected background with white text, and the other
        // button gets the deselected colours.
        if (m_iTabIdx == TAB_ETC_SERVICE) { //etc服務通知
            FAUtil.logPageView("通知中心_ETC服務通知");

            m_btnAccount.setBackgroundColor(getResources().getColor(R.color.car_detail_tab_bg_selected));
            m_btnAccount.setTextColor(getResources().getColor(R.color.white));
            m_btnService.setBackgroundColor(getResources().getColor(R.color.car_detail_tab_bg_deselected));
            m_btnService.setTextColor(getResources().getColor(R.color.light_blue_text_color));

            m_tvNoData.setText(getString(R.string.notification_no_account_data));

            // Called after m_iTabIdx is updated, because updateLayout and the adapter decide what
            // to show from the current tab.
            queryEtcServiceData();
        } else if (m_iTabIdx == TAB_OTHER_SERVICE) {    //優惠訊息通知
            FAUtil.logPageView("通知中心_優惠訊息通知");

            m_btnAccount.setBackgroundColor(getResources().getColor(R.color.car_detail_tab_bg_deselected));
            m_btnAccount.setTextColor(getResources().getColor(R.color.light_blue_text_color));
            m_btnService.setBackgroundColor(getResources().getColor(R.color.car_detail_tab_bg_selected));
            m_btnService.setTextColor(getResources().getColor(R.color.white));

            m_tvNoData.setText(getString(R.string.notification_no_service_data));

            queryOtherServiceData();
        }

        // For an index other than the two tabs, only the value is stored, and updateLayout then
        // shows the empty state.
        updateLayout();
    }

    /**
     * Chooses between the empty-state panel and the list. The empty state is used for a missing or
     * empty list, or when no valid tab is selected. Otherwise the list is shown and the adapter is
     * told its data changed.
     */
    private void updateLayout() {
        if (m_iTabIdx == TAB_ETC_SERVICE) {
            if ((m_etcServiceMsgList == null) ||
                    (m_etcServiceMsgList.getMessageCount() <= 0)) {
                // The empty text is set again because this can run after a response, not only
                // after setTabIndex.
                m_tvNoData.setText(getString(R.string.notification_no_account_data));

                m_lvContent.setVisibility(View.GONE);
                m_rlNoData.setVisibility(View.VISIBLE);
                return;
            }
        } else if (m_iTabIdx == TAB_OTHER_SERVICE) {
            if ((m_otherServiceMsgList == null) ||
                    (m_otherServiceMsgList.getMessageCount() <= 0)) {
                m_tvNoData.setText(getString(R.string.notification_no_service_data));

                m_lvContent.setVisibility(View.GONE);
                m_rlNoData.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            m_lvContent.setVisibility(View.GONE);
            m_rlNoData.setVisibility(View.VISIBLE);
            return;
        }

        m_lvContent.setVisibility(View.VISIBLE);
        m_rlNoData.setVisibility(View.GONE);

        // The scroll to the top is posted so it runs after this method returns, once the adapter
        // has been notified. Row taps call notifyDataSetChanged directly and so do not scroll.
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                m_lvContent.setSelection(0);
            }
        });

        m_lvAdapter.notifyDataSetChanged();
    }

    //click list view message item
    @Override
    public void onItemClick(AdapterView<?> adapterView, View viewCell, int index, long lngID) {
        MessageData messageData = null;

        if (m_iTabIdx == TAB_ETC_SERVICE) {
            messageData = m_etcServiceMsgList.getMessageData(index);
        } else if (m_iTabIdx == TAB_OTHER_SERVICE) {
            messageData = m_otherServiceMsgList.getMessageData(index);
        }

        if (messageData != null) {
            boolean bNeedSetMark = true;

            if (messageData.isPersonal()) {
                PushExtraData pushExtraData = messageData.getExtraData();
                // Personal messages are not marked read by default. Below, only those with extra
                // data whose type is not 11 are marked, so a personal message with no extra data
                // stays unread.
                bNeedSetMark = false;

                //update server message status
                reqUpdateAccountMessageClick(messageData.getID(), CommonDataManager.getInstance().getClientID());

                if (pushExtraData != null) {
                    // Stored before running, so that if the action must first load car data, the
                    // response handler can replay it through procPendingExtraData.
                    m_pendingPushExtraData = pushExtraData;

                    if (procActionType(pushExtraData)) {
                        m_pendingPushExtraData = null;
                    }

                    // type 11 messages are marked as read when the fragment is destroyed
                    if (pushExtraData.getActionTypeAsInt() != 11) {
                        bNeedSetMark = true;
                    }
                }
            } else if (messageData.isUrl()) {
                String strURL = messageData.getUrl();
                if (!TextUtils.isEmpty(strURL)) {
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    if (homeActivity != null) {
                        homeActivity.openExternalBrowser(strURL);
                    }
                }
            } else if (messageData.isHtml()) {  //query html message data
                queryServiceMessageDetail(messageData.getID());
            }

            // URL, HTML and other non-personal messages are always marked read, whether or not
            // their action did anything.
            if (bNeedSetMark) {
                MsgReadManager.getInstance().setMsgRead(messageData.getID());
            }

            m_lvAdapter.notifyDataSetChanged();
        }
    }

    //return true: execute success, false: execute fail
    private boolean procActionType(PushExtraData pushExtraData) {
        int iActionType = pushExtraData.getActionTypeAsInt();
        String strActionID = pushExtraData.getActionID();

        switch (iActionType) {
            case 1: {   //query message detail
                // The action ID carries the message ID as text. True is returned as soon as the
                // request is sent, before any response arrives.
                int iMsgID = NumberUtil.stringToInt(strActionID);

                queryServiceMessageDetail(iMsgID);
                return true;
            }
            case 2: {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (homeActivity != null) {
                    homeActivity.openExternalBrowser(strActionID);
                    return true;
                }
            }
            // Each break is reached only when the activity is missing, and it falls through to
            // return false.
            break;
            case 61: {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (homeActivity != null) {
                    // A logged-in user goes straight to the settings fragment. Otherwise the
                    // matching slide-menu command is handed to the activity.
                    if (LoginManager.getInstance().isUserLogin()) {
                        homeActivity.showFragment(BankeeSettingFragment.instantiate(homeActivity, BankeeSettingFragment.class.getName()));
                    } else {
                        homeActivity.procSlideMenuActionCmd(SlideMenuActionCmd.SLIDE_MENU_ACTION_CMD_BANKEE);
                    }
                    return true;
                }
            }
            break;
            case 63: {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (homeActivity != null) {
                    // The action ID is split on "@" and only its URL part is opened in the
                    // external browser.
                    homeActivity.openExternalBrowser(CarNoIDNoURLAndSmartID.parseData(strActionID, "@").getURL());
                    return true;
                }
            }
            break;
            case 12: {
                // The action ID is split on "@" into a car number and an ID number. The car must
                // already be known to CarInfoManager.
                CarAndIDNo carAndIDNo = CarAndIDNo.parseCarAndIDNo(strActionID, "@");
                CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(carAndIDNo.getCarNo(), carAndIDNo.getIDNo());
                if (carInfo != null) {
                    // When the car's details are not loaded, queryCarDetail is sent and false is
                    // returned. The response branch fills in the data and calls
                    // procPendingExtraData, which comes back here with isDataReady true and opens
                    // the screen.
                    if (carInfo.isDataReady()) {
                        HomeActivity homeActivity = (HomeActivity) getActivity();
                        if (homeActivity != null) {
                            // Opens the car detail screen on its rating tab with the street
                            // sub-tab selected.
                            CarDetailFragment fragment = CarDetailFragment.newInstance(carInfo, CarDetailFragment.TAB_INDEX_RATING, CarDetailFragment.TAB2_INDEX_STREET);
                            homeActivity.showFragment(fragment);
                            return true;
                        }
                    } else {
                        queryCarDetail(carInfo);
                    }
                }
            }
            break;
            case 13: {
                CarAndIDNo carAndIDNo = CarAndIDNo.parseCarAndIDNo(strActionID, "@");
                CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(carAndIDNo.getCarNo(), carAndIDNo.getIDNo());
                if (carInfo != null) {
                    if (carInfo.isDataReady()) {
                        HomeActivity homeActivity = (HomeActivity) getActivity();
                        if (homeActivity != null) {
                            OweDetailFragment fragment = OweDetailFragment.newInstance(carInfo);
                            homeActivity.showFragment(fragment);
                            return true;
                        }
                    } else {
                        queryCarDetail(carInfo);
                    }
                }
            }
            break;
            case 14: {
                CarAndIDNo carAndIDNo = CarAndIDNo.parseCarAndIDNo(strActionID, "@");
                CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(carAndIDNo.getCarNo(), carAndIDNo.getIDNo());
                if (carInfo != null) {
                    if (carInfo.isDataReady()) {
                        HomeActivity homeActivity = (HomeActivity) getActivity();
                        if (homeActivity != null) {
                            // The car-based flow is the same as type 12. Here the parking-road
                            // application record opens with null as its second argument.
                            ParkingRoadApplyRecordFragment fragment = ParkingRoadApplyRecordFragment.newInstance(carInfo, null);
                            homeActivity.showFragment(fragment);
                            return true;
                        }
                    } else {
                        queryCarDetail(carInfo);
                    }
                }
            }
            break;
            case 15: {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    // Types 15 and 16 need no action ID and open their screen by class name.
                    activity.showFragment(EParkingBannerFragment.class.getName());
                    return true;
                }
            }
            break;
            case 16: {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    activity.showFragment(EParkingApplyStep1Fragment.class.getName());
                    return true;
                }
            }
            break;
            case 17: {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    // Type 17 opens the parsed URL in the external browser. Type 18 below opens
                    // the same kind of URL inside the app through showURL.
                    CarAndIDNoAndURL data = CarAndIDNoAndURL.parseData(strActionID, "@");
                    if (data != null) {
                        activity.openExternalBrowser(data.getURL());
                        return true;
                    }
                }
            }
            break;
            case 18: {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    CarAndIDNoAndURL data = CarAndIDNoAndURL.parseData(strActionID, "@");
                    if (data != null) {
                        showURL(data.getURL());
                        return true;
                    }
                }
            }
            break;
            case 19: {
                CarAndIDNo carAndIDNo = CarAndIDNo.parseCarAndIDNo(strActionID, "@");
                CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(carAndIDNo.getCarNo(), carAndIDNo.getIDNo());
                if (carInfo != null) {
                    if (carInfo.isDataReady()) {
                        HomeActivity homeActivity = (HomeActivity) getActivity();
                        if (homeActivity != null) {
                            CarInfoFragment fragment = CarInfoFragment.newInstance(carInfo);
                            homeActivity.showFragment(fragment);
                            return true;
                        }
                    } else {
                        // Type 19 follows the same load-then-replay flow as type 12 and opens the
                        // car information screen.
                        queryCarDetail(carInfo);
                    }
                }
            }
            break;
            case 20: {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    // Opens a fixed content page whose address AppDefine builds from the given
                    // path. The title comes from a string resource.
                    activity.showFragment(WebContentFragment.newInstance(
                            0,
                            AppDefine.getFETCURL(getActivity(), "/ContentFiles_UX/HTMLContent/ACL/index.html"),
                            "",
                            getString(R.string.credit_card_refill_home_auto_refill)
                    ));
                    return true;
                }
            }
            break;
            case 21: {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    CarAndIDNoAndURL objData = CarAndIDNoAndURL.parseData(strActionID, "@");
                    if (objData != null) {
                        // The car number, ID number and URL parsed from the "@"-separated action
                        // ID are all passed to the e-bill screen.
                        activity.showFragment(EBillNotificationFragment.newInstance(objData.getCarNo(), objData.getIDNo(), objData.getURL()));
                        return true;
                    }
                }
            }
            break;
            case 22: {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    NewHomeFragment fragment = NewHomeFragment.newInstance(true);
                    // Replaces the back stack root with a new home fragment rather than pushing a
                    // screen on top.
                    activity.showFragmentAsRoot(fragment);
                    return true;
                }
            }
            break;
            default:
                break;
        }

        return false;
    }

    /**
     * A logged-in user with a linked car refreshes the whole car list by smart ID, and that
     * response adds remote cars before replaying the pending action. Otherwise only this car is
     * queried, using its own request token, and that response fills its details. Both paths end in
     * the same replay.
     */
    private void queryCarDetail(CarInfo carInfo) {
        if (LoginManager.getInstance().isUserLogin() && carInfo.isLink()) {
            reqQueryCarListBySmartID(
                    LoginManager.getInstance().getUserSmartToken(),
                    LoginManager.getInstance().getUserAccountID(),
                    true);
        } else {
            reqQueryCarDetailByCarNumberAndIDNo(
                    carInfo.getReqToken(),
                    "",
                    carInfo.getCarNo(),
                    carInfo.getIDNo(),
                    true,
                    null);
        }
    }

    /**
     * Opens the URL in the in-app web content screen under the notification title. Nothing happens
     * if the fragment has no activity.
     */
    private void showURL(String url) {
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            WebContentFragment fragment = WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, url, "", getString(R.string.notification_title));
            activity.showFragment(fragment);
        }
    }

    /**
     * The detail content arrives as Base64. A decode that gives null or empty text shows nothing.
     */
    private void showHtmlContent(String html) {
        String strContent = decodeBase64Content(html);
        if (!TextUtils.isEmpty(strContent)) {
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                WebContentFragment fragment = WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_HTML, "", strContent, getString(R.string.notification_title));
                activity.showFragment(fragment);
            }
        }
    }

    /**
     * Returns null for empty input or when Base64.decode gives null. The bytes are read as UTF-8,
     * and Html.fromHtml(...).toString() removes the markup, leaving plain text.
     */
    private String decodeBase64Content(String base64Body) {
        String utf8Body = null;

        if (TextUtils.isEmpty(base64Body)) {
            return null;
        }

        byte[] decodeByte = Base64.decode(base64Body);
        if (decodeByte == null) {
            return null;
        }

        try {
            utf8Body = new String(decodeByte, "UTF-8");
            utf8Body = Html.fromHtml(utf8Body).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return utf8Body;
    }

    /**
     * A year-month-day value is rewritten as the year number, a slash, and the month/day text from
     * DATE_TYPE_MD_SLASH. An empty value, or one that does not parse, is returned unchanged.
     */
    private String formatTimestamp(String timestamp) {
        if (!TextUtils.isEmpty(timestamp)) {
            Calendar calendar = CalendarUtil.stringToCalendar(timestamp, CalendarUtil.DATE_TYPE_YMD);
            if (calendar != null) {
                timestamp =
                        String.format(Locale.getDefault(), "%s/%s",
                                calendar.get(Calendar.YEAR),
                                CalendarUtil.calendarToString(calendar, CalendarUtil.DATE_TYPE_MD_SLASH));
            }
        }

        return timestamp;
    }

    /**
     * Held in each cell's tag so a recycled row reuses its looked-up views instead of calling
     * findViewById again.
     */
    class ViewHolder {
        TextView m_tvNotiDate = null;
        TextView m_tvNotiContent = null;
        ImageView m_ivDot = null;
        ImageView m_ivArrow = null;
    }

    /**
     * Has no list of its own. Every call reads the current tab and that tab's list from the
     * fragment, so callers must notify it after changing either one.
     */
    private class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 when no valid tab is selected or the tab's list is null. As a result,
            // getView is only asked for rows of a loaded list.
            if (m_iTabIdx == TAB_ETC_SERVICE) {
                if (m_etcServiceMsgList != null) {
                    return m_etcServiceMsgList.getMessageCount();
                }
            } else if (m_iTabIdx == TAB_OTHER_SERVICE) {
                if (m_otherServiceMsgList != null) {
                    return m_otherServiceMsgList.getMessageCount();
                }
            }

            return 0;
        }

        @Override
        public Object getItem(int index) {
            // Returns the position itself, not the message. Item lookups go through the message
            // lists by index.
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View oldViewCell, ViewGroup viewGroup) {
            // A new cell is inflated only when the ListView has no recycled cell to offer.
            if (oldViewCell == null) {
                oldViewCell = View.inflate(getActivity(), R.layout.listview_cell_notification, null);

                ViewHolder holder = new ViewHolder();
                holder.m_tvNotiDate = (TextView) oldViewCell.findViewById(R.id.tvNotiDate);
                holder.m_tvNotiContent = (TextView) oldViewCell.findViewById(R.id.tvNotiContent);
                holder.m_ivDot = (ImageView) oldViewCell.findViewById(R.id.ivDot);
                holder.m_ivArrow = (ImageView) oldViewCell.findViewById(R.id.ivArrow);

                oldViewCell.setTag(holder);
            }

            ViewHolder viewHolder = (ViewHolder) oldViewCell.getTag();

            if (m_iTabIdx == TAB_ETC_SERVICE) {
                MessageData messageData = m_etcServiceMsgList.getMessageData(index);
                renderServiceCell(viewHolder, messageData);
            } else if (m_iTabIdx == TAB_OTHER_SERVICE) {
                MessageData messageData = m_otherServiceMsgList.getMessageData(index);
                renderServiceCell(viewHolder, messageData);
            }

            return oldViewCell;
        }

        /**
         * Fills every part of the cell in both branches, because recycled cells still hold the
         * previous row's values.
         */
        private void renderServiceCell(ViewHolder holder, MessageData messageData) {
            String strCellData = messageData.getDate();
            if (!TextUtils.isEmpty(strCellData)) {
                holder.m_tvNotiDate.setText(formatTimestamp(strCellData));
                // This dot setting is always replaced by the read-state check below, so only the
                // read state decides the dot.
                holder.m_ivDot.setVisibility(View.VISIBLE);
            } else {
                holder.m_tvNotiDate.setText("");
            }

            strCellData = messageData.getTitle();
            if (!TextUtils.isEmpty(strCellData)) {
                holder.m_tvNotiContent.setText(strCellData);
            } else {
                holder.m_tvNotiContent.setText("");
            }

            // Read messages use the regular typeface with no dot. Unread messages use the medium
            // typeface with a visible dot.
            if (MsgReadManager.getInstance().isMsgRead(messageData.getID())) {
                holder.m_ivDot.setVisibility(View.GONE);
                holder.m_tvNotiContent.setTypeface(m_tfRegular);
            } else {
                holder.m_ivDot.setVisibility(View.VISIBLE);
                holder.m_tvNotiContent.setTypeface(m_tfMedium);
            }

            //check show arrow or not
            boolean bShowArrow = false;

            // A personal message shows the arrow only when its extra data has one of the listed
            // action types. Extra data that is missing or has any other type hides it.
            if (messageData.isPersonal()) {
                PushExtraData extraData = messageData.getExtraData();
                if (extraData == null) {
                    bShowArrow = false;
                } else {
                    int iActionType = extraData.getActionTypeAsInt();

                    switch (iActionType) {
                        case 1:
                        case 2:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                            bShowArrow = true;
                            break;
                        default:
                            bShowArrow = false;
                            break;
                    }
                }
            } else if (messageData.isUrl()) {
                // URL messages show the arrow only when the URL is not empty. HTML messages always
                // show it, and any other kind of message hides it.
                bShowArrow = !TextUtils.isEmpty(messageData.getUrl());
            } else if (messageData.isHtml()) {
                bShowArrow = true;
            }

            if (bShowArrow) {
                holder.m_ivArrow.setVisibility(View.VISIBLE);
            } else {
                holder.m_ivArrow.setVisibility(View.GONE);
            }
        }
    }
}
