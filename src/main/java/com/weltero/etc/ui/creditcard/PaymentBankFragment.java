/*
 * Drives the first step of a credit-card toll payment: it shows the amount owed for one car, lets
 * the user pick a bank and then runs a chain of server requests whose replies all come back
 * through onDataRecovery, keyed by command name. On becoming active it asks for the bank list and
 * the owe detail, and once both replies are in it builds a CreditCardData and publishes it through
 * CommonDataManager. Pressing Next queries the owe detail again and checks that the amount has not
 * changed. It then asks whether card details are needed and either opens CreditCardPayFragment or
 * starts a web payment whose reply opens CreditCardTransactFragment.
 */
package com.weltero.etc.ui.creditcard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.CreditCardBankInfo;
import com.weltero.etc.datatype.CreditCardBankList;
import com.weltero.etc.datatype.CreditCardData;
import com.weltero.etc.datatype.CreditCardNeedCardInfo;
import com.weltero.etc.datatype.CreditCardOtpInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.BankSelectDialog;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentBankFragment extends BaseFragment implements BankSelectDialog.BankSelectCallback {
    /**
     * Name of the fragment the user came from; it is passed on unchanged to CreditCardPayFragment.
     */
    private String                      m_strEntryFragmentName = null;
    private CarInfo                     m_carInfo = null;
    /**
     * Stays null until the bank-list reply arrives, and getBankList only sends the request while
     * it is null.
     */
    private CreditCardBankList          m_creditCardBankList = null;
    /**
     * Payment record built by initCreditCardData; the same object is the one handed to
     * CommonDataManager, so later bank changes made to it are visible there too.
     */
    private CreditCardData              m_data = null;
    /**
     * Content of the last successful owe-detail reply; it supplies the bill and charge number
     * lists.
     */
    private JSONObject                  m_joOweDetail = null;
    /**
     * Starts at 0, so the first bank in the list is the default choice until the user picks
     * another.
     */
    private int                         m_iSelBankIdx = 0;
    private Button                      m_btnBank = null;

    /**
     * The only setup path shown for the car and the entry name; a fragment built with the bare
     * constructor has a null m_carInfo, and initLayout would fail on it.
     */
    public static PaymentBankFragment newInstance(CarInfo carInfo, String strEntryFragmentName) {
        PaymentBankFragment f = new PaymentBankFragment();
        f.setCarInfo(carInfo);
        f.setEntryFragmentName(strEntryFragmentName);

        return f;
    }

    private void setCarInfo(CarInfo carInfo) {

        m_carInfo = carInfo;
    }

    private void setEntryFragmentName(String strEntryFragmentName) {

        m_strEntryFragmentName = strEntryFragmentName;
    }

    public PaymentBankFragment() {


    }

    /**
     * Builds the view only on a fresh creation; when savedInstanceState is non-null the method
     * returns null without inflating anything.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtil.log("onCreateView " + getClass().getSimpleName());
        View view = null;
        if (savedInstanceState != null) {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_payment_bank, container, false);
        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.payment_bank_title));
        initLayout(view);
        return view;
    }

    private void initLayout(View parentView) {

        TextView tvCarNo, tvOweAmount;
        WebView wvNote;
        String sOweAmount = "";

        tvOweAmount = (TextView) parentView.findViewById(R.id.tvOweAmount);
        // Concatenating with the empty string turns the integer sum into text, e.g. owe 300 plus
        // non-debit 50 shows "350"; this same sum is what the owe-detail check later compares
        // against.
        tvOweAmount.setText(sOweAmount + (m_carInfo.getOweAmount() + m_carInfo.getNonDebitAmount()));
        tvCarNo = (TextView) parentView.findViewById(R.id.tvCarNo);
        tvCarNo.setText(m_carInfo.getCarNo());
        m_btnBank = (Button) parentView.findViewById(R.id.btnBank);
        m_btnBank.setOnClickListener(this);
        ((Button) parentView.findViewById(R.id.btnNext)).setOnClickListener(this);

        wvNote = (WebView) parentView.findViewById(R.id.wvBankNote);
        String sNoteURL = RefDataManager.getInstance().getPaymentCreditInfo();
        // A non-empty value from RefDataManager is loaded as HTML content rather than fetched as a
        // URL; otherwise the bundled asset page is shown.
        if (sNoteURL != null && !sNoteURL.isEmpty()) {

            wvNote.loadDataWithBaseURL(null, sNoteURL, "text/html", "utf-8", null);
        }
        else {

            wvNote.loadUrl("file:///android_asset/payment_bank_note.html");
        }
    }

    /**
     * Sends the owe-detail request with true so its reply is handled as the initial load, which
     * builds data rather than moving on to the next step.
     */
    @Override
    public void onActive() {

        super.onActive();
        getBankList();
        getOweDetail(true);

        // FA
        FAUtil.logPageView("\u4fe1\u7528\u5361\u7e73\u8cbb_\u9078\u64c7\u9280\u884c");
    }

    /**
     * Logs the page view again each time the fragment becomes visible, not only on activation.
     */
    @Override
    public void onHiddenChanged(boolean bHidden) {

        super.onHiddenChanged(bHidden);

        if (bHidden == false) {

            FAUtil.logPageView("\u4fe1\u7528\u5361\u7e73\u8cbb_\u9078\u64c7\u9280\u884c");
        }
    }

    @Override
    public void onClick(final View v) {

        int clickId = v.getId();

        // A tag, when present, replaces the view id as the click key and must be an Integer, or
        // the cast throws.
        Object tag = v.getTag();
        if (tag != null) {

            clickId = ((Integer)tag).intValue();

        }

        if (clickId == R.id.btnBank) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_PAY1_BANK);
            showBankSelectDlg();
        }
        else if (clickId == R.id.btnNext) {

            // Next re-queries the owe detail with false, so the payment only continues from inside
            // that reply once the amount is confirmed.
            if (isDataValid()) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_PAY1_NEXT_STEP);
                getOweDetail(false);
            }
        }
        else {

            super.onClick(v);
        }
    }

    /**
     * Clears the shared payment record before leaving, so no later screen picks up stale data.
     */
    @Override
    public boolean onProceedWithBackKey() {

        unInitCreditCardData();
        return true;
    }

    @Override
    protected boolean onDataRecovery(RecoveryData rData) {

        if (!super.onDataRecovery(rData)) {
            return false;
        }

        // Each reply that passes the base class check is routed by its command name; every branch
        // returns true, including unknown commands.
        if (rData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_CARD_BANK_LIST") == 0) {

            String strRtCode = rData.m_jsonData.optString("RtCode");
            String strRtMsg = rData.m_jsonData.optString("RtMsg");

            // Any code other than "0000" shows the server message, and dismissing it runs
            // finishClick.
            if (strRtCode.compareToIgnoreCase("0000") != 0) {

                showAlertDialog(strRtMsg, finishClick);
            }
            else {

                JSONObject joContent = rData.m_jsonData.optJSONObject("Content");
                if (joContent == null) {
                    return true;
                }
                JSONArray jaBankList = joContent.optJSONArray("BankList");
                if (jaBankList != null) {
                    // Bank list and owe detail may arrive in either order; initCreditCardData
                    // returns early until both are present, so whichever reply comes second builds
                    // the data.
                    m_creditCardBankList = new CreditCardBankList(jaBankList);

                    initCreditCardData();
                    updateBankList();
                }
            }
        }
        else if (rData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_OWE_DETAIL") == 0) {

            String strRtCode = rData.m_jsonData.optString("RtCode");
            String strRtMsg = rData.m_jsonData.optString("RtMsg");

            if (strRtCode.compareToIgnoreCase("0000") != 0) {

                showAlertDialog(strRtMsg, finishClick);
            }
            else {

                JSONObject joContent = rData.m_jsonData.optJSONObject("Content");
                if (joContent == null) {
                    return true;
                }

                m_joOweDetail = joContent;

                int iShowAmount = m_carInfo.getOweAmount() + m_carInfo.getNonDebitAmount();
                int iOweAmount = joContent.optInt("OweAmount");

                // The cast needs the reply to carry a non-null Boolean; the flag picks both the
                // alert text and the next step.
                boolean isJustInited = (Boolean) rData.m_object;

                // A server amount that differs from the shown sum, e.g. 340 against 350, ends the
                // flow with an alert whose button runs toHomeClick.
                if (iOweAmount != iShowAmount) {

                    HomeActivity homeActivity = (HomeActivity)getActivity();
                    if (homeActivity != null) {

                        AlertDialogUtil.showAlertDialog(homeActivity,
                                isJustInited ? getString(R.string.credit_card_pay_amount_altered) :
                                        getString(R.string.credit_card_pay_amount_altered2),
                                toHomeClick);
                    }
                }
                else {

                    if (isJustInited) {

                        initCreditCardData();
                    }
                    else {

                        // Next is only accepted while the bank list is loaded, and m_joOweDetail
                        // was just set, so this call always produces m_data before it is used
                        // below.
                        if (m_data == null) {

                            initCreditCardData();
                        }
                        reqCheckIfNeedCardInfo(m_data.getBankID(), m_data.getTradeType(), m_data.getAmount());
                    }
                }
            }
        }
        else if (rData.m_strCmd.compareToIgnoreCase("WS_CMD_CHECK_IF_NEED_CARD_INFO") == 0) {

            String strRtCode = rData.m_jsonData.optString("RtCode");
            String strRtMsg = rData.m_jsonData.optString("RtMsg");

            if (strRtCode.compareToIgnoreCase("0000") != 0) {

                showAlertDialog(strRtMsg);
            }
            else {

                JSONObject joContent = rData.m_jsonData.optJSONObject("Content");
                if (joContent == null) {
                    return true;
                }

                CreditCardNeedCardInfo creditCardNeedCardInfo = new CreditCardNeedCardInfo(joContent);
                // Depending on the reply, the user either enters card details on
                // CreditCardPayFragment or the payment is sent at once with the stored data.
                if (creditCardNeedCardInfo.isNeedCardInfo()) {

                    HomeActivity homeActivity = (HomeActivity)getActivity();
                    if (homeActivity != null) {

                        homeActivity.showFragment(CreditCardPayFragment.newInstance(m_carInfo, m_strEntryFragmentName));
                    }
                }
                else {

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
        else if (rData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_PAID_BY_WEB") == 0) {

            String strRtCode = rData.m_jsonData.optString("RtCode");

            if (strRtCode.compareToIgnoreCase("0000") != 0) {

                String strRtMsg = rData.m_jsonData.optString("RtMsg");

                JSONObject joContent = rData.m_jsonData.optJSONObject("Content");

                showAlertDialog(strRtMsg);
            }
            else {

                JSONObject joContent = rData.m_jsonData.optJSONObject("Content");
                if (joContent == null) {
                    return true;
                }
                String statusCode = joContent.optString("statusCode",null);
                // Status codes "88" and "89" stop the flow with the credit_card_pay_black message;
                // any other status, or none, proceeds to the transaction screen.
                if(statusCode!=null && (statusCode.compareToIgnoreCase("88")==0||statusCode.compareToIgnoreCase("89")==0)) {
                    showAlertDialog(getString(R.string.credit_card_pay_black), null);
                }else {
                    HomeActivity homeActivity = (HomeActivity)getActivity();
                    if (homeActivity != null) {

                        CreditCardOtpInfo creditCardOtpInfo = new CreditCardOtpInfo(joContent);

                        // The OTP reply is passed on in its string form, together with the car and
                        // a page name for logging.
                        homeActivity.showFragment(CreditCardTransactFragment.newInstance(
                                getString(R.string.credit_card_pay_title),
                                creditCardOtpInfo.toString(),
                                m_carInfo,
                                "\u4fe1\u7528\u5361\u7e73\u8cbb_\u65bc\u6536\u55ae\u9801\u9762\u8f38\u5165\u8cc7\u6599"));
                    }
                }
            }
        }

        return true;
    }


    /**
     * Handles a web-payment reply that arrives while the fragment is paused, with the same outcome
     * as the active path. A failure code ends it without any alert.
     */
    @Override
    protected void onDataRecoveryOnPaused(RecoveryData rData, boolean bOnActive) {
        super.onDataRecoveryOnPaused(rData, bOnActive);
        if (rData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_PAID_BY_WEB") == 0) {

            String strRtCode = rData.m_jsonData.optString("RtCode");

            if (strRtCode.compareToIgnoreCase("0000") != 0) {

                String strRtMsg = rData.m_jsonData.optString("RtMsg");
                return;
            }

            JSONObject joContent = rData.m_jsonData.optJSONObject("Content");
            if (joContent == null) {
                return;
            }

            String statusCode = joContent.optString("statusCode",null);
            if(statusCode!=null && (statusCode.compareToIgnoreCase("88")==0||statusCode.compareToIgnoreCase("89")==0)) {
                showAlertDialog(getString(R.string.credit_card_pay_black), null);
            }else {
                HomeActivity homeActivity = (HomeActivity)getActivity();
                if (homeActivity != null) {

                    CreditCardOtpInfo creditCardOtpInfo = new CreditCardOtpInfo(joContent);

                    homeActivity.showFragment(CreditCardTransactFragment.newInstance(
                            getString(R.string.credit_card_pay_title),
                            creditCardOtpInfo.toString(),
                            m_carInfo,
                            "\u4fe1\u7528\u5361\u7e73\u8cbb_\u65bc\u6536\u55ae\u9801\u9762\u8f38\u5165\u8cc7\u6599"));
                }
            }

        }
    }

    /**
     * Skips the request once a list is held, so returning to this fragment does not fetch it
     * again.
     */
    private void getBankList() {

        if (m_creditCardBankList == null) {

            reqCreditCardBankList();
        }
    }

    private void getOweDetail(boolean isJustInited) {

        String sSmartToken, sSmartAccount;

        // A logged-in user with a linked car pays with the account token and ID; any other case
        // uses the car's own request token and an empty account.
        if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {

            sSmartToken = LoginManager.getInstance().getUserSmartToken();
            sSmartAccount = LoginManager.getInstance().getUserAccountID();
        }
        else {

            sSmartToken = m_carInfo.getReqToken();
            sSmartAccount = "";
        }

        reqQueryOweDetail(sSmartToken, sSmartAccount, m_carInfo.getCarNo(), m_carInfo.getIDNo(), isJustInited);
    }

    /**
     * Builds a fresh record each time it runs, so a rebuild resets it to the currently selected
     * bank and the shown amount.
     */
    private void initCreditCardData() {

        String sSmartToken, sSmartAccount;

        if (m_joOweDetail == null) {

            return;
        }

        if (m_creditCardBankList == null) {

            return;
        }

        if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {

            sSmartToken = LoginManager.getInstance().getUserSmartToken();
            sSmartAccount = LoginManager.getInstance().getUserAccountID();
        }
        else {

            sSmartToken = m_carInfo.getReqToken();
            sSmartAccount = "";
        }

        m_data = new CreditCardData();
        // The trade type is always "B" here.
        m_data.setTradeType("B");
        m_data.setSmartToken(sSmartToken);
        m_data.setSmartAccount(sSmartAccount);
        m_data.setIDNo(m_carInfo.getIDNo());
        m_data.setCarNo(m_carInfo.getCarNo());
        m_data.setAmount(m_carInfo.getOweAmount() + m_carInfo.getNonDebitAmount());

        // Uses the current selection index, which is 0 unless the user has chosen a bank.
        CreditCardBankInfo bankInfo = m_creditCardBankList.getBankInfoByIdx(m_iSelBankIdx);

        m_data.setBankID(bankInfo.getCode());

        if (m_joOweDetail != null) {

            String sBillNoList = m_joOweDetail.optString("BillNoListString");
            String sChargeNoList = m_joOweDetail.optString("ChargeNoListString");

            // An empty list string in the reply leaves the record's bill or charge list unset
            // instead of storing an empty value.
            if (!TextUtils.isEmpty(sBillNoList)) {

                m_data.setBillNoList(sBillNoList);
            }
            if (!TextUtils.isEmpty(sChargeNoList)) {

                m_data.setChargeNoList(sChargeNoList);
            }
        }

        CommonDataManager.getInstance().setCreditCardData(m_data);
    }

    private void unInitCreditCardData() {

        CommonDataManager.getInstance().setCreditCardData(null);
    }

    /**
     * The dialog reports back through onUserSelectBank or onCancelBankSelect on this fragment.
     */
    private void showBankSelectDlg() {

        BankSelectDialog dlg = new BankSelectDialog(getActivity(), R.style.BankSelectDlg, m_creditCardBankList, this);
        dlg.show();
    }

    /**
     * Needs the bank list to be loaded; it is only called after the list reply or a selection from
     * a dialog built on that list.
     */
    private void updateBankList() {

        CreditCardBankInfo bankInfo = m_creditCardBankList.getBankInfoByIdx(m_iSelBankIdx);

        m_btnBank.setText(bankInfo.getDisplayName());
    }

    /**
     * Only the loaded bank list gates Next; the index check rejects values below zero.
     */
    private boolean isDataValid() {

        if (m_creditCardBankList == null) {
            return false;
        }

        if (m_iSelBankIdx < 0) {
            return false;
        }

        return true;
    }

    /**
     * Updates the bank on the existing record, then finds the chosen bank's index by a
     * case-insensitive display-name match. The first match wins, and with no match the old index
     * is kept.
     */
    @Override
    public void onUserSelectBank(CreditCardBankInfo bankInfo) {

        if (m_data != null) {

            m_data.setBankID(bankInfo.getCode());
        }

        int iBankCount = m_creditCardBankList.getDataCount();

        for (int i = 0; i < iBankCount; i++) {

            CreditCardBankInfo tmp = m_creditCardBankList.getBankInfoByIdx(i);
            if (tmp.getDisplayName().compareToIgnoreCase(bankInfo.getDisplayName()) == 0) {

                m_iSelBankIdx = i;
                break;
            }
        }

        // Refreshes the button text from the stored index, so it shows the bank the index actually
        // points to.
        updateBankList();
    }

    /**
     * Cancelling keeps the earlier selection and record unchanged.
     */
    @Override
    public void onCancelBankSelect() {

    }
}
