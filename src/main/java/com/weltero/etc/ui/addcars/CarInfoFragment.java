/*
 * Shows one stored vehicle and lets the user edit its nickname and, for linked accounts, its phone
 * and e-mail, and enable notifications and e-bills. newInstance stores the CarInfo before the view
 * exists. onActive and onHiddenChanged call getCarInfo, which sends a query request. Every server
 * reply arrives in onDataRecovery, which dispatches on the command name and RtCode ("0000"
 * success, "8999" timeout) and updates m_queryCarInfo and the views. Edit mode is entered from the
 * option menu through beginEdit and left through stopEdit; checkBtnStatus enables Confirm only
 * while something has changed.
 */
package com.weltero.etc.ui.addcars;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.BankeeServiceSetting;
import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.FcmTokenInfo;
import com.weltero.etc.datatype.QueryCarInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.CustomEditTextEx;
import com.weltero.etc.ui.common.CustomEmailInputDlg;
import com.weltero.etc.ui.common.CustomPhoneInputDlg;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogClick;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarInfoFragment extends BaseFragment {
    /**
     * Nickname input. Its text-change listener calls checkBtnStatus, so every keystroke
     * re-evaluates the Confirm button.
     */
    private CustomEditTextEx m_etCarName = null;
    /**
     * Phone input. It holds the masked phone until the user types over it, and sendModifyInfo
     * relies on that to detect an untouched value.
     */
    private CustomEditTextEx m_etPhone = null;
    /**
     * E-mail input. It is visible only in edit mode for logged-in, linked, non-shared eTag users;
     * otherwise m_tvEmail shows the same masked text.
     */
    private CustomEditTextEx m_etEmail = null;
    /**
     * Read-only copy of the masked e-mail, shown whenever the editable e-mail field is hidden.
     */
    private TextView m_tvEmail = null;
    private RelativeLayout m_rlPhone = null;
    private RelativeLayout m_rlEmail = null;
    /**
     * Tappable row for notification and e-bill setup. updateETCNotificationInfo decides whether it
     * is shown and what it says.
     */
    private RelativeLayout m_rlETCNotification = null;
    private TextView m_tvETCNotificationInfo1 = null;
    private TextView m_tvETCNotificationInfo2 = null;
    private TextView m_tvETCNotificationStatus = null;
    private ImageView m_ivETCNotificationArrow = null;

    private Button m_btnConfirm = null;
    private Button m_btnCancel = null;
    private Button m_btnEdit = null;
    private RelativeLayout m_rlBtn = null;
    private TextView m_tvInfo = null;

    /**
     * True between beginEdit and stopEdit. It gates the Confirm button and hides the notification
     * row while editing.
     */
    private boolean m_bEditMode = false;

    /**
     * Locally stored car record. It must be set before onCreateView, because initLayout reads it
     * right away.
     */
    private CarInfo m_carInfo = null;
    /**
     * Server-side details for the car. It stays null until a WS_CMD_QUERY_CAR_INFO reply succeeds,
     * so most readers check for null first.
     */
    private QueryCarInfo m_queryCarInfo = null;

    /**
     * Only this factory sets m_carInfo on a new fragment, so a fragment built any other way has no
     * car to show.
     */
    public static CarInfoFragment newInstance(CarInfo carInfo) {
        CarInfoFragment frag = new CarInfoFragment();
        frag.setCarInfo(carInfo);
        return frag;
    }

    public void setCarInfo(CarInfo carInfo) {
        m_carInfo = carInfo;
    }

    /**
     * Handles taps in the list built by showOptionMenu, so each index must match the item order
     * there. Both places use the same condition. The short menu is delete, edit, cancel. A
     * logged-in, unlinked eTag user gets delete, advanced, edit, cancel, so index 1 opens the link
     * flow and index 2 starts editing.
     */
    protected DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int idx) {
            LogUtil.log("idx = " + idx);
            // Same test as in showOptionMenu, which picks the three-item menu.
            if (!LoginManager.getInstance().isUserLogin() || m_carInfo.isLink() || !m_carInfo.isETagUser()) {
                if (idx == 0) {
                    delCar();
                } else if (idx == 1) {
                    beginEdit();
                } else if (idx == 2) {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_CANCEL);
                }

            } else {
                if (idx == 0) {
                    delCar();
                } else if (idx == 1) {
                    toCarLink();
                } else if (idx == 2) {
                    beginEdit();
                } else if (idx == 3) {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_CANCEL);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        View view = null;

        if (savedInstanceState == null) {
            view = inflater.inflate(R.layout.fragment_car_info, container, false);

            initNavBar(view);
            setNavBarLeftFunc(FUNC_ID_BACK);
            setNavBarTitle(getString(R.string.car_info_title));

            initLayout(view);
        }

        return view;
    }

    /**
     * Looks up every view before calling the setters at the end. The text-change listeners call
     * checkBtnStatus, which reads the Confirm button and all three inputs, so those must already
     * be assigned.
     */
    private void initLayout(View view) {
        TextView value;

        // Car number is shown as stored; the ID number is shown masked.
        value = view.findViewById(R.id.tvCarNoData);
        value.setText(m_carInfo.getCarNo());

        value = view.findViewById(R.id.tvIDNoData);
        value.setText(NumberUtil.maskIDNo(m_carInfo.getIDNo()));

        m_etCarName = view.findViewById(R.id.etCarNameData);
        m_etCarName.setBlackList("「 `~!@#$%^&*()_-+,/<>?;':\"\"'[]\\{}|」=～！＾（）＿，/＜＞〈〉？；'：、。–.",
                20);
        m_etCarName.setListener(() -> checkBtnStatus());

        m_rlPhone = view.findViewById(R.id.rlPhone);
        m_etPhone = view.findViewById(R.id.etPhoneData);
        m_etPhone.setListener(() -> checkBtnStatus());

        m_rlEmail = view.findViewById(R.id.rlEmail);
        m_etEmail = view.findViewById(R.id.etEmailData);
        m_etEmail.setListener(() -> checkBtnStatus());
        m_tvEmail = view.findViewById(R.id.tvEmailData);

        m_rlETCNotification = view.findViewById(R.id.rlETCNotification);
        m_rlETCNotification.setOnClickListener(this);
        m_tvETCNotificationInfo1 = view.findViewById(R.id.tvETCNotificationInfo1);
        m_tvETCNotificationInfo2 = view.findViewById(R.id.tvETCNotificationInfo2);
        m_tvETCNotificationStatus = view.findViewById(R.id.tvETCNotificationStatus);
        m_ivETCNotificationArrow = view.findViewById(R.id.ivETCNotificationArrow);

        m_tvInfo = view.findViewById(R.id.tvInfo);
        m_tvInfo.setVisibility(View.GONE);

        m_rlBtn = view.findViewById(R.id.rlBtn);
        m_btnCancel = view.findViewById(R.id.btnCancel);
        m_btnCancel.setOnClickListener(this);
        m_btnConfirm = view.findViewById(R.id.btnConfirm);
        m_btnConfirm.setOnClickListener(this);
        m_btnEdit = view.findViewById(R.id.btnEdit);
        m_btnEdit.setOnClickListener(this);

        // At this point m_queryCarInfo is normally still null, so phone and e-mail come out empty.
        // The notification row is hidden until the query reply calls these setters again.
        setCarName();
        setEmail();
        setPhone();
        updateETCNotificationInfo();
        enableEditBtn();

        // Phone and e-mail rows appear only for a logged-in user whose car is linked and who is
        // either an eTag user or in a shared account. Everyone else sees only car number, ID and
        // nickname.
        if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink() &&
            (m_carInfo.isETagUser() || m_carInfo.isInSharedAccount())) {
            m_rlPhone.setVisibility(View.VISIBLE);
            m_rlEmail.setVisibility(View.VISIBLE);
        } else {
            m_rlPhone.setVisibility(View.GONE);
            m_rlEmail.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the masked e-mail into both the editable field and the read-only text view. Without a
     * query result, or with an empty e-mail, both get an empty string.
     */
    private void setEmail() {
        String str = "";

        if (m_queryCarInfo != null) {
            String email = m_queryCarInfo.getEmail();

            if (!TextUtils.isEmpty(email)) {
                str = NumberUtil.maskEmail(email);
            }
        }

        // setEditMode is turned off around setText and restored to true afterwards.
        m_etEmail.setEditMode(false);
        m_etEmail.setText(str);
        m_etEmail.setEditMode(true);
        m_tvEmail.setText(str);
    }

    /**
     * Like setEmail, but only the editable phone field exists, so there is no text-view copy.
     */
    private void setPhone() {
        String str = "";

        if (m_queryCarInfo != null) {
            String phone = m_queryCarInfo.getPhone();

            if (!TextUtils.isEmpty(phone)) {
                str = NumberUtil.maskPhone(phone);
            }
        }

        m_etPhone.setEditMode(false);
        m_etPhone.setText(str);
        m_etPhone.setEditMode(true);
    }

    /**
     * Restores the nickname from the local record. stopEdit uses this to throw away typed but
     * unconfirmed changes.
     */
    private void setCarName() {
        String carName = m_carInfo.getNickname();

        m_etCarName.setText(carName);
    }

    /**
     * Hides the row when there is no query result, the car is in a shared account, edit mode is
     * on, or the query marks a special case or a rental. Otherwise it picks texts by push state.
     * When push is off, the first info line depends on eTag status and the status is grey. When
     * push is on, the reminder info is shown, and a second line asking for e-mail verification
     * appears only for e-bill status 0 or 1. For example, push on with e-bill status 2 gives no
     * second line and an invisible arrow.
     */
    private void updateETCNotificationInfo() {
        if (m_queryCarInfo == null
                || m_carInfo.isInSharedAccount() || m_bEditMode
                || m_queryCarInfo.isSpecialCase() || m_queryCarInfo.isRent()) {
            m_rlETCNotification.setVisibility(View.GONE);
            return;
        }

        m_rlETCNotification.setVisibility(View.VISIBLE);

        int ivVisibility = View.VISIBLE;
        boolean isETCPushEnabled = isETCPushEnabled();
        String tvInfo1 = null;
        String tvInfo2 = null;
        String tvStatus = null;
        // The white starting value is overwritten in both branches below.
        int tvStatusColor = 0xffffffff;

        if (!isETCPushEnabled) {
            if (m_carInfo.isETagUser()) {
                tvInfo1 = getString(R.string.car_info_ebill_etag_info);
            } else {
                tvInfo1 = getString(R.string.car_info_ebill_non_etag_info);
            }
            tvStatus = getString(R.string.car_info_etc_notification_disabled);
            tvStatusColor = getActivity().getResources().getColor(R.color.cool_grey);
        } else {
            int ebillStatus = m_queryCarInfo.getEbillStatus();

            // ebill status 0: not applied, 1: waiting for e-mail verification
            if (ebillStatus == 0 || ebillStatus == 1) {
                tvInfo2 = getString(R.string.car_info_ebill_email_verified_required);
            } else {
                // Once the e-bill is past the not-applied and waiting states, the arrow is hidden,
                // though the row remains tappable.
                ivVisibility = View.INVISIBLE;
            }
            tvStatus = getString(R.string.car_info_etc_notification_enabled);
            tvInfo1 = getString(R.string.car_info_ebill_reminder_info);
            tvStatusColor = getActivity().getResources().getColor(R.color.dark_gray_text_color);
        }

        // Each info line is collapsed when it has no text. In the enabled case with status 2, only
        // the first line stays visible.
        if (!TextUtils.isEmpty(tvInfo1)) {
            m_tvETCNotificationInfo1.setText(tvInfo1);
            m_tvETCNotificationInfo1.setVisibility(View.VISIBLE);
        } else {
            m_tvETCNotificationInfo1.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(tvInfo2)) {
            m_tvETCNotificationInfo2.setText(tvInfo2);
            m_tvETCNotificationInfo2.setVisibility(View.VISIBLE);
        } else {
            m_tvETCNotificationInfo2.setVisibility(View.GONE);
        }

        m_tvETCNotificationStatus.setText(tvStatus);
        m_tvETCNotificationStatus.setTextColor(tvStatusColor);
        m_ivETCNotificationArrow.setVisibility(ivVisibility);
    }

    /**
     * eTag users count as enabled only when both SMS and e-letter push are on; other users need
     * only e-letter push. It reads m_queryCarInfo without a null check. updateETCNotificationInfo
     * checks for null before calling it, and the row that triggers onClick is shown only after a
     * query result exists.
     */
    private boolean isETCPushEnabled() {
        if (m_carInfo.isETagUser()) {
            if (m_queryCarInfo.isSmsPush()  && m_queryCarInfo.isELetterPush()) {
                return true;
            } else {
                return false;
            }
        } else {
            return m_queryCarInfo.isELetterPush();
        }
    }

    @Override
    public void onActive() {
        super.onActive();

        FAUtil.logPageView("車輛資訊");
        getCarInfo(false);

        LogUtil.log("car info = " + m_carInfo.toString());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            FAUtil.logPageView("車輛資訊");
            getCarInfo(false);
        }
    }

    /**
     * Shows status warnings first, then fetches details unless a result is cached and doRequest is
     * false. Status 1 takes precedence over the recall flag. Each warning fills m_tvInfo and opens
     * its dialog only while m_tvInfo is still GONE, so later calls on the same view do not repeat
     * the dialog.
     */
    private void getCarInfo(boolean doRequest) {
        // status 1: account suspended
        if (m_carInfo.getStatus() == 1) {
            if (m_tvInfo.getVisibility() == View.GONE) {
                m_tvInfo.setText(getString(R.string.car_info_account_suspend_info));
                m_tvInfo.setVisibility(View.VISIBLE);
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.car_info_account_suspend_warning),
                        contactUsClick, getString(R.string.car_info_contact_us), defaultClick,
                        getString(R.string.dialog_cancel));
            }
        } else if (m_carInfo.isRecall()) {
            if (m_tvInfo.getVisibility() == View.GONE) {
                m_tvInfo.setText(getString(R.string.car_info_account_abnormal_status_info));
                m_tvInfo.setVisibility(View.VISIBLE);
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.car_info_account_abnormal_status_title),
                        getString(R.string.car_info_account_abnormal_status_warning), defaultClick);
            }
        }

        // Callers pass true after an e-bill or notification change, so the cached result is
        // refreshed from the server.
        if (m_queryCarInfo != null && !doRequest) {
            return;
        }

        String token, accountId;
        // The auto-link flag is sent as 1 or 0.
        int autoLink = m_carInfo.isAutoLink() ? 1 : 0;

        // A logged-in user authenticates with the session token and account ID. Otherwise the
        // car's own request token is used with an empty account ID. The send* helpers below use
        // the same pattern.
        if (LoginManager.getInstance().isUserLogin()) {
            token = LoginManager.getInstance().getUserSmartToken();
            accountId = LoginManager.getInstance().getUserAccountID();
        } else {
            token = m_carInfo.getReqToken();
            accountId = "";
        }

        reqQueryCarInfo(token, accountId, m_carInfo.getCarNo(), m_carInfo.getIDNo(), m_carInfo.getIdentityID(),
                autoLink, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnCancel) {
            stopEdit();
            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_CANCEL);
        } else if (id == R.id.btnConfirm) {
            // For a logged-in user with a linked car, changes go to the server after validation,
            // and the reply is handled in onDataRecovery. Otherwise only the nickname is saved
            // locally and success is shown at once.
            if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
                if (isDataValid()) {
                    sendModifyInfo();
                }
            } else {
                m_carInfo.setNickname(m_etCarName.getText().toString());
                CarInfoManager.getInstance().saveCarData();

                stopEdit();

                showAlertDialog(getString(R.string.car_info_modify_succeeded));
            }
        } else if (id == R.id.btnEdit) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_EDIT);
            // The Edit button does not start editing directly; it opens the option menu, and
            // beginEdit runs from there.
            showOptionMenu();
        } else if (id == R.id.rlETCNotification) {
            // When push is off, the request needs an FCM token. With no token, the daily failure
            // count picks the dialog: 1 or 2 failures offer to close the app, 3 or more offer to
            // call the contact number. A count of 0 shows nothing. When push is already on, the
            // tap moves on to the e-bill steps.
            if (!isETCPushEnabled()) {
                FcmTokenInfo fcmTokenInfo = CommonDataManager.getInstance().getFcmTokenInfo();

                if (fcmTokenInfo != null && fcmTokenInfo.hasToken()) {
                    applyETCNotification();
                } else {
                    int tokenFailCount = CommonDataManager.getInstance().getFcmTokenFailCountWithinADay();

                    if (tokenFailCount > 0 && tokenFailCount < 3) {
                        AlertDialogUtil.showAlertDialog(getActivity(),
                                getString(R.string.car_info_fcm_token_err_title1),
                                getString(R.string.car_info_fcm_token_err_msg1), (dialog1, which1) -> {
                            dialog1.dismiss();
                            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_FCM_TOKEN_ERR_CLOSE_APP);
                            HomeActivity homeActivity = (HomeActivity) getActivity();

                            if (homeActivity != null) {
                                homeActivity.exitApp();
                            }
                        }, (dialog12, which) -> dialog12.dismiss());
                    } else if (tokenFailCount >= 3) {
                        AlertDialogUtil.showAlertDialog(getActivity(),
                                getString(R.string.car_info_fcm_token_err_title2),
                                getString(R.string.car_info_fcm_token_err_msg2), (dialog13, which13) -> {
                            dialog13.dismiss();
                            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_FCM_TOKEN_ERR_CONTACT_US);
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_us_phone)));
                            startActivity(intent);
                        }, getString(R.string.car_info_fcm_token_err_confirm), (dialog14, which14) -> dialog14.dismiss(),
                                getString(R.string.dialog_cancel));
                    }
                }
            } else {
                applyEbill();
            }

            // Logged for every tap on the row, whichever branch ran.
            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_APPLY_ETC_NOTIFICATION);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Confirms and sends a push-notification request. If the query has an e-mail, the dialog shows
     * it, in full for linked cars and masked otherwise. Without an e-mail, billing users and
     * logged-in eTag users get a plain confirm. A user who is not logged in but has an eTag enters
     * a phone first, or is offered a call if no phone is on record. Other combinations show
     * nothing.
     */
    private void applyETCNotification() {
        if (m_queryCarInfo == null) {
            return;
        }

        String email = m_queryCarInfo.getEmail();

        if (!TextUtils.isEmpty(email)) {
            AlertDialogUtil.showAlertDialog(getActivity(),
                    getString(R.string.car_info_apply_etc_notification_title),
                    String.format(Locale.getDefault(),
                            getString(R.string.car_info_apply_etc_notification_msg),
                            m_carInfo.isLink() ? email : NumberUtil.maskEmail(email)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendApplyETCNotification();
                            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_CONFIRM_APPLY_WITH_EXISTING_EMAIL);
                        }
                    }, getString(R.string.car_info_apply_etc_notification_submit),
                    defaultClick, getString(R.string.dialog_cancel));
        } else {
            boolean isUserLogin = LoginManager.getInstance().isUserLogin();
            boolean isETagUser = m_carInfo.isETagUser();
            boolean isBillingUser = m_carInfo.isBillingUser();
            String phone = m_queryCarInfo.getPhone();

            if (isBillingUser || (isUserLogin && isETagUser)) {
                AlertDialogUtil.showAlertDialog(getActivity(),
                        getString(R.string.car_info_apply_etc_notification_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                sendApplyETCNotification();
                                FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_CONFIRM_APPLY_WITHOUT_EMAIL);
                            }
                        }, getString(R.string.car_info_apply_etc_notification_submit),
                        defaultClick, getString(R.string.dialog_cancel));
            } else {
                if (!isUserLogin && isETagUser) {
                    if (!TextUtils.isEmpty(phone)) {
                        // The stored phone prefills the dialog. After entry, the same confirm
                        // dialog as the billing branch appears, and its submit sends the request.
                        CustomPhoneInputDlg customPhoneInputDlg = new CustomPhoneInputDlg(getActivity(),
                                R.style.customPhoneInputDlg,
                                new CustomPhoneInputDlg.CustomPhoneInputDlgCallback() {
                            @Override
                            public void onPhoneEntered(String phone) {
                                AlertDialogUtil.showAlertDialog(getActivity(),
                                        getString(R.string.car_info_apply_etc_notification_confirm),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                sendApplyETCNotification();
                                                FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_CONFIRM_APPLY_WITHOUT_EMAIL);
                                            }
                                        }, getString(R.string.car_info_apply_etc_notification_submit),
                                        defaultClick, getString(R.string.dialog_cancel));
                            }

                            @Override
                            public void onPhoneInputCancelled() {
                            }
                        }, phone);

                        customPhoneInputDlg.show();
                    } else {
                        AlertDialogUtil.showAlertDialog(getActivity(),
                                getString(R.string.car_info_apply_etc_notification_contact_us_msg),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_us_phone)));
                                        startActivity(intent);
                                        FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_CONTACT_US);
                                    }
                                }, getString(R.string.car_info_apply_etc_notification_contact_us_btn),
                                defaultClick, getString(R.string.dialog_cancel));
                    }
                }
            }
        }
    }

    /**
     * Handles a tap on the row once push is on, keyed by e-bill status. With 0 (not applied), it
     * asks for an e-mail if none exists, or confirms the existing one and applies. With 1 (waiting
     * for verification), it offers to resend the mail or change the address. Any other status
     * shows nothing.
     */
    private void applyEbill() {
        if (m_queryCarInfo == null) {
            return;
        }

        int emailVerifiedStatus = m_queryCarInfo.getEbillStatus();

        // ebill status 0: not applied
        if (emailVerifiedStatus == 0) {
            String email = m_queryCarInfo.getEmail();

            if (TextUtils.isEmpty(email)) {
                showEmailInputDialogForEbill(false);
                return;
            }

            AlertDialogUtil.showAlertDialog(getActivity(),
                    getString(R.string.car_info_apply_etc_notification_title),
                    String.format(Locale.getDefault(),
                            getString(R.string.car_info_apply_etc_notification_msg),
                            m_carInfo.isLink() ? email : NumberUtil.maskEmail(email)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The e-mail is read again from m_queryCarInfo when the user confirms,
                            // not captured when the dialog opened.
                            sendApplyEbill(m_queryCarInfo.getEmail());
                            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_CONFIRM_APPLY_WITH_EXISTING_EMAIL);
                        }
                    }, getString(R.string.car_info_apply_etc_notification_submit),
                    defaultClick, getString(R.string.dialog_cancel));
        } else if (emailVerifiedStatus == 1) { // waiting for e-mail verification
            // While verification is pending, the address shown is the e-bill e-mail, which can
            // differ from the contact e-mail.
            String email = m_queryCarInfo.getEbillEmail();

            AlertDialogUtil.showAlertDialog(getActivity(),
                    String.format(Locale.getDefault(),
                            getString(R.string.car_info_apply_etc_notification_pending_verification),
                            m_carInfo.isLink() ? email : NumberUtil.maskEmail(email)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_RESEND_EMAIL);
                            resendEbillVerifyMail();
                        }
                    }, getString(R.string.car_info_apply_etc_notification_resend_verify_mail),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_REVISE_EMAIL);
                            showEmailInputDialogForEbill(false);
                        }
                    }, getString(R.string.car_info_apply_etc_notification_modify_email),
                    defaultClick, getString(R.string.dialog_cancel));
        }
    }

    /**
     * Opens an e-mail entry dialog. The entered address is routed by the current e-bill status:
     * status 0 sends a first verification mail, status 1 updates the address and resends.
     * Cancelling re-queries only when bReloadPage is true, as after a notification was just
     * applied, so the screen still shows the new push state.
     */
    private void showEmailInputDialogForEbill(boolean bReloadPage) {
        CustomEmailInputDlg customEmailInputDlg = new CustomEmailInputDlg(getActivity(), R.style.customEmailInputDlg,
                new CustomEmailInputDlg.CustomEmailInputDlgCallback() {
                    @Override
                    public void onEmailEntered(String email) {
                        int emailVerifiedStatus = m_queryCarInfo.getEbillStatus();

                        if (emailVerifiedStatus == 0) {
                            sendEbillVerifyMail(email);
                        } else if (emailVerifiedStatus == 1) {
                            sendUpdateEmailAndSendEbillVerifyMail(email);
                        }
                        FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_SEND_EMAIL);
                    }

                    @Override
                    public void onEmailInputCancelled() {
                        if (bReloadPage) {
                            getCarInfo(true);
                        }
                    }
                });
        customEmailInputDlg.show();
    }

    /**
     * Builds the same three- or four-item lists that menuListener decodes by index. Reordering
     * items here without updating menuListener would run the wrong action.
     */
    private void showOptionMenu() {
        String[] items = null;

        if (!LoginManager.getInstance().isUserLogin() || m_carInfo.isLink() || !m_carInfo.isETagUser()) {
            items = new String[] {
                    getString(R.string.car_info_menu_del),
                    getString(R.string.car_info_menu_edit),
                    getString(R.string.car_info_menu_cancel)
            };
        } else {
            items = new String[] {
                    getString(R.string.car_info_menu_del),
                    getString(R.string.car_info_menu_advance),
                    getString(R.string.car_info_menu_edit),
                    getString(R.string.car_info_menu_cancel)
            };
        }

        AlertDialogUtil.showListDialog(getActivity(), items, menuListener);
    }

    /**
     * The guard makes repeated calls harmless. enableEditBtn runs before
     * updateETCNotificationInfo, which now sees m_bEditMode true and hides the notification row.
     */
    private void beginEdit() {
        if (!m_bEditMode) {
            m_bEditMode = true;
            enableEditBtn();
            updateETCNotificationInfo();
            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_EDIT_INFO);
        }
    }

    /**
     * Discards typed changes by reloading name, phone and e-mail from the stored data, then
     * restores view mode and the notification row. Doing nothing when not editing keeps these
     * calls safe from the Cancel button and from server replies.
     */
    private void stopEdit() {
        if (m_bEditMode) {
            m_bEditMode = false;
            setCarName();
            setPhone();
            setEmail();
            enableEditBtn();
            updateETCNotificationInfo();
        }
    }

    /**
     * Asks for confirmation before requesting a link check code. The reply opens
     * AddCarLinkFragment from onDataRecovery.
     */
    private void toCarLink() {
        FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_MORE_INFO);

        AlertDialogUtil.showAlertDialog(getActivity(),
                getString(R.string.addcar_done_advanced_title),
                getString(R.string.addcar_done_advanced_msg),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendCarLinkCheckCode();
                    }
                }, defaultClick);
    }

    /**
     * Requests a check code for this one car only, passing false, two empty strings and null for
     * the remaining parameters.
     */
    private void sendCarLinkCheckCode() {
        CarAndIDNo[] list = new CarAndIDNo[1];
        list[0] = new CarAndIDNo(m_carInfo.getCarNo(), m_carInfo.getIDNo());

        reqCarLinkCheckCode(LoginManager.getInstance().getUserSmartToken(),
                LoginManager.getInstance().getUserAccountID(), list, false, "", "", null);
    }

    /**
     * For a logged-in user with a linked car, deletion first queries the service setting, and the
     * confirm dialog is shown from that reply. Otherwise a local confirm removes the car with no
     * server call, since removeCar gets null.
     */
    private void delCar() {
        FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_DELETE);

        if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
            reqQueryBankeeServiceSetting(LoginManager.getInstance().getUserSmartToken(),
                    LoginManager.getInstance().getUserAccountID(), m_carInfo.getCarNo(), m_carInfo.getIDNo(), true, null);
        } else {
            AlertDialogUtil.showAlertDialog(getActivity(),
                    getString(R.string.car_info_menu_del),
                    getString(R.string.car_info_confirm_delete),
                    new AlertDialogClick((dialog, which, spinnerIdx) -> {
                        dialog.dismiss();
                        removeCar(null);
                    }), getString(R.string.car_info_del_confirm_btn), defaultClick, getString(R.string.dialog_cancel));
        }
    }

    /**
     * Treats the e-mail as unchanged when the field still equals the masked stored e-mail,
     * ignoring case. Leaving the masked text untouched therefore never counts as a change. Without
     * a query result it reports no change.
     */
    private boolean isEmailModified() {
        if (m_queryCarInfo == null) {
            return false;
        }

        String curEmail = NumberUtil.maskEmail(m_queryCarInfo.getEmail());
        String preEmail = m_etEmail.getText().toString();

        if (preEmail.compareToIgnoreCase(curEmail) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only non-billing users are checked; billing users always pass once a query result exists. An
     * empty e-mail is accepted unless the notice or monthly report setting is 1. A non-empty one
     * must pass isValidEmail.
     */
    private boolean isDataValid() {
        String tmp;

        if (m_queryCarInfo == null) {
            return false;
        }

        if (!m_carInfo.isBillingUser()) {
            tmp = m_etEmail.getText().toString();
            if (TextUtils.isEmpty(tmp)) {
                int notice = m_queryCarInfo.getNotice();
                int monthlyReport = m_queryCarInfo.getMonthlyReport();

                // an e-mail is required while either notification is on
                if (notice == 1 || monthlyReport == 1) {
                    showAlertDialog(getString(R.string.car_info_email_required));
                    return false;
                }
            } else {
                if (!isValidEmail(tmp)) {
                    return false;
                }
            }

            tmp = m_etPhone.getText().toString();
            if (TextUtils.isEmpty(tmp)) {
                // An empty phone is not rejected outright: the dialog's confirm calls
                // sendModifyInfo directly, skipping the rest of this check. false is returned so
                // onClick does not also send right away.
                showAlertDialog(getString(R.string.car_info_phone_required), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendModifyInfo();
                    }
                }, defaultClick);
                return false;
            } else {
                if (!isValidPhone(tmp)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * An unchanged e-mail is sent with the flag false. A changed one first shows the new address
     * in a confirm dialog, then is sent with true.
     */
    private void sendModifyInfo() {
        if (!isEmailModified()) {
            sendModifyInfo(false);
        } else {
            String email = m_etEmail.getText().toString();

            AlertDialogUtil.showAlertDialog(getActivity(),
                    String.format(Locale.getDefault(),
                            getString(R.string.car_info_email_modified_prompt),
                            email),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendModifyInfo(true);
                            FAUtil.logEvent(FAUtil.EVENT_NAME_CAR_INFO_MODIFY_EMAIL_CONFIRM);
                        }
                    },
                    getString(R.string.car_info_email_modified_confirm),
                    defaultClick, getString(R.string.dialog_cancel));
        }
    }

    /**
     * Builds the update request. For eTag users, phone and e-mail come from the fields, but a
     * value still equal to its masked stored form is replaced by the full stored value, so a
     * masked string is never sent. For other users, phone and e-mail come from the query and only
     * the nickname comes from the field.
     */
    private void sendModifyInfo(boolean bUserConfirmed) {
        String queryAuth = "";
        String phone = "";
        String email = "";

        if (m_queryCarInfo != null) {
            // Query authorisation is added only when a query result exists; otherwise it stays
            // empty.
            queryAuth += m_queryCarInfo.getQueryAuth();
        }

        // The eTag and non-eTag branches both read m_queryCarInfo without a null check; callers
        // reach here after isDataValid or the phone-required dialog.
        if (m_carInfo.isETagUser()) {
            String oldPhone = NumberUtil.maskPhone(m_queryCarInfo.getPhone());
            String oldEmail = NumberUtil.maskEmail(m_queryCarInfo.getEmail());
            phone = m_etPhone.getText().toString();
            email = m_etEmail.getText().toString();

            // unchanged masked values are sent as the original ones
            if (oldPhone.compareToIgnoreCase(phone) == 0) {
                phone = m_queryCarInfo.getPhone();
            }

            if (oldEmail.compareToIgnoreCase(email) == 0) {
                email = m_queryCarInfo.getEmail();
            }
        } else {
            phone = m_queryCarInfo.getPhone();
            email = m_queryCarInfo.getEmail();
        }

        String token;

        // The session token is used only for logged-in users with linked cars; otherwise the car's
        // request token is used. The account ID always comes from LoginManager, whichever token is
        // chosen.
        if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
            token = LoginManager.getInstance().getUserSmartToken();
        } else {
            token = m_carInfo.getReqToken();
        }

        reqUpdateCarInfo(token, LoginManager.getInstance().getUserAccountID(), m_carInfo.getCarNo(), m_carInfo.getIDNo(),
                m_etCarName.getText().toString(), phone, email, queryAuth, bUserConfirmed);
    }

    /**
     * Applies for the e-bill with the given address. The reply is handled under
     * WS_CMD_APPLY_EBILL.
     */
    private void sendApplyEbill(String email) {
        String token, accountId;

        if (LoginManager.getInstance().isUserLogin()) {
            token = LoginManager.getInstance().getUserSmartToken();
            accountId = LoginManager.getInstance().getUserAccountID();
        } else {
            token = m_carInfo.getReqToken();
            accountId = "";
        }

        reqApplyEbill(token, accountId, m_carInfo.getCarNo(), m_carInfo.getIDNo(), email);
    }

    /**
     * Sends a first verification mail for a not-yet-applied e-bill. On success the reply opens
     * ApplyEbillVerifyFragment.
     */
    private void sendEbillVerifyMail(String email) {
        String token, accountId;

        if (LoginManager.getInstance().isUserLogin()) {
            token = LoginManager.getInstance().getUserSmartToken();
            accountId = LoginManager.getInstance().getUserAccountID();
        } else {
            token = m_carInfo.getReqToken();
            accountId = "";
        }

        reqSendEbillVerifyMail(token, accountId, m_carInfo.getCarNo(), m_carInfo.getIDNo(), email);
    }

    /**
     * Resends the pending verification mail. The success screen uses the e-bill e-mail already
     * cached in the query result.
     */
    private void resendEbillVerifyMail() {
        String token, accountId;

        if (LoginManager.getInstance().isUserLogin()) {
            token = LoginManager.getInstance().getUserSmartToken();
            accountId = LoginManager.getInstance().getUserAccountID();
        } else {
            token = m_carInfo.getReqToken();
            accountId = "";
        }

        reqResendEbillVerifyMail(token, accountId, m_carInfo.getCarNo(), m_carInfo.getIDNo());
    }

    /**
     * Used while verification is pending: it changes the address and sends a new verification mail
     * in one request.
     */
    private void sendUpdateEmailAndSendEbillVerifyMail(String email) {
        String token, accountId;

        if (LoginManager.getInstance().isUserLogin()) {
            token = LoginManager.getInstance().getUserSmartToken();
            accountId = LoginManager.getInstance().getUserAccountID();
        } else {
            token = m_carInfo.getReqToken();
            accountId = "";
        }

        reqUpdateEmailAndSendEbillVerifyMail(token, accountId,
                m_carInfo.getCarNo(), m_carInfo.getIDNo(), email);
    }

    /**
     * Sends the current SMS and e-letter push flags from the query result along with the car's
     * identifiers. The reply decides whether e-bill setup follows.
     */
    private void sendApplyETCNotification() {
        String token, accountId;

        if (LoginManager.getInstance().isUserLogin()) {
            token = LoginManager.getInstance().getUserSmartToken();
            accountId = LoginManager.getInstance().getUserAccountID();
        } else {
            token = m_carInfo.getReqToken();
            accountId = "";
        }

        reqApplyETCNotification(token, accountId,
                m_carInfo.getCarNo(), m_carInfo.getIDNo(), m_carInfo.getIdentityID(),
                m_queryCarInfo.isSmsPush(), m_queryCarInfo.isELetterPush());
    }

    @Override
    protected boolean onDataRecovery(RecoveryData recoverData) {
        if (!super.onDataRecovery(recoverData)) {
            return false;
        }

        if (recoverData.m_strCmd.compareToIgnoreCase("WS_CMD_UPDATE_CAR_INFO") == 0) {
            String rtCode = recoverData.m_jsonData.optString("RtCode");
            String rtMsg = recoverData.m_jsonData.optString("RtMsg");

            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            } else {
                if (rtCode.compareToIgnoreCase("0000") != 0) {
                    showAlertDialog(rtMsg);
                } else {
                    JSONObject jObj = recoverData.m_jsonData.optJSONObject("Content");

                    if (jObj != null) {
                        String carName = jObj.optString("NickName");
                        String phone = jObj.optString("SmartPhone");
                        // m_object is cast to a boolean here. When it is true, the flow goes to
                        // e-mail verification instead of a success message.
                        boolean bUserEmailChged = (boolean)recoverData.m_object;

                        // The do-while(false) runs once, and break leaves it on any exception.
                        // Everything after the failing step, including stopEdit, is then skipped
                        // and the stack trace is printed.
                        do {
                            try {
                                m_carInfo.setNickname(carName);
                                CarInfoManager.getInstance().saveCarData();

                                // The cached query is updated so that stopEdit and checkBtnStatus
                                // compare against the saved values rather than the old ones.
                                m_queryCarInfo.setNickName(carName);
                                m_queryCarInfo.setPhone(phone);

                                if (bUserEmailChged) {
                                    // The e-mail comes from the edit field, not from the reply,
                                    // because only nickname and phone are read from Content.
                                    String email = m_etEmail.getText().toString();
                                    m_queryCarInfo.setEmail(email);
                                    HomeActivity home = (HomeActivity)getActivity();
                                    if (home != null) {
                                        home.showFragmentAsRoot(VerifyCarEmailFragment.newInstance(m_carInfo, m_queryCarInfo));
                                    }
                                } else {
                                    showAlertDialog(getString(R.string.car_info_modify_succeeded));
                                }

                                // Called after the cache update, so stopEdit's setters show the
                                // new values.
                                stopEdit();
                            } catch(Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        } while (false);
                    }
                }
            }
        } else if (recoverData.m_strCmd.compareToIgnoreCase("WS_CMD_REMOVE_CAR_LINK") == 0) {
            String rtCode = recoverData.m_jsonData.optString("RtCode");
            String rtMsg = recoverData.m_jsonData.optString("RtMsg");

            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            } else {
                if (rtCode.compareToIgnoreCase("0000") != 0) {
                    showAlertDialog(rtMsg);
                } else {
                    JSONObject jObj = recoverData.m_jsonData.optJSONObject("Content");

                    if (jObj != null) {
                        // This reply follows a removeCar call that already removed the car
                        // locally; here the selection is reset to index 0 and saved.
                        CarInfoManager.getInstance().setCarSelIndex(0);
                        CarInfoManager.getInstance().saveCarData();

                        showAlertDialog(String.format(Locale.getDefault(), getString(R.string.car_info_del_car_succeeded), m_carInfo.getCarNo()),
                                finishClick);
                    }
                }
            }
        } else if (recoverData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CAR_INFO") == 0) {
            String rtCode = recoverData.m_jsonData.optString("RtCode");
            String rtMsg = recoverData.m_jsonData.optString("RtMsg");

            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            } else {
                if (rtCode.compareToIgnoreCase("0000") != 0) {
                    // Unlike the other failures, a failed query uses finishClick, the same handler
                    // used after a successful delete.
                    showAlertDialog(rtMsg, finishClick);
                } else {
                    JSONObject jObj = recoverData.m_jsonData.optJSONObject("Content");

                    if (jObj != null) {
                        // Replaces the cached details, then refreshes name, e-mail, phone and the
                        // notification row from them.
                        m_queryCarInfo = new QueryCarInfo(jObj);

                        setCarName();
                        setEmail();
                        setPhone();
                        updateETCNotificationInfo();
                    }
                }
            }
        } else if (recoverData.m_strCmd.compareToIgnoreCase("WS_CMD_SEND_CAR_LINK_CHECK_CODE") == 0) {
            String rtCode = recoverData.m_jsonData.optString("RtCode");
            String rtMsg = recoverData.m_jsonData.optString("RtMsg");

            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            } else {
                if (rtCode.compareToIgnoreCase("0000") != 0) {
                    showAlertDialog(rtMsg);
                } else {
                    JSONObject jObj = recoverData.m_jsonData.optJSONObject("Content");

                    if (jObj != null) {
                        String phone = "";
                        // The phone comes from the first VerifyList entry, and stays empty when
                        // the array or its first item is missing. It is passed to
                        // AddCarLinkFragment together with the constant 1.
                        JSONArray array = jObj.optJSONArray("VerifyList");

                        if (array != null) {
                            JSONObject jRec = array.optJSONObject(0);

                            if (jRec != null) {
                                phone = jRec.optString("MobileNo");
                            }
                        }

                        HomeActivity home = (HomeActivity)getActivity();
                        if (home != null) {
                            home.showFragment(AddCarLinkFragment.newInstance(m_carInfo.getCarNo(), m_carInfo.getIDNo(),
                                    phone, 1));
                        }
                    }
                }
            }
        } else if (recoverData.m_strCmd.compareToIgnoreCase("WS_CMD_APPLY_EBILL") == 0) {
            String rtCode = recoverData.m_jsonData.optString("RtCode");
            String rtMsg = recoverData.m_jsonData.optString("RtMsg");

            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            } else {
                if (rtCode.compareToIgnoreCase("0000") != 0) {
                    // Both the failure and success dialogs re-query with doRequest true on
                    // dismiss, so the row reflects the server's e-bill state.
                    showAlertDialog(rtMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getCarInfo(true);
                        }
                    });
                } else {
                    AlertDialogUtil.showAlertDialog(getActivity(),
                            getString(R.string.car_info_apply_etc_notification_apply_succeeded),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    getCarInfo(true);
                                }
                            });
                }
            }
        } else if (recoverData.m_strCmd.compareToIgnoreCase("WS_CMD_UPDATE_EMAIL_AND_SEND_EBILL_VERIFY_MAIL") == 0) {
            String rtCode = recoverData.m_jsonData.optString("RtCode");
            String rtMsg = recoverData.m_jsonData.optString("RtMsg");

            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            } else {
                if (rtCode.compareToIgnoreCase("0000") != 0) {
                    showAlertDialog(rtMsg);
                } else {
                    HomeActivity home = (HomeActivity)getActivity();
                    if (home != null) {
                        // m_object is cast to String here and passed as the address for the
                        // verification screen. The same applies to WS_CMD_SEND_EBILL_VERIFY_MAIL
                        // below.
                        String email = (String)recoverData.m_object;
                        home.showFragmentAsRoot(ApplyEbillVerifyFragment.newInstance(m_carInfo, email));
                    }
                }
            }
        } else if (recoverData.m_strCmd.compareToIgnoreCase("WS_CMD_SEND_EBILL_VERIFY_MAIL") == 0) {
            String rtCode = recoverData.m_jsonData.optString("RtCode");
            String rtMsg = recoverData.m_jsonData.optString("RtMsg");

            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            } else {
                if (rtCode.compareToIgnoreCase("0000") != 0) {
                    showAlertDialog(rtMsg);
                } else {
                    HomeActivity home = (HomeActivity)getActivity();
                    if (home != null) {
                        String email = (String)recoverData.m_object;
                        home.showFragmentAsRoot(ApplyEbillVerifyFragment.newInstance(m_carInfo, email));
                    }
                }
            }
        } else if (recoverData.m_strCmd.compareToIgnoreCase("WS_CMD_RESEND_EBILL_VERIFY_MAIL") == 0) {
            String rtCode = recoverData.m_jsonData.optString("RtCode");
            String rtMsg = recoverData.m_jsonData.optString("RtMsg");

            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            } else {
                if (rtCode.compareToIgnoreCase("0000") != 0) {
                    showAlertDialog(rtMsg);
                } else {
                    HomeActivity home = (HomeActivity)getActivity();
                    if (home != null) {
                        // After a resend, the verification screen gets the e-bill e-mail from the
                        // cached query result.
                        home.showFragmentAsRoot(ApplyEbillVerifyFragment.newInstance(
                                m_carInfo, m_queryCarInfo.getEbillEmail()));
                    }
                }
            }
        } else if (recoverData.m_strCmd.compareToIgnoreCase("WS_CMD_APPLY_ETC_NOTIFICATION") == 0) {
            String rtCode = recoverData.m_jsonData.optString("RtCode");
            String rtMsg = recoverData.m_jsonData.optString("RtMsg");

            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            } else {
                if (rtCode.compareToIgnoreCase("0000") != 0) {
                    showAlertDialog(rtMsg);
                } else {
                    // Uses the e-bill status cached before the request. With status 0, setup
                    // continues straight to the e-bill: it applies with the stored e-mail, or asks
                    // for one and reloads if cancelled. Any other status ends with a success
                    // dialog and a forced re-query.
                    int emailVerifiedStatus = m_queryCarInfo.getEbillStatus();

                    if (emailVerifiedStatus == 0) {
                        String email = m_queryCarInfo.getEmail();

                        if (TextUtils.isEmpty(email)) {
                            showEmailInputDialogForEbill(true);
                        } else {
                            sendApplyEbill(email);
                        }
                    } else {
                        AlertDialogUtil.showAlertDialog(getActivity(),
                                getString(R.string.car_info_apply_etc_notification_apply_succeeded),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getCarInfo(true);
                                    }
                                });
                    }
                }
            }
        } else if (recoverData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_BANKEE_SERVICE_SETTING") == 0) {
            String rtCode = recoverData.m_jsonData.optString("RtCode");
            String rtMsg = recoverData.m_jsonData.optString("RtMsg");

            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            } else {
                if (rtCode.compareToIgnoreCase("0000") != 0) {
                    showAlertDialog(rtMsg);
                } else {
                    JSONObject jObj = recoverData.m_jsonData.optJSONObject("Content");

                    if (jObj != null) {
                        // isStatus0 selects the standard delete text; any other status shows a
                        // different confirm message. Both pass the setting to removeCar, so the
                        // server unlink request is sent.
                        BankeeServiceSetting bankeeServiceSetting = new BankeeServiceSetting(jObj);

                        if (bankeeServiceSetting.isStatus0()) {
                            AlertDialogUtil.showAlertDialog(getActivity(),
                                    getString(R.string.car_info_menu_del),
                                    getString(R.string.car_info_confirm_delete),
                                    new AlertDialogClick((dialog, which, spinnerIdx) -> {
                                        dialog.dismiss();
                                        removeCar(bankeeServiceSetting);
                                    }), getString(R.string.car_info_del_confirm_btn), defaultClick, getString(R.string.dialog_cancel));
                        } else {
                            AlertDialogUtil.showAlertDialog(getActivity(),
                                    getString(R.string.car_info_menu_del),
                                    getString(R.string.car_info_bankee_confirm_delete),
                                    new AlertDialogClick((dialog, which, spinnerIdx) -> {
                                        removeCar(bankeeServiceSetting);
                                    }), getString(R.string.car_info_del_confirm_btn), defaultClick, getString(R.string.dialog_cancel));
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Removes the car from local storage first; if CarInfoManager reports failure, nothing else
     * happens. With a service setting, the server is asked to remove the link, and the selection
     * reset and success dialog wait for the WS_CMD_REMOVE_CAR_LINK reply. Without one, the reset,
     * save and success dialog happen here.
     */
    private void removeCar(BankeeServiceSetting bankeeServiceSetting) {
        if (CarInfoManager.getInstance().removeCar(m_carInfo.getCarNo(), m_carInfo.getIDNo())) {
            if (bankeeServiceSetting != null) {
                reqRemoveCarLink(LoginManager.getInstance().getUserSmartToken(), LoginManager.getInstance().getUserAccountID(),
                        m_carInfo.getCarNo(), m_carInfo.getIDNo(), bankeeServiceSetting.getStatus());
                return;
            }

            CarInfoManager.getInstance().setCarSelIndex(0);
            CarInfoManager.getInstance().saveCarData();

            showAlertDialog(String.format(Locale.getDefault(), getString(R.string.car_info_del_car_succeeded), m_carInfo.getCarNo()),
                    finishClick);
        }
    }

    /**
     * Applies m_bEditMode to the inputs and buttons. In edit mode the name is always editable.
     * Phone and the editable e-mail field appear only for logged-in, linked, non-shared eTag
     * users, and for them the keyboard action on the name moves on (NEXT) instead of finishing
     * (DONE). Leaving edit mode disables and flattens every field and shows the read-only e-mail.
     */
    private void enableEditBtn() {
        if (m_bEditMode) {
            m_etCarName.setEnabled(m_bEditMode);
            m_etCarName.setBackgroundResource(R.drawable.input_box_deselect_round_rect);

            if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink() && !m_carInfo.isInSharedAccount() &&
                    m_carInfo.isETagUser()) {
                m_etPhone.setEnabled(m_bEditMode);
                m_etPhone.setBackgroundResource(R.drawable.input_box_deselect_round_rect);

                m_etEmail.setVisibility(View.VISIBLE);
                m_tvEmail.setVisibility(View.GONE);

                m_etCarName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else {
                m_etCarName.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

            m_btnEdit.setVisibility(View.GONE);
            m_rlBtn.setVisibility(View.VISIBLE);

            // Re-evaluated on entry so Confirm starts disabled while nothing has changed yet.
            checkBtnStatus();
        } else {
            m_etCarName.setBackgroundResource(android.R.color.transparent);
            m_etCarName.setEnabled(m_bEditMode);

            m_etPhone.setBackgroundResource(android.R.color.transparent);
            m_etPhone.setEnabled(m_bEditMode);

            m_etEmail.setVisibility(View.GONE);
            m_tvEmail.setVisibility(View.VISIBLE);

            m_btnEdit.setVisibility(View.VISIBLE);
            m_rlBtn.setVisibility(View.GONE);
        }
    }

    private void checkBtnStatus() {
        // Confirm is enabled only in edit mode when the name, phone or e-mail differs from the
        // stored values, ignoring case. The phone and e-mail fields hold the masked values, so
        // they are compared with the masked stored ones. Before the query returns, phone and
        // e-mail are compared with empty strings.
        String name = m_carInfo.getNickname();
        String phone = "";
        String email = "";

        if (m_queryCarInfo != null) {
            phone = NumberUtil.maskPhone(m_queryCarInfo.getPhone());
            email = NumberUtil.maskEmail(m_queryCarInfo.getEmail());
        }

        String carName = m_etCarName.getText().toString();
        String carPhone = m_etPhone.getText().toString();
        String carEmail = m_etEmail.getText().toString();
        boolean changed = true;

        if (carName.compareToIgnoreCase(name) == 0 && carPhone.compareToIgnoreCase(phone) == 0
                && carEmail.compareToIgnoreCase(email) == 0) {
            changed = false;
        }

        // Text listeners also fire when setters run outside edit mode, so Confirm stays disabled
        // there even if values differ.
        boolean enable = m_bEditMode && changed;

        if (enable) {
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_selector);
            m_btnConfirm.setTextColor(getResources().getColor(R.color.common_btn_enable_text));
        } else {
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
            m_btnConfirm.setTextColor(getResources().getColor(R.color.common_btn_disable_text));
        }

        m_btnConfirm.setEnabled(enable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (m_etCarName != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_etCarName.getWindowToken(), 0);
        }
    }
}
