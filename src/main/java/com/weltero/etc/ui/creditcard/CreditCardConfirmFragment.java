/*
 * Shows the final confirmation screen for a credit card refill or bill payment, built from the
 * card data held by CommonDataManager and the CarInfo passed in at creation. newInstance stores
 * the entry point, car and title, and the title falls back to a refill or pay string. On confirm,
 * a refill sends the prepaid request at once, while a payment first re-queries the owed amount and
 * sends the paid request only if that amount matches the car's total. Server replies arrive in
 * onDataRecovery or onDataRecoveryOnPaused, which on success open CreditCardTransactFragment with
 * the OTP info. Payments also run a visible countdown that ends in a timeout alert.
 */
package com.weltero.etc.ui.creditcard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.CreditCardData;
import com.weltero.etc.datatype.CreditCardOtpInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.Locale;

import org.json.JSONObject;

public class CreditCardConfirmFragment extends BaseFragment implements Runnable  {

    /**
     * Assigned in initLayout and rewritten by updateCountdown on each tick, so updateCountdown
     * must not run before the view has been created.
     */
    private TextView m_tvCountdown = null;
    /**
     * Shared card transaction, read once when this fragment object is constructed. Its isRefill
     * and isPay flags choose nearly every branch below.
     */
    private CreditCardData m_data = CommonDataManager.getInstance().getCreditCardData();
    /**
     * Fragment the user came from; cancel pops the back stack up to this name.
     */
    private String  m_strEntryFragmentName = null;
    /**
     * Supplies the login token, car and ID numbers for the owe query, and the owed amounts that
     * the server's reply is compared against.
     */
    private CarInfo m_carInfo = null;
    private String  m_strTitle = null;

    public static CreditCardConfirmFragment newInstance(Context context, String strEntryFragmentName, CarInfo carInfo, String strTitle) {
        CreditCardConfirmFragment fragment = new CreditCardConfirmFragment();
        fragment.setViewData(context, strEntryFragmentName, carInfo, strTitle);
        return fragment;
    }

    /**
     * Needs a Context to load the fallback title, which is why newInstance calls it. An empty or
     * null strTitle becomes the refill or pay title. If m_data is null or neither flag is set, the
     * given title is kept.
     */
    public void setViewData(Context context, String strEntryFragmentName, CarInfo carInfo, String strTitle) {
        m_strEntryFragmentName = strEntryFragmentName;
        m_carInfo = carInfo;
        m_strTitle = strTitle;
        if (TextUtils.isEmpty(m_strTitle) && m_data != null) {
            if (m_data.isRefill()) {
                m_strTitle = context.getString(R.string.credit_card_refill_title);
            }
            else if (m_data.isPay()) {
                m_strTitle = context.getString(R.string.credit_card_pay_title);
            }
        }
    }

    //=====================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());
        // A restored instance returns no view; the layout is only built on a fresh creation.
        if (savedInstanceState != null) return null;

        new Thread(this).start();

        View rootView = inflater.inflate(R.layout.fragment_credit_card_confirm, container, false);

        // header
        initNavBar(rootView);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(m_strTitle);

        // initLayout reads m_data without a null check, so the shared card data must be set before
        // this view is created.
        initLayout(rootView);
        return rootView;
    }

    private void initLayout(View rootView) {
        TextView tvCarNoLabel = rootView.findViewById(R.id.tvCarNoLabel);
        TextView tvDateLabel = rootView.findViewById(R.id.tvDateLabel);
        TextView tvAmountLabel = rootView.findViewById(R.id.tvAmountLabel);

        Button btnConfirm = rootView.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        Button btnCancel = rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        m_tvCountdown = rootView.findViewById(R.id.tvCountdown);

        // Refill and pay share one layout with different labels. If neither flag is set, the
        // layout's own labels and the visible countdown stay as inflated.
        if (m_data.isRefill()) {
            btnConfirm.setText(getString(R.string.credit_card_confirm_refill_submit_btn));

            tvCarNoLabel.setText(getString(R.string.credit_card_refill_car_no));
            tvDateLabel.setText(getString(R.string.credit_card_confirm_refill_date));
            tvAmountLabel.setText(getString(R.string.credit_card_confirm_refill_amount));

            // 信用卡單筆儲值沒有付款倒數
            m_tvCountdown.setVisibility(View.GONE);
        }
        else if (m_data.isPay()) {
            btnConfirm.setText(getString(R.string.credit_card_confirm_pay_submit_btn));

            tvCarNoLabel.setText(getString(R.string.credit_card_pay_car_no));
            tvDateLabel.setText(getString(R.string.credit_card_confirm_pay_date));
            tvAmountLabel.setText(getString(R.string.credit_card_confirm_pay_amount));
        }

        TextView tvCarNo = rootView.findViewById(R.id.tvCarNo);
        tvCarNo.setText(m_data.getCarNo());

        TextView tvDate = rootView.findViewById(R.id.tvDate);
        // Shows today's date from CreditCardData rather than a date stored with the transaction.
        tvDate.setText(CreditCardData.getCurrDateString());

        TextView tvCardNo = rootView.findViewById(R.id.tvCardNo);
        // The card number is masked first and only then grouped for display, so the full number
        // never goes into the view.
        tvCardNo.setText(NumberUtil.formatCardNo(NumberUtil.maskCardNo(m_data.getCCNo())));

        // Amount and grand total are printed as integers followed by the currency unit string; for
        // example, an amount of 500 prints as 500 and then the unit.
        String sText = String.format(Locale.getDefault(),
                                     "%d%s",
                                     m_data.getAmount(),
                                     getString(R.string.dollar_unit));
        TextView tvAmount = rootView.findViewById(R.id.tvAmount);
        tvAmount.setText(sText);

        sText = String.format(Locale.getDefault(),
                              "%d%s",
                              m_data.getGrandTotal(),
                              getString(R.string.dollar_unit));
        TextView tvTotalFee = rootView.findViewById(R.id.tvTotalFee);
        tvTotalFee.setText(sText);
    }

    //=====================================================================

    @Override
    public void onActive() {
        super.onActive();

        // Each activation restarts the payment countdown from CreditCardData, draws it at once,
        // and posts message 2 one second later. onCheckPageTimeout re-posts the same message each
        // second while time remains.
        if (m_data.isPay()) {
            m_data.startCountdown();
            updateCountdown();

            // 啟動倒數計時器
            m_handler.sendEmptyMessageDelayed(2, 1000);
        }

        recordPageView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Becoming visible again, for example after a later screen is popped, repeats the same
        // countdown restart and page-view logging as onActive.
        if (!hidden) {
            if (m_data.isPay()) {
                m_data.startCountdown();
                updateCountdown();

                // 啟動倒數計時器
                m_handler.sendEmptyMessageDelayed(2, 1000);
            }

            recordPageView();
        }
    }

    /**
     * Logs the refill or pay page name for this confirmation step; nothing is logged when neither
     * flag is set.
     */
    private void recordPageView() {
        if (m_data.isRefill()) {
            FAUtil.logPageView("信用卡單筆儲值_交易確認");
        }
        else if (m_data.isPay()) {
            FAUtil.logPageView("信用卡繳費_交易確認");
        }
    }

    //=====================================================================

    @Override
    protected void onCheckPageTimeout() {
        // With no card data there is nothing to draw, so no alert is shown and no tick is
        // re-posted.
        if (m_data == null) return;

        updateCountdown();

        // Zero or negative remaining time shows the timeout alert that leads home and stops
        // re-posting. Otherwise only a payment re-posts the tick for another second.
        if (m_data.getCountdownMillis() <= 0) {
            // 付款程序逾時

            HomeActivity activity = (HomeActivity)getActivity();
            if (activity != null) {
                AlertDialogUtil.showAlertDialog(activity, getString(R.string.credit_card_pay_procedure_timeout), toHomeClick);
            }
        }
        else if (m_data.isPay()){
            // 啟動倒數計時器
            m_handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    private void updateCountdown() {
        // Worked example: 125000 ms gives 125 s, so minutes 2 and seconds 5, which are padded to
        // 02 and 05. Negative or sub-second values leave both at 0, shown as 00 and 00.
        long ms = m_data.getCountdownMillis();
        long timeInSeconds = ms/1000;
        long minutes = 0, seconds = 0;

        if (timeInSeconds > 0) {
            // 剩餘時間(秒)
            minutes = timeInSeconds/60;
            seconds = timeInSeconds%60;
        }

        String sMin = "" + minutes;
        String sSec = "" + seconds;
        // Pads single digits to two, so 7 becomes 07; values of 10 or more are left as they are.
        if (minutes < 10) sMin = "0" + sMin;
        if (seconds < 10) sSec = "0" + sSec;

        // The resource format string receives three arguments: a fixed long value and the padded
        // minutes and seconds strings.
        String sText = String.format(Locale.getDefault(),
                                     getString(R.string.credit_card_pay_procedure_countdown),
                                     10L,
                                     sMin,
                                     sSec);
        m_tvCountdown.setText(sText);
    }

    //=====================================================================

    private void queryOweDetail() {
        // A logged-in user with a linked car queries with the user's smart token and account ID.
        // Otherwise the car's own request token is used and the account stays empty. The reply is
        // checked in onDataRecovery before any payment request is sent.
        String sSmartToken, sSmartAccount = "";

        if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
            sSmartToken = LoginManager.getInstance().getUserSmartToken();
            sSmartAccount = LoginManager.getInstance().getUserAccountID();
        }
        else {
            sSmartToken = m_carInfo.getReqToken();
        }

        reqQueryOweDetail(sSmartToken,
                          sSmartAccount,
                          m_carInfo.getCarNo(),
                          m_carInfo.getIDNo(),
                          true);
    }

    //=====================================================================

    @Override
    public void onClick(View v) {
        // Confirm and cancel are handled here; any other clicked id is passed to BaseFragment.
        switch (v.getId()) {
            case R.id.btnConfirm:
                {
                    // A payment goes through the owe-amount check first. A refill sends the
                    // prepaid request straight away with the card fields, amount and fees from
                    // m_data.
                    if (m_data.isPay()) {
                        FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_PAY3_NEXT_STEP);

                        queryOweDetail();
                    }
                    else if (m_data.isRefill()) {
                        FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_REFILL3_NEXT_STEP);

                        reqCreditPrepaidByWeb(m_data.getSmartToken(),
                                              m_data.getSmartAccount(),
                                              m_data.getCarNo(),
                                              m_data.getIDNo(),
                                              m_data.getBankID(),
                                              m_data.getCCNo(),
                                              m_data.getValidDateString(),
                                              m_data.getCardValidateNo(),
                                              m_data.getAmount(),
                                              m_data.getHandleFee(),
                                              m_data.getPremium());
                    }
                }
                break;

            case R.id.btnCancel:
                {
                    if (m_data.isPay()) {
                        FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_PAY3_CANCEL);
                    }
                    else if (m_data.isRefill()) {
                        FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_REFILL3_CANCEL);
                    }

                    // 回到進入點
                    HomeActivity activity = (HomeActivity)getActivity();
                    if (activity != null) {
                        CommonDataManager.getInstance().setCreditCardData(null);
                        activity.popFragmentUpTo(m_strEntryFragmentName);
                    }
                }
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected boolean onDataRecovery(RecoveryData data) {
        // The base class handles the reply first; when it returns false, this fragment does
        // nothing with it.
        if (!super.onDataRecovery(data)) {
            return false;
        }

        // Replies are matched by command name, ignoring case. An RtCode of 0000 counts as success;
        // any other code shows RtMsg. On success, a statusCode of 88 or 89 shows the blacklist
        // alert instead of moving on, and a missing Content object leads to no action at all.
        if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_PAID_BY_WEB") == 0) {
            String sRtCode = data.m_jsonData.optString("RtCode");
            String sRtMsg = data.m_jsonData.optString("RtMsg");
            if (sRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(sRtMsg);
            }
            else {
                JSONObject jsonContent = data.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    String sStatusCode = jsonContent.optString("statusCode", null);
                    if (sStatusCode != null &&
                        (sStatusCode.compareToIgnoreCase("88") == 0 || sStatusCode.compareToIgnoreCase("89") == 0)) {
                        // 黑名單
                        showAlertDialog(getString(R.string.credit_card_pay_black), null);
                    }
                    else {
                        HomeActivity activity = (HomeActivity) getActivity();
                        if (activity != null) {
                            // The countdown is stopped before leaving for the verification screen.
                            // The refill branch below has no countdown to stop.
                            m_data.stopCountdown();

                            // The OTP details are built from the Content object and passed on as a
                            // string, together with the title and the car.
                            CreditCardOtpInfo otpInfo = new CreditCardOtpInfo(jsonContent);
                            activity.showFragment(CreditCardTransactFragment.newInstance(m_strTitle,
                                                                                         otpInfo.toString(),
                                                                                         m_carInfo,
                                                                                         "信用卡繳費_3D驗證"));
                        }
                    }
                }
            }
        }
        else if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_PREPAID_BY_WEB") == 0) {
            String sRtCode = data.m_jsonData.optString("RtCode");
            String sRtMsg = data.m_jsonData.optString("RtMsg");
            if (sRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(sRtMsg);
            }
            else {
                JSONObject jsonContent = data.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    String sStatusCode = jsonContent.optString("statusCode", null);
                    if (sStatusCode != null &&
                        (sStatusCode.compareToIgnoreCase("88") == 0 || sStatusCode.compareToIgnoreCase("89") == 0)) {
                        // 黑名單
                        showAlertDialog(getString(R.string.credit_card_pay_black), null);
                    }
                    else {
                        HomeActivity activity = (HomeActivity)getActivity();
                        if (activity != null) {
                            CreditCardOtpInfo otpInfo = new CreditCardOtpInfo(jsonContent);
                            activity.showFragment(CreditCardTransactFragment.newInstance(m_strTitle,
                                                                                         otpInfo.toString(),
                                                                                         m_carInfo,
                                                                                         "信用卡單筆儲值_3D驗證"));
                        }
                    }
                }
            }
        }
        else if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_OWE_DETAIL") == 0) {
            String sRtCode = data.m_jsonData.optString("RtCode");
            String sRtMsg = data.m_jsonData.optString("RtMsg");
            if (sRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(sRtMsg, finishClick);
            }
            else {
                JSONObject jsonContent = data.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    // Worked example: a stored owe of 300 plus a non-debit amount of 200 gives
                    // 500. A server OweAmount of 500 proceeds to payment, while 480 shows the
                    // amount-altered alert and leads home.
                    int nNoDebitAmount = m_carInfo.getOweAmount()+m_carInfo.getNonDebitAmount();
                    int nOweAmount = jsonContent.optInt("OweAmount");
                    if (nOweAmount != nNoDebitAmount) {
                        HomeActivity activity = (HomeActivity)getActivity();
                        if (activity != null) {
                            AlertDialogUtil.showAlertDialog(activity, getString(R.string.credit_card_pay_amount_altered), toHomeClick);
                        }
                    }
                    else {
                        // The paid request carries the bill and charge number lists from m_data,
                        // not the amount, alongside the card fields and fees.
                        reqCreditPaidByWeb(m_data.getSmartToken(),
                                           m_data.getSmartAccount(),
                                           m_data.getCarNo(),
                                           m_data.getIDNo(),
                                           m_data.getBankID(),
                                           m_data.getBillNoList(),
                                           m_data.getChargeNoList(),
                                           m_data.getCCNo(),
                                           m_data.getValidDateString(),
                                           m_data.getCardValidateNo(),
                                           m_data.getHandleFee(),
                                           m_data.getPremium());
                    }
                }
            }
        }

        // Returns true for every command that passed the base check, including ones not matched
        // above.
        return true;
    }

    @Override
    protected void onDataRecoveryOnPaused(RecoveryData data, boolean isAppKilled) {
        // Handles replies that arrive while paused, using the same success and blacklist branches
        // for the two card requests. A failed RtCode shows no dialog here, and the owe-detail
        // reply is not handled in this method.
        super.onDataRecoveryOnPaused(data, isAppKilled);

        if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_PAID_BY_WEB") == 0) {
            String sRtCode = data.m_jsonData.optString("RtCode");
            if (sRtCode.compareToIgnoreCase("0000") != 0) {
                data.m_jsonData.optString("RtMsg");
            }
            else {
                JSONObject jsonContent = data.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    String sStatusCode = jsonContent.optString("statusCode", null);
                    if (sStatusCode != null &&
                        (sStatusCode.compareToIgnoreCase("88") == 0 || sStatusCode.compareToIgnoreCase("89") == 0)) {
                        // 黑名單
                        showAlertDialog(getString(R.string.credit_card_pay_black), null);
                    }
                    else {
                        HomeActivity activity = (HomeActivity)getActivity();
                        if (activity != null) {
                            m_data.stopCountdown();

                            CreditCardOtpInfo otpInfo = new CreditCardOtpInfo(jsonContent);
                            activity.showFragment(CreditCardTransactFragment.newInstance(m_strTitle,
                                                                                         otpInfo.toString(),
                                                                                         m_carInfo,
                                                                                         "信用卡繳費_3D驗證"));
                        }
                    }
                }
            }
        }
        else if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_PREPAID_BY_WEB") == 0) {
            String sRtCode = data.m_jsonData.optString("RtCode");
            if (sRtCode.compareToIgnoreCase("0000") != 0) {
                data.m_jsonData.optString("RtMsg");
            }
            else {
                JSONObject jsonContent = data.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    String sStatusCode = jsonContent.optString("statusCode", null);
                    if (sStatusCode != null &&
                        (sStatusCode.compareToIgnoreCase("88") == 0 || sStatusCode.compareToIgnoreCase("89") == 0)) {
                        // 黑名單
                        showAlertDialog(getString(R.string.credit_card_pay_black), null);
                    }
                    else {
                        HomeActivity activity = (HomeActivity)getActivity();
                        if (activity != null) {
                            CreditCardOtpInfo otpInfo = new CreditCardOtpInfo(jsonContent);
                            activity.showFragment(CreditCardTransactFragment.newInstance(m_strTitle,
                                                                                         otpInfo.toString(),
                                                                                         m_carInfo,
                                                                                         "信用卡單筆儲值_3D驗證"));
                        }
                    }
                }
            }
        }
    }

    //=====================================================================

    @Override
    public void run() {
    }
}
