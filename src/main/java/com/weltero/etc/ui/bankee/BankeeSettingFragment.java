/*
 * Drives the screen where a logged-in user sets up an automatic top-up service for registered cars
 * through a linked bank account. Each time the fragment becomes active, queryMemberStatus checks
 * the format of the stored user ID and requests the member status. The reply, handled in
 * onDataRecovery, either reveals one of three panels (a promotional web page, an add-car prompt,
 * or a per-car list) or shows a dialog that leaves the screen. In the car list, each CarInfo is
 * wrapped in a CarInfoEx that holds that row's request state and service setting. getView starts
 * detail, link-status and service-setting requests from row taps or on first bind, and their
 * replies update the CarInfoEx and refresh the list.
 */
package com.weltero.etc.ui.bankee;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.BankeeMemberStatus;
import com.weltero.etc.datatype.BankeeServiceSetting;
import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.CarLinkStatus;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.ui.addcars.AddCarFragment;
import com.weltero.etc.ui.addcars.AddCarLinkFragment;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.contactus.ContactUsFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.ui.servicelocation.ServiceLocationFragment;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankeeSettingFragment extends BaseFragment {
    /**
     * Argument key read by getTitle. Its value becomes the navigation bar title whenever the
     * member status is absent or not in the car-setting state. A missing or empty value falls back
     * to bankee_setting_title1.
     */
    public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";

    /**
     * Per-car request states kept in CarInfoEx.m_iReqStatus. 0 is idle and is also restored after
     * a successful reply. 1 means a request is in flight: the row shows a spinner and getView
     * starts no new request. 2 means the service-setting query failed: the row shows a refresh
     * icon and a tap retries.
     */
    private static final int REQUEST_STATUS_NOT_REQUESTED = 0;
    private static final int REQUEST_STATUS_REQUESTING = 1;
    private static final int REQUEST_STATUS_REQUEST_FAILED = 2;

    /**
     * Stays null until a successful member-status reply carries Content. getTitle, recordPageView
     * and the promote button all read it. Without it the promote button only logs its event and
     * opens nothing.
     */
    private BankeeMemberStatus m_status = null;

    /**
     * Each panel constructor hides its own layout. The member-status reply makes one of them
     * visible, and no code in this class hides a panel again.
     */
    private PromoteUI m_promoteUI = null;
    private NoCarUI m_noCarUI = null;
    private HasCarUI m_hasCarUI = null;

    /**
     * Cached navigation title. It is recomputed once the member status arrives, because getTitle
     * depends on both m_status and the current car count.
     */
    private String m_strTitle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        // When restoring from saved state, no view is inflated and the panel helpers are not
        // created.
        if (savedInstanceState != null) {
            return null;
        }

        // m_status is still null at this point, so this first title comes from the argument or the
        // default title1.
        m_strTitle = getTitle();

        View rootView = inflater.inflate(R.layout.fragment_bankee_setting, container, false);
        initNavBar(rootView);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);

        // The panels must exist before any member-status reply arrives, because onDataRecovery
        // calls showUI on them directly.
        initLayout(rootView);
        setNavBarTitle(m_strTitle);

        return rootView;
    }

    private void initLayout(View rootView) {
        m_promoteUI = new PromoteUI(rootView);
        m_noCarUI = new NoCarUI(rootView);
        m_hasCarUI = new HasCarUI(rootView);
    }

    /**
     * Member status is queried again on every activation, and its reply decides which panel is
     * shown.
     */
    @Override
    public void onActive() {
        super.onActive();

        queryMemberStatus();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A page view is logged when the fragment is shown again, and after each member-status
        // reply.
        if (false == hidden) {
            recordPageView();
        }
    }

    @Override
    public void onClick(View view) {
        // The three buttons below were registered with this fragment as their click listener by
        // the panel constructors. Any other id is passed to the base class.
        int id = view.getId();

        if (id == R.id.btnPromote) {
            // The apply page opens in an external browser, and the home screen then replaces the
            // back stack. Both steps are skipped if there is no activity or no member status yet,
            // but the analytics event is logged either way.
            HomeActivity homeActivity = (HomeActivity)getActivity();
            if (null != homeActivity && null != m_status) {
                homeActivity.openExternalBrowser(m_status.getBankeeApplyUrl());
                homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
            }

            FAUtil.logEvent(FAUtil.EVENT_NAME_BANKEE_SETTING_PROMOTE);

        } else if (id == R.id.btnNoCar) {
            HomeActivity homeActivity = (HomeActivity)getActivity();
            if (null != homeActivity) {
                // Opens the add-car screen with the argument 2. This button is shown only in the
                // member state that has zero cars.
                homeActivity.showFragment(AddCarFragment.newInstance(2));
            }

            FAUtil.logEvent(FAUtil.EVENT_NAME_BANKEE_SETTING_NO_CAR);

        } else if (id == R.id.btnHasCar) {
            HomeActivity homeActivity = (HomeActivity)getActivity();
            if (null != homeActivity) {
                // Opens the bank query page taken from reference data rather than from the member
                // status, so it works even if m_status holds no such URL.
                homeActivity.openExternalBrowser(RefDataManager.getInstance().getBankeeQuery_url());
            }

            FAUtil.logEvent(FAUtil.EVENT_NAME_BANKEE_SETTING_HAS_CAR);

        } else {
            super.onClick(view);
        }
    }

    @Override
    protected boolean onDataRecovery(RecoveryData data) {
        if (false == super.onDataRecovery(data)) {
            return false;
        }

        if (0 == data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_BANKEE_MEMBER_STATUS")) {
            // A successful reply carries RtCode "0000". Any other code shows RtMsg, and dismissing
            // the dialog leaves this screen: it pops one fragment if more than one is stacked,
            // otherwise it makes a new home fragment the root. Several dialogs below reuse the
            // same leave logic.
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");
            if (0 != strRtCode.compareToIgnoreCase("0000")) {
                AlertDialogUtil.showAlertDialog(getActivity(), strRtMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        HomeActivity homeActivity = (HomeActivity)getActivity();
                        if (null == homeActivity) {
                            return;
                        }
                        if (homeActivity.getFragmentCount() > 1) {
                            homeActivity.popFragment();

                        } else {
                            homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
                        }
                    }
                });

            } else {
                JSONObject jContentObj = data.m_jsonData.optJSONObject("Content");
                // If a success reply has no Content object, no panel is revealed and m_status
                // keeps its previous value, but the page view below is still recorded.
                if (null != jContentObj) {
                    m_status = new BankeeMemberStatus(jContentObj);

                    // The title is recomputed now that m_status is set. In the isStatus3 state it
                    // becomes title2 with zero cars or title3 otherwise.
                    setNavBarTitle(m_strTitle = getTitle());

                    // The branches are tested in order. isStatus4 shows a not-authorized dialog
                    // and leaves. isStatus3 reveals a car panel. isStatus1 shows an
                    // application-in-progress dialog and leaves. Every other value reveals the
                    // promote panel and loads its page.
                    if (m_status.isStatus4()) {
                        AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.bankee_setting_not_authorized), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                HomeActivity homeActivity = (HomeActivity)getActivity();
                                if (null == homeActivity) {
                                    return;
                                }
                                if (homeActivity.getFragmentCount() > 1) {
                                    homeActivity.popFragment();

                                } else {
                                    homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
                                }
                            }
                        });

                    } else if (m_status.isStatus3()) {
                        // The car count is read when the reply arrives. Zero reveals the add-car
                        // prompt; otherwise the list is built from the cars CarInfoManager holds
                        // at this moment.
                        if (CarInfoManager.getInstance().getCarCount() == 0) {
                            m_noCarUI.showUI();

                        } else {
                            m_hasCarUI.showUI();
                        }

                    } else if (m_status.isStatus1()) {
                        //申請數位銀行自動儲值服務中:
                        AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.bankee_setting_application_in_process), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                HomeActivity homeActivity = (HomeActivity)getActivity();
                                if (homeActivity.getFragmentCount() > 1) {
                                    homeActivity.popFragment();

                                } else {
                                    homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
                                }
                            }
                        });

                    } else {
                        m_promoteUI.showUI();
                        m_promoteUI.loadPromoteURL();
                    }
                }
            }

            // A page view is recorded after every member-status reply, whether it succeeded or
            // failed, with the name chosen by recordPageView from the current m_status.
            recordPageView();

        } else if (0 == data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CAR_LINK_STATUS")) {
            // This reply comes from a tap on a row whose car is not linked. Non-"0000" codes are
            // ignored without any message. isStatus0 offers to send a verification code; isStatus1
            // reports the car is already linked and its first listener returns to home; isStatus2
            // reports another account holds the car and its second listener opens the contact
            // screen as root.
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");
            if (0 == strRtCode.compareToIgnoreCase("0000")) {
                JSONObject jContentObj = data.m_jsonData.optJSONObject("Content");
                if (null != jContentObj) {
                    CarLinkStatus status = new CarLinkStatus(jContentObj);

                    // This is the CarInfo passed to reqQueryCarLinkStatus in getView. The dialog
                    // callbacks capture it so the code request is made for the same car.
                    CarInfo carInfo = (CarInfo)data.m_object;

                    if (status.isStatus0()) {
                        // 車牌尚未連結，確認後發送驗證碼
                        AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.bankee_car_not_link_err_msg),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        sendCarLinkCheckCode(carInfo);
                                    }
                                },
                                getString(R.string.bankee_car_not_link_err_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },
                                getString(R.string.bankee_car_not_link_err_cancel));

                    } else if (status.isStatus1()) {
                        //此車牌已與您的台灣個人通行費帳戶連結，不需再重複連結!
                        AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.bankee_car_linked_already_msg),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        HomeActivity homeActivity = (HomeActivity) getActivity();
                                        if (null != homeActivity) {
                                            homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
                                        }
                                    }
                                },
                                getString(R.string.bankee_car_linked_already_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },
                                getString(R.string.bankee_car_linked_already_cancel));

                    } else if (status.isStatus2()) {
                        //此車牌已與其他台灣個人通行費帳戶連結，無法連結至您的簽帳金融卡!
                        AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.bankee_car_linked_by_other_user_msg),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },
                                getString(R.string.bankee_car_linked_by_other_user_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        HomeActivity homeActivity = (HomeActivity)getActivity();
                                        if (null != homeActivity) {
                                            homeActivity.showFragmentAsRoot(ContactUsFragment.class.getName());
                                        }
                                    }
                                },
                                getString(R.string.bankee_car_linked_by_other_user_cancel));
                    }
                }
            }

        } else if (0 == data.m_strCmd.compareToIgnoreCase("WS_CMD_SEND_CAR_LINK_CHECK_CODE")) {
            // Code "8999" gets the connection-timeout dialog, and any other code besides "0000"
            // gets a plain alert with RtMsg. On success the link-verification screen opens for the
            // same car.
            String strRessCode = data.m_jsonData.optString("RtCode"); // 返回狀態碼
            String strRessMessage = data.m_jsonData.optString("RtMsg"); // 返回狀態訊息

            if (0 == strRessCode.compareToIgnoreCase("8999")) {
                showConnTimeoutDlg(strRessMessage);

            } else if (0 != strRessCode.compareToIgnoreCase("0000")) {
                showAlertDialog(strRessMessage);

            } else { // RtCode == 0000 取得成功，進行下一步
                JSONObject jContentObj = data.m_jsonData.optJSONObject("Content");
                if (null != jContentObj) {
                    JSONArray jVerifyListArray = jContentObj.optJSONArray("VerifyList");
                    JSONObject jVerifyObj;
                    // The phone number comes from MobileNo of the first VerifyList entry. It stays
                    // empty when the list or its first entry is missing, and the link screen still
                    // opens with the empty value.
                    String strPhoneNumber = "";
                    if (null != jVerifyListArray && null != (jVerifyObj = jVerifyListArray.optJSONObject(0))) {
                        strPhoneNumber = jVerifyObj.optString("MobileNo");
                    }

                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    if (null != homeActivity) {
                        CarInfo carInfo = (CarInfo) data.m_object;
                        // The link screen receives the car number, the ID number, the phone number
                        // and the argument 3.
                        homeActivity.showFragment(AddCarLinkFragment.newInstance(carInfo.getCarNo(), carInfo.getIDNo(), strPhoneNumber, 3));
                    }
                }
            }

        } else if (0 == data.m_strCmd.compareToIgnoreCase("WS_CMD_UPDATE_BANKEE_SERVICE_SETTING")) {
            // This reply comes from the confirm dialog behind a row's switch. On success with
            // Content, the local setting is flipped with toggleStatus instead of being parsed from
            // the reply, and the row is redrawn. On error, RtMsg is shown and the row keeps its
            // previous state; the request status is not changed here.
            String strRessCode = data.m_jsonData.optString("RtCode"); // 返回狀態碼
            String strRessMessage = data.m_jsonData.optString("RtMsg"); // 返回狀態訊息

            if (0 != strRessCode.compareToIgnoreCase("0000")) {
                AlertDialogUtil.showAlertDialog(getActivity(), strRessMessage);

            } else {
                JSONObject jContentObj = data.m_jsonData.optJSONObject("Content");
                if (null != jContentObj) {
                    HasCarUI.CarInfoEx carInfoEx = (HasCarUI.CarInfoEx) data.m_object;
                    if (null != carInfoEx) {
                        carInfoEx.m_bankeeServiceSetting.toggleStatus();
                        m_hasCarUI.refreshList();
                    }
                }
            }

        } else if (0 == data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_BANKEE_SERVICE_SETTING")) {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");

            // m_object is the CarInfoEx passed by reqBankeeServiceSetting.
            HasCarUI.CarInfoEx carInfoEx = (HasCarUI.CarInfoEx) data.m_object;

            // A failed code or missing Content marks the row as failed, so it shows a refresh icon
            // and a tap retries. Success stores the parsed setting and returns the row to idle.
            // The list is redrawn in every case.
            if (0 != strRtCode.compareToIgnoreCase("0000")) {
                carInfoEx.setRequestStatus(REQUEST_STATUS_REQUEST_FAILED);

            } else {
                JSONObject jContentObj = data.m_jsonData.optJSONObject("Content");
                if (null != jContentObj && null != carInfoEx) {
                    carInfoEx.m_bankeeServiceSetting = new BankeeServiceSetting(jContentObj);
                    carInfoEx.setRequestStatus(REQUEST_STATUS_NOT_REQUESTED);

                } else {
                    carInfoEx.setRequestStatus(REQUEST_STATUS_REQUEST_FAILED);
                }
            }

            m_hasCarUI.refreshList();

        } else if (data.m_strCmd.startsWith("WS_CMD_QUERY_CAR_DETAIL_BY_CAR_NUMBER_AND_ID_NO")) {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");

            HasCarUI.CarInfoEx carInfoEx = (HasCarUI.CarInfoEx) data.m_object;

            // On success, the first CarNumberList entry is matched against CarInfoManager by its
            // CarNumber and IdNo. If a car is found, its data is updated from the entry and the
            // row is pointed at that CarInfo.
            if (0 == strRtCode.compareToIgnoreCase("0000")) {
                JSONObject jContentObj = data.m_jsonData.optJSONObject("Content");
                if (null != jContentObj) {
                    JSONArray jCarNumberListArray = jContentObj.optJSONArray("CarNumberList");
                    if (null != jCarNumberListArray) {
                        JSONObject jCarNumberObj = jCarNumberListArray.optJSONObject(0);
                        if (null != jCarNumberObj) {
                            String strCarNumber = jCarNumberObj.optString("CarNumber");
                            String strIdNo = jCarNumberObj.optString("IdNo");
                            // The lookup uses the returned number and ID, not the row's existing
                            // CarInfo, so the row may be rebound to a different instance held by
                            // the manager.
                            CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(strCarNumber, strIdNo);
                            if (null != carInfo) {
                                carInfo.setCarData(jCarNumberObj);
                                carInfoEx.m_carInfo = carInfo;
                            }
                        }
                    }
                }
            }

            // The row returns to idle whether or not the reply succeeded. If the car data is still
            // not ready, getView again shows the no-data label with the refresh icon.
            carInfoEx.setRequestStatus(REQUEST_STATUS_NOT_REQUESTED);
            m_hasCarUI.refreshList();
        }

        return true;
    }

    /**
     * Example: with m_status in the isStatus3 state and two cars, the result is title3. With
     * m_status null and the argument "Setup", the result is "Setup". With an empty or missing
     * argument, the result is title1.
     */
    private String getTitle() {
        String strTitle = null;

        Bundle bDataBundle = getArguments();

        if (null != m_status && m_status.isStatus3()) {
            if (CarInfoManager.getInstance().getCarCount() == 0) {
                strTitle = getString(R.string.bankee_setting_title2);

            } else {
                strTitle = getString(R.string.bankee_setting_title3);
            }

        } else {
            strTitle = null == bDataBundle ? null : bDataBundle.getString(BUNDLE_KEY_TITLE, null);

            if (TextUtils.isEmpty(strTitle)) {
                strTitle = getString(R.string.bankee_setting_title1);
            }
        }

        return strTitle;
    }

    /**
     * Mirrors the branching in getTitle. A null m_status, or any state other than isStatus3, logs
     * the first page name. isStatus3 with zero cars logs the second name, and isStatus3 with cars
     * logs the third.
     */
    private void recordPageView() {
        if (null == m_status) {
            FAUtil.logPageView("\u6578\u4f4d\u5e33\u6236\u81ea\u52d5\u5132");

        } else {
            if (m_status.isStatus3()) {
                if (CarInfoManager.getInstance().getCarCount() == 0) {
                    FAUtil.logPageView("\u65b0\u589e\u7d81\u5b9a\u8eca\u8f1b");

                } else {
                    FAUtil.logPageView("\u81ea\u52d5\u5132\u8eca\u8f1b\u8a2d\u5b9a");
                }

            } else {
                FAUtil.logPageView("\u6578\u4f4d\u5e33\u6236\u81ea\u52d5\u5132");
            }
        }
    }

    private void queryMemberStatus() {
        // The second character of the stored ID chooses the validator. '1' or '2' uses the citizen
        // check, any letter uses resident check V1, and anything else uses V2. The ID must have at
        // least two characters for substring(1, 2) to succeed. An invalid ID shows a dialog that
        // leaves the screen and sends no request.
        String strUserIDNo = LoginManager.getInstance().getUserIDNo();

        // 第二碼為1或2為國民身分證，英文字母為舊式居留證，其餘為新式居留證。
        String strSecondChar = strUserIDNo.substring(1, 2);
        // Example: for an ID whose second character is '2', only isValidTaiwanCitizenID decides
        // whether the request is sent.
        if (0 == strSecondChar.compareToIgnoreCase("1") || 0 == strSecondChar.compareToIgnoreCase("2")) {
            if (false == NumberUtil.isValidTaiwanCitizenID(strUserIDNo)) {
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.bankee_setting_not_valid_identity),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                HomeActivity homeActivity = (HomeActivity)getActivity();
                                if (null == homeActivity) {
                                    return;
                                }
                                if (homeActivity.getFragmentCount() > 1) {
                                    homeActivity.popFragment();

                                } else {
                                    homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
                                }
                            }
                        });
                return;
            }

        } else {
            // Character.isLetter accepts any Unicode letter, not only ASCII letters, when choosing
            // the V1 check.
            char cLetter = strSecondChar.charAt(0);
            if (Character.isLetter(cLetter)) {
                if (false == NumberUtil.isValidTaiwanResidentID_V1(strUserIDNo)) {
                    AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.bankee_setting_not_valid_identity),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    HomeActivity homeActivity = (HomeActivity)getActivity();
                                    if (null == homeActivity) {
                                        return;
                                    }
                                    if (homeActivity.getFragmentCount() > 1) {
                                        homeActivity.popFragment();

                                    } else {
                                        homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
                                    }
                                }
                            });
                    return;
                }

            } else {
                if (false == NumberUtil.isValidTaiwanResidentID_V2(strUserIDNo)) {
                    AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.bankee_setting_not_valid_identity),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    HomeActivity homeActivity = (HomeActivity)getActivity();
                                    if (null == homeActivity) {
                                        return;
                                    }
                                    if (homeActivity.getFragmentCount() > 1) {
                                        homeActivity.popFragment();

                                    } else {
                                        homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
                                    }
                                }
                            });
                    return;
                }
            }
        }

        // Sent only after the ID passes its check. The reply is handled under
        // WS_CMD_QUERY_BANKEE_MEMBER_STATUS.
        reqQueryBankeeMemberStatus(LoginManager.getInstance().getUserSmartToken(),
                LoginManager.getInstance().getUserAccountID(), LoginManager.getInstance().getUserIDNo(),
                LoginManager.getInstance().getUserName(),
                LoginManager.getInstance().getUserPhone());
    }

    private void sendCarLinkCheckCode(CarInfo carInfo) {
        // The request takes an array, so the single car is wrapped in a one-element array. The
        // CarInfo is passed as the last argument so the reply can open the link screen for the
        // same car.
        CarAndIDNo carAndIDNo = new CarAndIDNo(carInfo.getCarNo(), carInfo.getIDNo());
        CarAndIDNo carandidno_array[] = new CarAndIDNo[]{carAndIDNo};

        reqCarLinkCheckCode(LoginManager.getInstance().getUserSmartToken(), LoginManager.getInstance().getUserAccountID(),
                carandidno_array, false, "", "", carInfo);
    }

    /**
     * The user's token and account ID are used only while the user is logged in. Otherwise the
     * token is taken from the CarInfo and the account ID is sent empty. The row is marked as
     * requesting and redrawn at once, so it shows a spinner and ignores the refresh tap until the
     * reply arrives.
     */
    private void reqCarDetailInfo(HasCarUI.CarInfoEx carInfoEx) {
        CarInfo carInfo = carInfoEx.m_carInfo;

        String strToken = "";
        String strAccoutID = "";

        if (LoginManager.getInstance().isUserLogin()) {
            // 使用使用者Token與AccoutID
            strToken = LoginManager.getInstance().getUserSmartToken();
            strAccoutID = LoginManager.getInstance().getUserAccountID();

        } else {
            // 使用進入點傳入的Token
            strToken = carInfo.getReqToken();
        }

        carInfoEx.setRequestStatus(REQUEST_STATUS_REQUESTING);
        reqQueryCarDetailByCarNumberAndIDNo(strToken, strAccoutID, carInfo.getCarNo(), carInfo.getIDNo(), false, carInfoEx);

        m_hasCarUI.refreshList();
    }

    private void reqBankeeServiceSetting(HasCarUI.CarInfoEx carInfoEx) {
        // The row is marked as requesting before the request is sent. getView checks this state,
        // so rebinding the row while the reply is pending does not start a second query.
        carInfoEx.setRequestStatus(REQUEST_STATUS_REQUESTING);
        reqQueryBankeeServiceSetting(LoginManager.getInstance().getUserSmartToken(), LoginManager.getInstance().getUserAccountID(),
                carInfoEx.m_carInfo.getCarNo(), carInfoEx.m_carInfo.getIDNo(), false, carInfoEx);

        m_hasCarUI.refreshList();
    }

    /**
     * Holds the promote panel: a web page loaded from reference data plus an apply button. It is
     * revealed only when the member status is not one of the handled states.
     */
    class PromoteUI {
        private RelativeLayout m_rlPromote = null;
        private WebView m_wvContent = null;
        private Button m_btnPromote = null;

        public PromoteUI(View rootLayout) {
            m_rlPromote = (RelativeLayout)rootLayout.findViewById(R.id.rlPromote);
            m_rlPromote.setVisibility(View.GONE);

            m_btnPromote = (Button)rootLayout.findViewById(R.id.btnPromote);
            m_btnPromote.setOnClickListener(BankeeSettingFragment.this);

            m_wvContent = (WebView) rootLayout.findViewById(R.id.wvContent);
            initWebView();
        }

        public void showUI() {
            m_rlPromote.setVisibility(View.VISIBLE);
        }

        public void loadPromoteURL() {
            // An empty promote URL leaves the web view blank while the panel itself is still
            // shown.
            String strPromote_url = RefDataManager.getInstance().getBankeePromoteUrl();

            if (false == TextUtils.isEmpty(strPromote_url)) {
                m_wvContent.loadUrl(strPromote_url);
            }
        }

        private void initWebView() {
            m_wvContent.setBackgroundColor(Color.TRANSPARENT);
            m_wvContent.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean bHandled = false;
                    Intent tmpIntent;

                    if (InfoUtil.isTel(url)) {
                        tmpIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(tmpIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bHandled = true;

                    } else if (InfoUtil.isMailTo(url)) {
                        // The mailto: prefix is removed and everything from the first '?' onward
                        // is dropped, so only the address reaches EXTRA_EMAIL. Any subject or body
                        // parameters are not forwarded.
                        String email = url.replace("mailto:", "").split("\\?")[0];
                        tmpIntent = new Intent(Intent.ACTION_SEND);
                        tmpIntent.setType("text/plain");
                        tmpIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                        try {
                            startActivity(Intent.createChooser(tmpIntent, "Email App"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bHandled = true;

                    } else if (InfoUtil.isIntent(url)) {
                        // intent: URLs count as handled even when parsing or launching fails, so
                        // the web view never tries to load them as pages.
                        bHandled = true;
                        boolean bJump = false;
                        tmpIntent = InfoUtil.parseIntent(url);
                        if (null != tmpIntent) {
                            bJump = true;
                            try {
                                startActivity(tmpIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                bJump = false;
                                if (null != tmpIntent) {
                                    // If the parsed intent cannot be started, its
                                    // browser_fallback_url extra, when present, is opened as an
                                    // ordinary view intent.
                                    String strFallbackLink = tmpIntent.getStringExtra("browser_fallback_url");
                                    if (TextUtils.isEmpty(strFallbackLink) == false) {
                                        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strFallbackLink));
                                        try {
                                            startActivity(linkIntent);
                                            bJump = true;
                                        } catch (Exception linkEx) {
                                            linkEx.printStackTrace();
                                            bJump = false;
                                        }
                                    }
                                }
                            }
                        }
                        // The screen is left only when the intent or its fallback actually started
                        // an activity. It then pops one fragment, or returns to home when this is
                        // the only fragment.
                        if (bJump) {
                            HomeActivity homeActivity = (HomeActivity)getActivity();
                            if (null != homeActivity) {
                                if (homeActivity.getFragmentCount() > 1) {
                                    homeActivity.popFragment();

                                } else {
                                    homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
                                }
                            }
                        }
                    }

                    LogUtil.log("webcontent webview " + url);
                    return bHandled;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // getString needs an attached context, so the progress dialog is shown only
                    // while attached. onPageFinished closes it unconditionally.
                    if (isFragmentAttached()) {
                        showProgressDlg(getString(R.string.requesting_data));
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    closeProgressDlg();
                }

            });

            m_wvContent.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    WebView newWebView = new WebView(getActivity());
                    view.addView(newWebView);
                    WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();

                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            try {
                                startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });

                    return true;
                }
            });

            // A higher initial zoom on XHDPI and denser screens keeps the page readable, since
            // wide viewport and overview mode are turned off below.
            if (InfoUtil.isXHDPIAndAbove(getActivity())) {
                m_wvContent.setInitialScale(300); //300%
            } else {
                m_wvContent.setInitialScale(200); //200%
            }
            // JavaScript, DOM storage and multiple-window support let the page run scripts and
            // reach onCreateWindow above. User zoom is disabled, and LOAD_NO_CACHE makes each load
            // fetch the page again instead of reusing a cached copy.
            m_wvContent.getSettings().setJavaScriptEnabled(true);
            m_wvContent.getSettings().setDomStorageEnabled(true);
            m_wvContent.getSettings().setSupportMultipleWindows(true);
            m_wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            m_wvContent.getSettings().setSupportZoom(false);
            m_wvContent.getSettings().setBuiltInZoomControls(false);
            m_wvContent.getSettings().setUseWideViewPort(false);
            m_wvContent.getSettings().setLoadWithOverviewMode(false);
            m_wvContent.getSettings().setDisplayZoomControls(false);
            m_wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        }
    }

    /**
     * Holds the panel for a member in the car-setting state who has no cars; its button leads to
     * adding a car.
     */
    class NoCarUI {
        private RelativeLayout m_rlNoCar = null;
        private Button m_btnNoCar = null;

        public NoCarUI(View rootLayout) {
            m_rlNoCar = rootLayout.findViewById(R.id.rlNoCar);
            m_rlNoCar.setVisibility(View.GONE);

            m_btnNoCar = rootLayout.findViewById(R.id.btnNoCar);
            m_btnNoCar.setOnClickListener(BankeeSettingFragment.this);
        }

        public void showUI() {
            m_rlNoCar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the panel for a member in the car-setting state with cars: a list with one row per
     * car, plus a button that opens the bank query page.
     */
    class HasCarUI {
        private RelativeLayout m_rlHasCar = null;
        private ListView m_lvContent = null;
        private Button m_btnHasCar = null;
        private CarListViewAdapter m_adapter = null;

        public HasCarUI(View rootLayout) {
            m_rlHasCar = rootLayout.findViewById(R.id.rlHasCar);
            m_rlHasCar.setVisibility(View.GONE);

            m_lvContent = rootLayout.findViewById(R.id.lvContent);
            m_btnHasCar = rootLayout.findViewById(R.id.btnHasCar);
            m_btnHasCar.setOnClickListener(BankeeSettingFragment.this);
        }

        /**
         * A new CarInfoEx is built for every car each time this runs, so all rows start idle with
         * no service setting. A fresh adapter replaces the old one, discarding any earlier per-row
         * state.
         */
        public void showUI() {
            m_rlHasCar.setVisibility(View.VISIBLE);

            ArrayList<CarInfoEx> carInfoExs = new ArrayList<>();
            for (CarInfo carInfo : CarInfoManager.getInstance().getCarInfo()) {
                carInfoExs.add(new CarInfoEx(carInfo));
            }

            m_adapter = new CarListViewAdapter(carInfoExs);
            m_lvContent.setAdapter(m_adapter);
        }

        /**
         * Posting to the list view defers the redraw to the UI thread's queue, so reply handlers
         * can call this at any time. showUI must already have created m_adapter.
         */
        public void refreshList() {
            m_lvContent.post(new Runnable() {
                @Override
                public void run() {
                    m_adapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Pairs one car with its fetched service setting and its request state. Request methods
         * pass this object along with each call so that the reply updates the right row.
         */
        class CarInfoEx {
            CarInfo m_carInfo = null;
            BankeeServiceSetting m_bankeeServiceSetting = null;

            int m_iReqStatus = REQUEST_STATUS_NOT_REQUESTED;

            public CarInfoEx(CarInfo carInfo) {
                m_carInfo = carInfo;
            }

            public boolean isRequesting() {
                return m_iReqStatus == REQUEST_STATUS_REQUESTING;
            }

            public boolean isRequestFailed() {
                return m_iReqStatus == REQUEST_STATUS_REQUEST_FAILED;
            }

            public void setRequestStatus(int iReqStatus) {
                m_iReqStatus = iReqStatus;
            }
        }

        class ViewHolder {
            CardView m_cvRoot = null;
            TextView m_tvCarNo = null;
            TextView m_tvStatus = null;
            ImageView m_ivArrow = null;
            ImageView m_ivRefresh = null;
            ImageButton m_ibSwitch = null;
            ProgressBar m_pbar = null;

            /**
             * Recycled row views keep the previous row's text, icons and click listener, so
             * getView clears all of them before applying the current row's state.
             */
            public void reset() {
                m_tvCarNo.setText("");
                m_tvStatus.setText("");
                m_ivRefresh.setVisibility(View.GONE);
                m_ivArrow.setVisibility(View.GONE);
                m_ibSwitch.setVisibility(View.GONE);
                m_pbar.setVisibility(View.GONE);
                m_cvRoot.setOnClickListener(null);
            }
        }

        /**
         * Adapts the list of CarInfoEx rows. getItem returns the position rather than the row
         * object, and a null list counts as zero rows.
         */
        private class CarListViewAdapter extends BaseAdapter {
            private ArrayList<CarInfoEx> m_alCarInfo = new ArrayList<>();

            public CarListViewAdapter(ArrayList<CarInfoEx> carInfos) {
                setData(carInfos);
            }

            public void setData(ArrayList<CarInfoEx> carInfos) {
                m_alCarInfo = carInfos;
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return null == m_alCarInfo ? 0 : m_alCarInfo.size();
            }

            @Override
            public Object getItem(int i) {
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder;

                if (view == null) {
                    view = View.inflate(getActivity(), R.layout.listview_cell_bankee_setting, null);
                    viewHolder = new ViewHolder();
                    viewHolder.m_cvRoot = view.findViewById(R.id.cvContent);
                    viewHolder.m_tvCarNo = view.findViewById(R.id.tvCarNo);
                    viewHolder.m_tvStatus = view.findViewById(R.id.tvStatus);
                    viewHolder.m_ivArrow = view.findViewById(R.id.ivArrow);
                    viewHolder.m_ivRefresh = view.findViewById(R.id.ivRefresh);
                    viewHolder.m_ibSwitch = view.findViewById(R.id.ibSwitch);
                    viewHolder.m_pbar = view.findViewById(R.id.pbar);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                CarInfoEx carInfoEx = m_alCarInfo.get(i);
                CarInfo carInfo = carInfoEx.m_carInfo;
                String strStatus = "";

                viewHolder.reset();

                // While a request is in flight, the row shows only the spinner and has no tap
                // action.
                if (carInfoEx.isRequesting()) {
                    strStatus = getString(R.string.requesting_data);
                    viewHolder.m_pbar.setVisibility(View.VISIBLE);

                } else if (false == carInfo.isDataReady()) {
                    strStatus = getString(R.string.bankee_status_no_data);
                    viewHolder.m_cvRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reqCarDetailInfo(carInfoEx);
                        }
                    });
                    viewHolder.m_ivRefresh.setVisibility(View.VISIBLE);

                } else if (carInfo.isInSharedAccount() || carInfo.isUndefinedUser()) { //車號為數位帳戶共用車號;車號為數位帳戶其他使用者車號時
                    strStatus = getString(R.string.bankee_status_no_service);
                    viewHolder.m_cvRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first listener opens the contact screen and the second only
                            // dismisses the dialog.
                            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.bankee_share_account_err_msg),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            HomeActivity homeActivity = (HomeActivity)getActivity();
                                            if (null != homeActivity) {
                                                homeActivity.showFragment(ContactUsFragment.class.getName());
                                            }
                                        }
                                    },
                                    getString(R.string.bankee_share_account_err_confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    },
                                    getString(R.string.bankee_share_account_err_cancel));
                        }
                    });
                    viewHolder.m_ivArrow.setVisibility(View.VISIBLE);

                } else if (false == carInfo.isETagUser()) {
                    strStatus = getString(R.string.bankee_status_no_service);
                    viewHolder.m_cvRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.bankee_none_etag_user_err_msg),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            HomeActivity homeActivity = (HomeActivity)getActivity();
                                            if (null != homeActivity) {
                                                homeActivity.showFragment(ServiceLocationFragment.class.getName());
                                            }
                                        }
                                    },
                                    getString(R.string.bankee_none_etag_user_err_confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    },
                                    getString(R.string.bankee_none_etag_user_err_cancel));
                        }
                    });
                    viewHolder.m_ivArrow.setVisibility(View.VISIBLE);

                } else if (false == carInfo.isLink()) {
                    strStatus = getString(R.string.bankee_status_no_service);
                    viewHolder.m_cvRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reqQueryCarLinkStatus(LoginManager.getInstance().getUserSmartToken(), LoginManager.getInstance().getUserAccountID(),
                                    carInfo.getCarNo(), carInfo.getIDNo(), carInfo);
                        }
                    });
                    viewHolder.m_ivArrow.setVisibility(View.VISIBLE);

                } else {
                    BankeeServiceSetting bankeeServiceSetting = carInfoEx.m_bankeeServiceSetting;
                    // With no setting yet, a failed row waits for a tap to retry, while an idle
                    // row starts the query straight from getView. Because reqBankeeServiceSetting
                    // marks the row as requesting, each linked row triggers at most one automatic
                    // query until its reply arrives.
                    if (null == bankeeServiceSetting) {
                        strStatus = getString(R.string.bankee_status_no_data);
                        if (carInfoEx.isRequestFailed()) {
                            viewHolder.m_ivRefresh.setVisibility(View.VISIBLE);
                            viewHolder.m_cvRoot.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    reqBankeeServiceSetting(carInfoEx);
                                }
                            });
                        } else if (false == carInfoEx.isRequesting()) {
                            reqBankeeServiceSetting(carInfoEx);
                        }

                    } else {
                        // isStatus0 shows the switch off and asks to enable (value 1). isStatus1
                        // shows it on and asks to disable (value 0). isStatus2 or isStatus3 shows
                        // it on, dimmed to 0.4 and disabled. Any other value leaves the status
                        // text empty and the switch hidden.
                        if (bankeeServiceSetting.isStatus0()) {
                            strStatus = getString(R.string.bankee_status_service_inactivated);

                            viewHolder.m_ibSwitch.setVisibility(View.VISIBLE);
                            viewHolder.m_ibSwitch.setImageResource(R.drawable.btn_toggle_off);
                            viewHolder.m_ibSwitch.setAlpha(1.0f);
                            viewHolder.m_ibSwitch.setEnabled(true);
                            viewHolder.m_ibSwitch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The car number is inserted into the localized confirmation
                                    // template, so the dialog names the car being changed.
                                    String strLvToState = String.format(Locale.getDefault(),
                                            getString(R.string.bankee_activate_service_msg), carInfo.getCarNo());
                                    AlertDialogUtil.showAlertDialog(getActivity(), strLvToState, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    // 啟用服務
                                                    reqUpdateBankeeServiceSetting(LoginManager.getInstance().getUserSmartToken(),
                                                            LoginManager.getInstance().getUserAccountID(), carInfo.getCarNo(), carInfo.getIDNo(),
                                                            1, carInfoEx);
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            });

                        } else if (bankeeServiceSetting.isStatus1()) {
                            strStatus = getString(R.string.bankee_status_service_activated);

                            viewHolder.m_cvRoot.setOnClickListener(null);
                            viewHolder.m_ibSwitch.setVisibility(View.VISIBLE);
                            viewHolder.m_ibSwitch.setImageResource(R.drawable.btn_toggle_on);
                            viewHolder.m_ibSwitch.setAlpha(1.0f);
                            viewHolder.m_ibSwitch.setEnabled(true);
                            viewHolder.m_ibSwitch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String strLvToState = String.format(Locale.getDefault(),
                                            getString(R.string.bankee_deactivate_service_msg), carInfo.getCarNo());
                                    AlertDialogUtil.showAlertDialog(getActivity(), strLvToState, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    // 停用服務
                                                    reqUpdateBankeeServiceSetting(LoginManager.getInstance().getUserSmartToken(),
                                                            LoginManager.getInstance().getUserAccountID(), carInfo.getCarNo(), carInfo.getIDNo(),
                                                            0, carInfoEx);
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            });

                        } else if (bankeeServiceSetting.isStatus2() || bankeeServiceSetting.isStatus3()) {
                            strStatus = getString(R.string.bankee_status_service_activate_in_process);

                            viewHolder.m_ibSwitch.setVisibility(View.VISIBLE);
                            viewHolder.m_ibSwitch.setImageResource(R.drawable.btn_toggle_on);
                            viewHolder.m_ibSwitch.setAlpha(0.4f);
                            viewHolder.m_ibSwitch.setEnabled(false);
                            viewHolder.m_ibSwitch.setOnClickListener(null);
                        }
                    }
                }

                // Set after all branches, so every row shows its car number whatever its state.
                viewHolder.m_tvCarNo.setText(carInfo.getCarNo());
                viewHolder.m_tvStatus.setText(strStatus);

                return view;
            }
        }
    }
}
