/*
 * Lets the user choose an amount and a bank for a single credit-card refill of one car, then
 * starts the server steps that lead to card entry or payment. When the fragment is shown it
 * requests the bank list once; the reply builds the shared CreditCardData and labels the bank
 * button. The Next button validates the amount, then asks the server whether card details are
 * needed. The answer either opens CreditCardRefillFragment or sends the prepaid-by-web request,
 * whose reply opens CreditCardTransactFragment. The CreditCardData object is published through
 * CommonDataManager and cleared on back.
 */
package com.weltero.etc.ui.creditcard;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.weltero.etc.ui.common.CreditCardRefillIntroDlg;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.login.LoginFragment;
import com.weltero.etc.ui.setting.SettingFragment;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also receives the bank-picker results and the refill-intro dialog callbacks.
 */
public class RefillBankFragment extends BaseFragment implements BankSelectDialog.BankSelectCallback,
        CreditCardRefillIntroDlg.CreditCardRefillIntroDlgCallback {
    /**
     * Preset chips shown by AmountAdapter, indexed by list position; each is a multiple of 100, so
     * a tapped preset passes the hundred-unit check.
     */
    private static final int[] REFILL_AMOUNT_DATA = {800, 900, 1000, 1200, 1500};
    /**
     * Upper bound on the amount plus the car's current balance; for example, a balance of 9,500
     * with 600 entered gives 10,100, which is rejected.
     */
    private static final int AMOUNT_CAP = 10000;
    private TextView m_tvCarNo = null;
    private EditText m_etAmount = null;
    private Button m_btnBank = null;
    private WebView m_wvBankNote = null;
    private CreditCardBankList m_creditCardBankList = null;
    /**
     * Index into m_creditCardBankList; it starts at 0, so the first bank is the default until
     * onUserSelectBank finds a match.
     */
    private int m_iSelBankIdx = 0;
    private String m_strEntryFragmentName = null;
    private CarInfo m_carInfo = null;
    /**
     * Created only after the bank list reply arrives, so it is null until then; the same object is
     * handed to CommonDataManager.
     */
    private CreditCardData m_data = null;

    private String m_strTitle = null;
    private AmountAdapter m_adapter = null;

    /**
     * The values are kept only in fields, not in an arguments Bundle, so a fragment the system
     * rebuilds starts with them null.
     */
    public static RefillBankFragment newInstance(CarInfo car, String strEntryFragmentName, String strTitle) {
        RefillBankFragment fragment = new RefillBankFragment();

        fragment.setCarInfo(car);
        fragment.setEntryFragmentName(strEntryFragmentName);
        fragment.setTitle(strTitle);

        return fragment;
    }

    private void setCarInfo(CarInfo car) {
        m_carInfo = car;
    }

    private void setEntryFragmentName(String strEntryFragmentName) {
        m_strEntryFragmentName = strEntryFragmentName;
    }

    private void setTitle(String strTitle) {
        m_strTitle = strTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        if (savedInstanceState != null) {
            // recreated from saved state, do nothing
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_refill_bank, container, false);

        // A null or empty title falls back to the default refill title.
        if (TextUtils.isEmpty(m_strTitle) == true) {
            m_strTitle = getString(R.string.refill_bank_title);
        }

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_BACK);
        setNavBarTitle(m_strTitle);

        initLayout(view);

        return view;
    }

    /**
     * The bank list is fetched only while none is cached, so reactivating the page does not
     * re-request it.
     */
    @Override
    public void onActive() {
        super.onActive();
        showIntro();
        getBankList();

        FAUtil.logPageView("信用卡單筆儲值_選擇銀行");
    }

    @Override
    public void onHiddenChanged(boolean bHidden) {
        super.onHiddenChanged(bHidden);

        if (!bHidden) {
            showIntro();
            getBankList();

            FAUtil.logPageView("信用卡單筆儲值_選擇銀行");
        }

    }

    @Override
    public void onClick(View v) {
        // A view's tag, when set, overrides its id for routing; the tag must be an Integer, or the
        // unboxing cast throws ClassCastException.
        int id = v.getId();
        Object tag = v.getTag();
        if (tag != null) {
            id = (int) tag;
        }

        if (id == R.id.btnBank) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_REFILL1_BANK);
            showBankSelectDlg();
        } else if (id == R.id.btnNext) {
            // isDataValid also writes the parsed amount into m_data, and it returns true only once
            // the bank list, and therefore m_data, exists.
            if (isDataValid()) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_REFILL1_NEXT_STEP);
                reqCheckIfNeedCardInfo(m_data.getBankID(), m_data.getTradeType(), m_data.getAmount());
            }
        } else if (id == R.id.ivPen) { //編輯金額圖片
            // The focus listener set in initLayout then moves the cursor to the end of the amount.
            m_etAmount.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(m_etAmount, InputMethodManager.SHOW_IMPLICIT);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected boolean onDataRecovery(RecoveryData recovery) {
        if (super.onDataRecovery(recovery) == false) {
            return false;
        }

        // handle command
        if (recovery.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_CARD_BANK_LIST") == 0) {
            String rtCode = recovery.m_jsonData.optString("RtCode");
            String rtMsg = recovery.m_jsonData.optString("RtMsg");
            // Only a failed bank-list reply passes finishClick to the alert; the two later
            // failures show a plain alert.
            if (rtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(rtMsg, finishClick);
            } else {
                JSONObject content = recovery.m_jsonData.optJSONObject("Content");
                if (content != null) {
                    JSONArray bankList = content.optJSONArray("BankList");
                    if (bankList != null) {
                        // Replacing the list resets m_data: initCreditCardData rebuilds it with an
                        // amount of 100 and the bank at m_iSelBankIdx.
                        m_creditCardBankList = new CreditCardBankList(bankList);

                        initCreditCardData();

                        updateBankList();
                    }
                }
            }
        } else if (recovery.m_strCmd.compareToIgnoreCase("WS_CMD_CHECK_IF_NEED_CARD_INFO") == 0) {
            String rtCode = recovery.m_jsonData.optString("RtCode");
            String rtMsg = recovery.m_jsonData.optString("RtMsg");
            if (rtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(rtMsg);
            } else {
                JSONObject content = recovery.m_jsonData.optJSONObject("Content");
                if (content != null) {
                    CreditCardNeedCardInfo monitor = new CreditCardNeedCardInfo(content);
                    // The card number, expiry and check-code fields of m_data are not set anywhere
                    // in this class, so the web request sends whatever CreditCardData holds for
                    // them.
                    if ( monitor.isNeedCardInfo() ) {
                        HomeActivity activity = (HomeActivity) getActivity();
                        if(activity != null) {
                            activity.showFragment(CreditCardRefillFragment.newInstance(m_carInfo,
                                    m_strEntryFragmentName, m_strTitle));
                        }
                    }
                    else {
                        reqCreditPrepaidByWeb ( m_data.getSmartToken(), m_data.getSmartAccount(),
                                m_data.getCarNo(), m_data.getIDNo(), m_data.getBankID(),
                                m_data.getCCNo(), m_data.getValidDateString(), m_data.getCardValidateNo(),
                                m_data.getAmount(), m_data.getHandleFee(), m_data.getPremium() );
                    }
                }
            }
        } else if (recovery.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_PREPAID_BY_WEB") == 0) {
            String rtCode = recovery.m_jsonData.optString("RtCode");
            if (rtCode.compareToIgnoreCase("0000") != 0) {
                String rtMsg = recovery.m_jsonData.optString("RtMsg");
                showAlertDialog(rtMsg);
            } else {
                JSONObject content = recovery.m_jsonData.optJSONObject("Content");
                if (content != null) {
                    // A missing statusCode becomes null and takes the normal branch; only the
                    // codes 88 and 89 show the alert instead of the transaction page.
                    String statusCode = content.optString("statusCode", null);
                    if (statusCode != null && (statusCode.compareToIgnoreCase("88") == 0
                            || statusCode.compareToIgnoreCase("89") == 0)) {
                        showAlertDialog(getString(R.string.credit_card_pay_black), null);
                    } else {
                        HomeActivity activity = (HomeActivity) getActivity();
                        if (activity != null) {
                            CreditCardOtpInfo otpInfo = new CreditCardOtpInfo(content);
                            // The OTP details are passed on as a string built by
                            // CreditCardOtpInfo.toString().
                            activity.showFragment(CreditCardTransactFragment.newInstance(m_strTitle,
                                    otpInfo.toString(), m_carInfo, "信用卡單筆儲值_於收單頁面輸入資料"));
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    protected void onDataRecoveryOnPaused(RecoveryData recovery, boolean bHandled) {
        super.onDataRecoveryOnPaused(recovery, bHandled);

        if (recovery.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_PREPAID_BY_WEB") == 0) {
            String rtCode = recovery.m_jsonData.optString("RtCode");
            if (rtCode.compareToIgnoreCase("0000") != 0) {
                String rtMsg = recovery.m_jsonData.optString("RtMsg");
            } else {
                JSONObject content = recovery.m_jsonData.optJSONObject("Content");
                if (content != null) {
                    String statusCode = content.optString("statusCode", null);
                    if (statusCode != null && (statusCode.compareToIgnoreCase("88") == 0
                            || statusCode.compareToIgnoreCase("89") == 0)) {
                        // blacklist
                        showAlertDialog(getString(R.string.credit_card_pay_black), null);
                    } else {
                        HomeActivity activity = (HomeActivity) getActivity();
                        if (activity != null) {
                            CreditCardOtpInfo otpInfo = new CreditCardOtpInfo(content);
                            activity.showFragment(CreditCardTransactFragment.newInstance(m_strTitle,
                                    otpInfo.toString(), m_carInfo, "信用卡單筆儲值_於收單頁面輸入資料"));
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onProceedWithBackKey() {
        // Clearing the shared CreditCardData before leaving keeps a later screen from reading this
        // refill's data.
        unInitCreditCardData();
        return true;
    }

    private void initLayout(View view) {
        m_tvCarNo = view.findViewById(R.id.tvCarNo);
        m_etAmount = view.findViewById(R.id.etAmount);
        m_wvBankNote = view.findViewById(R.id.wvBankNote);

        // m_carInfo must be set through newInstance, because getCarNo is called on it with no null
        // check.
        String strTemp = String.format(Locale.getDefault(), getString(R.string.wallet_refill_car_no_info),
                m_carInfo.getCarNo());
        view.findViewById(R.id.ivPen).setOnClickListener(this);

        m_tvCarNo.setText(strTemp);
        // The text "100" matches the amount of 100 that initCreditCardData stores, so the field
        // and m_data agree until the user edits it.
        m_etAmount.setText("100"); // 預設 100 元
        // focus時，游標定位於amount尾部
        m_etAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    m_etAmount.setSelection(m_etAmount.getText().length());
                }
            }
        });

        m_btnBank = view.findViewById(R.id.btnBank);
        m_btnBank.setOnClickListener(this);

        m_adapter = new AmountAdapter(getActivity());
        RecyclerView rvAmount = view.findViewById(R.id.rvAmount);
        rvAmount.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.padding_8dp);
        // Adds a gap to the right of every chip except the last; see SpaceItemDecoration.
        rvAmount.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        rvAmount.setAdapter(m_adapter);

        Button btnNext = view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        // load html, from local file or from server
        String strText = RefDataManager.getInstance().getTimeCreditInfo();
        if (strText != null && !strText.isEmpty()) {
            m_wvBankNote.loadDataWithBaseURL(null, strText, "text/html", "utf-8", null);
        } else {
            // load the default html
            m_wvBankNote.loadUrl("file:///android_asset/refill_bank_note.html");
        }
    }

    /**
     * The reply arrives later through onDataRecovery, which fills m_creditCardBankList; until then
     * Next fails validation without any alert.
     */
    private void getBankList() {
        if (m_creditCardBankList == null) {
            reqCreditCardBankList();
        }
    }

    /**
     * Does nothing while the bank list is missing. It uses the user's token and account id only
     * when the user is logged in and the car is linked; otherwise it uses the car's request token
     * and an empty account.
     */
    private void initCreditCardData() {
        if (m_creditCardBankList != null) {
            String strSmartToken = "", strSmartAccount = "";

            if (LoginManager.getInstance().isUserLogin() == true && m_carInfo.isLink() == true) {
                strSmartToken = LoginManager.getInstance().getUserSmartToken();
                strSmartAccount = LoginManager.getInstance().getUserAccountID();
            } else {
                strSmartToken = m_carInfo.getReqToken();
            }

            m_data = new CreditCardData();
            // The trade type "A" is sent unchanged to the card-info check and is read back through
            // getTradeType.
            m_data.setTradeType("A"); // single payment
            m_data.setSmartToken(strSmartToken);
            m_data.setSmartAccount(strSmartAccount);
            m_data.setIDNo(m_carInfo.getIDNo());
            m_data.setCarNo(m_carInfo.getCarNo());
            m_data.setAmount(100);
            CreditCardBankInfo bankInfo = m_creditCardBankList.getBankInfoByIdx(m_iSelBankIdx);
            m_data.setBankID(bankInfo.getCode());

            CommonDataManager.getInstance().setCreditCardData(m_data);
        }
    }

    private void unInitCreditCardData() {
        CommonDataManager.getInstance().setCreditCardData(null);
    }

    /**
     * The caller must make sure m_creditCardBankList is loaded, because it is dereferenced without
     * a check.
     */
    private void updateBankList() {
        CreditCardBankInfo bankInfo = m_creditCardBankList.getBankInfoByIdx(m_iSelBankIdx);
        m_btnBank.setText(bankInfo.getDisplayName());
    }

    /**
     * The checks run in order: parse, cap, hundred unit, list loaded. For example, "350" with a
     * balance of 9,800 gives 10,150 and fails the cap; "250" with a balance of 0 passes the cap
     * and then fails because 250 % 100 = 50. An empty entry, or digits beyond the int range, throw
     * NumberFormatException and return false with no alert.
     */
    private boolean isDataValid() {
        int amt;
        try {
            amt = Integer.parseInt(m_etAmount.getText().toString());
        } catch (NumberFormatException e) {
            // empty or non-numeric amount
            return false;
        }
        // The parsed amount is stored before the checks run, so m_data holds it even when
        // validation then fails. Before the bank list arrives there is no m_data yet.
        if (m_data != null) {
            m_data.setAmount(amt);
        }
        int acctBalanceAmt = m_carInfo.getAcctBalanceAmt();
        int fixedAmt = amt + acctBalanceAmt;
        if (fixedAmt > AMOUNT_CAP) {
            showAlertDialog(getString(R.string.credit_card_refill_over_refill_cap));
            return false;
        } else if (isNotHundredUnit(amt)) {
            showAlertDialog(getString(R.string.credit_card_refill_not_hundred));
            return false;
        }
        // Reaching this line means both alerts were skipped; false here means only that the bank
        // list has not arrived yet.
        return m_creditCardBankList != null && m_iSelBankIdx >= 0;
    }

    /**
     * For example, 1250 leaves a remainder of 50 and returns true, while 1000 and 0 leave 0 and
     * return false.
     */
    private boolean isNotHundredUnit(int amt) {
        int remainder = amt % 100;
        return remainder != 0;
    }

    private void showBankSelectDlg() {
        // The dialog receives the current list as it is, and its result returns through
        // onUserSelectBank or onCancelBankSelect.
        BankSelectDialog bankSelectDialog = new BankSelectDialog(
                getActivity(), R.style.BankSelectDlg, m_creditCardBankList, this);
        bankSelectDialog.show();
    }

    @Override
    public void onUserSelectBank(CreditCardBankInfo info) {
        m_data.setBankID(info.getCode());

        int bankCount = m_creditCardBankList.getDataCount();
        for (int i = 0; i < bankCount; i++) {
            CreditCardBankInfo bankInfo = m_creditCardBankList.getBankInfoByIdx(i);
            if (bankInfo.getDisplayName().compareToIgnoreCase(info.getDisplayName()) == 0) {
                m_iSelBankIdx = i;
                break;
            }
        }

        updateBankList();
    }

    @Override
    public void onCancelBankSelect() {

    }

    // CreditCardRefillIntroDlgCallback
    @Override
    public void toLoginPage() {
        // Navigates only while the fragment is attached to an activity; the activity is assumed to
        // be a HomeActivity.
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            activity.showFragment(LoginFragment.class.getName());
        }
    }

    @Override
    public void toSettingPage() {
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            // The settings page replaces the stack root rather than being pushed on top.
            activity.showFragmentAsRoot(SettingFragment.newInstance(true));
        }
    }

    /**
     * Does nothing and returns false; both callers ignore the result.
     */
    private boolean showIntro() {
        return false;
    }

    /**
     * Tapping a chip only rewrites the amount field; m_data picks up the new amount when Next runs
     * isDataValid.
     */
    class AmountAdapter extends RecyclerView.Adapter<ViewHolder> {
        LayoutInflater m_inflator = null;
        Context m_context = null;

        public AmountAdapter(Context context) {
            m_context = context;
            m_inflator = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = m_inflator.inflate(R.layout.listview_refill_bank_amount, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final int amount = REFILL_AMOUNT_DATA[position];

            // For example, 1000 is shown as "$1000", with digits formatted for the default locale.
            holder.m_tvAmount.setText(String.format(Locale.getDefault(), "$%d", amount));
            // 點選時，將金額填入輸入框
            holder.itemView.setOnClickListener(v -> {
                m_etAmount.setText(String.valueOf(amount));
            });
        }

        @Override
        public int getItemCount() {
            return REFILL_AMOUNT_DATA.length;
        }
    }

    /**
     * Holds the single amount label of each chip layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView m_tvAmount = null;

        ViewHolder(View view) {
            super(view);

            m_tvAmount = view.findViewById(R.id.tvAmount);
        }
    }

    /**
     * For five chips, positions 0 through 3 get a right offset of spacing and position 4 gets 0; a
     * view with no adapter position (-1) also gets spacing.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // This is the last item
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.right = 0;
            } else {
                outRect.right = spacing;
            }
        }
    }
}
