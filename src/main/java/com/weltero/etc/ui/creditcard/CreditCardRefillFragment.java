/*
 * Collects a credit card number, expiry month and year, security code and an image check code,
 * then asks the server for the fee before confirmation. Each onActive loads the shared
 * CreditCardData from CommonDataManager into the car number and amount views, rebuilds the month
 * and year choice lists and requests a fresh check-code image. Every text edit and date pick
 * reruns checkBtnStatus, which enables Next only when all eight inputs are non-empty. Next
 * validates the fields, writes them into m_data and sends the fee and bank query. onDataRecovery
 * stores the returned fee and discount and opens CreditCardConfirmFragment, while Cancel clears
 * the shared data and pops back to the entry fragment.
 */
package com.weltero.etc.ui.creditcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.CreditCardData;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.DateSelectDlg;
import com.weltero.etc.ui.common.InputChangeTextWatcher;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Serves as its own DateSelectDlg callback, so the dialog opened from the expiry row reports the
 * picked month and year strings back through onSelDate.
 */
public class CreditCardRefillFragment extends BaseFragment implements DateSelectDlg.DateSelectDlgCallback {
    private TextView m_tvCarNo = null;
    private TextView m_tvAmount = null;
    private EditText m_etCard1 = null;
    private EditText m_etCard2 = null;
    private EditText m_etCard3 = null;
    private EditText m_etCard4 = null;

    private RelativeLayout m_rlValidDate = null;
    private TextView m_tvValidMonth = null;
    private TextView m_tvValidYear = null;
    private EditText m_etValidCode = null;
    private EditText m_etCheckCode = null;
    private ImageView m_ivCheckCode = null;
    private Button m_btnCancel = null;
    private Button m_btnNext = null;

    /**
     * Not read here; it is only forwarded to CreditCardConfirmFragment when the fee reply
     * succeeds.
     */
    private CarInfo m_carInfo = null;
    /**
     * Set from CommonDataManager in initData; saveCreditCardData and the fee reply write into it
     * before the confirm page opens.
     */
    private CreditCardData m_data = null;

    /**
     * Both choice lists are cleared and refilled on every activation, so repeated onActive calls
     * do not pile up duplicate entries.
     */
    private ArrayList<String> m_alMonth = new ArrayList<String>();
    private ArrayList<String> m_alYear = new ArrayList<String>();

    /**
     * Current expiry selection kept as strings in the same form as the list entries, e.g. "03" and
     * a four-digit year, so the index lookups can match them.
     */
    private String m_strSelMonth = null;
    private String m_strSelYear = null;
    /**
     * Content object of the latest successful check-code reply; it supplies both the image and
     * CheckCodeSn, and stays null until the first success.
     */
    private JSONObject m_joCheckCode = null;
    /**
     * Name of the fragment Cancel pops back to; also passed on to the confirm page.
     */
    private String m_strEntryFragmentName = null;
    private String m_strTitle = null;

    // 供外部呼叫初始化
    public static CreditCardRefillFragment newInstance(CarInfo carInfo, String strEntryName, String strTitle) {
        CreditCardRefillFragment fragment = new CreditCardRefillFragment();
        fragment.setViewData(carInfo, strEntryName, strTitle);
        return fragment;
    }

    /**
     * Values are kept as plain fields; an empty title makes onCreateView fall back to the default
     * refill title string.
     */
    public void setViewData(CarInfo carInfo, String strEntryName, String strTitle) {
        m_strEntryFragmentName = strEntryName;
        m_carInfo = carInfo;
        m_strTitle = strTitle;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // 系統重建時不顯示
        if (savedInstanceState != null)
            return null;

        if (TextUtils.isEmpty(m_strTitle))
            m_strTitle = getString(R.string.credit_card_refill_title);

        View viewRoot = inflater.inflate(R.layout.fragment_credit_card_refill, container, false);
        initNavBar(viewRoot);
        setNavBarLeftFunc(FUNC_ID_BACK);
        setNavBarTitle(m_strTitle);

        initLayout(viewRoot);
        return viewRoot;
    }

    private void initLayout(View viewRoot) {
        m_tvCarNo = (TextView) viewRoot.findViewById(R.id.tvCarNo);
        m_tvAmount = (TextView) viewRoot.findViewById(R.id.tvOweAmount);

        m_etCard1 = (EditText) viewRoot.findViewById(R.id.etCard1);
        m_etCard2 = (EditText) viewRoot.findViewById(R.id.etCard2);
        m_etCard3 = (EditText) viewRoot.findViewById(R.id.etCard3);
        m_etCard4 = (EditText) viewRoot.findViewById(R.id.etCard4);

        // Chains the four card-number quarters so a full quarter moves focus to the next one; the
        // last gets null and keeps focus.
        m_etCard1.addTextChangedListener(new AutoShiftTextWatcher(m_etCard1, m_etCard2));
        m_etCard2.addTextChangedListener(new AutoShiftTextWatcher(m_etCard2, m_etCard3));
        m_etCard3.addTextChangedListener(new AutoShiftTextWatcher(m_etCard3, m_etCard4));
        m_etCard4.addTextChangedListener(new AutoShiftTextWatcher(m_etCard4, null));

        m_rlValidDate = (RelativeLayout) viewRoot.findViewById(R.id.rlValidDate);
        m_rlValidDate.setOnClickListener(this);

        m_tvValidMonth = (TextView) viewRoot.findViewById(R.id.tvValidMonth);
        m_tvValidYear = (TextView) viewRoot.findViewById(R.id.tvValidYear);
        m_etValidCode = (EditText) viewRoot.findViewById(R.id.etValidCode);
        // Validity and check-code fields only need to refresh the Next button, not move focus.
        m_etValidCode.addTextChangedListener(new InputTextWatcher());

        m_etCheckCode = (EditText) viewRoot.findViewById(R.id.etCheckCode);
        m_etCheckCode.addTextChangedListener(new InputTextWatcher());

        m_ivCheckCode = (ImageView) viewRoot.findViewById(R.id.ivCheckCode);
        ImageButton ibRefresh = (ImageButton) viewRoot.findViewById(R.id.ibRefresh);
        ibRefresh.setOnClickListener(this);

        m_btnCancel = (Button) viewRoot.findViewById(R.id.btnCancel);
        m_btnCancel.setOnClickListener(this);

        m_btnNext = (Button) viewRoot.findViewById(R.id.btnNext);
        m_btnNext.setOnClickListener(this);

        // 初始化按鈕狀態
        m_btnNext.setEnabled(false);
    }

    /**
     * Relies on initLayout having bound the views, because it writes to them and initDate ends in
     * checkBtnStatus, which reads every input.
     */
    private void initData() {
        m_data = CommonDataManager.getInstance().getCreditCardData();
        m_tvCarNo.setText(m_data.getCarNo());
        // Concatenating with "" turns the amount into text, e.g. 500 becomes "500".
        m_tvAmount.setText("" + m_data.getAmount());

        initDate();
    }

    /**
     * Restores any expiry already stored in m_data first, then builds the lists the dialog will
     * show.
     */
    private void initDate() {
        m_strSelMonth = m_data.getValidMonth();
        m_strSelYear = m_data.getValidYear();
        setValidDate();

        m_alMonth.clear();
        // Zero-padded so the entries run "01" to "12" and compare equal to stored two-digit
        // months.
        for (int i = 1; i <= 12; i++) {
            String strMonth = String.format(Locale.getDefault(), "%02d", i);
            m_alMonth.add(strMonth);
        }

        int nYear = Calendar.getInstance().get(Calendar.YEAR);
        m_alYear.clear();
        // Offsets 0 through 50 give 51 entries; with current year Y the list runs Y, Y+1 … Y+50,
        // so the first entry is the current year.
        for (int i = 0; i <= 50; i++) {
            m_alYear.add("" + (nYear + i));
        }
    }

    /**
     * An empty month or year leaves the TextView's existing text unchanged, so no stored expiry
     * means the row keeps whatever it showed.
     */
    private void setValidDate() {
        if (!TextUtils.isEmpty(m_strSelMonth))
            m_tvValidMonth.setText(m_strSelMonth);

        if (!TextUtils.isEmpty(m_strSelYear))
            m_tvValidYear.setText(m_strSelYear);

        checkBtnStatus();
    }

    /**
     * Data is loaded before the check-code request, and every activation fetches a new image,
     * replacing any previous one once the reply arrives.
     */
    @Override
    public void onActive() {
        super.onActive();

        FAUtil.logPageView("信用卡單筆儲值_於APP輸入資料");

        initData();
        reqQueryCheckCode();
    }

    @Override
    public void onHiddenChanged(boolean bHidden) {
        super.onHiddenChanged(bHidden);

        // Logs the page view again only when the fragment becomes visible, not when it is hidden.
        if (bHidden == false) {
            FAUtil.logPageView("信用卡單筆儲值_於APP輸入資料");
        }
    }

    //###############################################################################################
    //                      Override UI Callback Function
    //###############################################################################################

    @Override
    public void onClick(View view) {
        int nID = view.getId();
        // Highlights the expiry row while the dialog is open; onSelDate switches it back to the
        // deselected background.
        if (nID == R.id.rlValidDate) {
            m_rlValidDate.setBackgroundResource(R.drawable.input_box_select_round_rect);
            showSelValidDateDlg();
        } else if (nID == R.id.ibRefresh) {
            reqQueryCheckCode();
        } else if (nID == R.id.btnCancel) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_REFILL2_CANCEL);

            // Clears the shared card data before leaving, so later screens start without this
            // entry; nothing happens if the fragment is detached.
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                CommonDataManager.getInstance().setCreditCardData(null);
                activity.popFragmentUpTo(m_strEntryFragmentName);
            }
        } else if (nID == R.id.btnNext) {
            doConfirmCreditCardInfo();
        } else
            super.onClick(view);
    }

    //###############################################################################################
    //                              Common Function
    //###############################################################################################
    private void doConfirmCreditCardInfo() {
        // Stops without a request when any of the three base-class checks fails.
        if (isDataValid()) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_REFILL2_NEXT_STEP);

            // Saving first puts the typed card number, expiry and check code into m_data before
            // the request arguments are read from it.
            saveCreditCardData();
            reqQueryCreditFeeAndVerifyBank(m_data.getSmartToken(), m_data.getSmartAccount(),
                    m_data.getCarNo(), m_data.getIDNo(), m_data.getCheckCode(), m_data.getCheckCodeSN(),
                    m_data.getBankID(), m_data.getTradeType(), m_data.getCCNo(), m_data.getAmount());
        }
    }

    private void saveCreditCardData() {
        m_data.setCardNo(getCardNo());
        m_data.setCardValidateNo(m_etValidCode.getText().toString());
        m_data.setValidYear(m_strSelYear);
        m_data.setValidMonth(m_strSelMonth);
        m_data.setCheckCode(m_etCheckCode.getText().toString());
        // Sends an empty serial when no check-code reply has been stored yet.
        m_data.setCheckCodeSN(m_joCheckCode != null ? m_joCheckCode.optString("CheckCodeSn") : "");
    }

    private String getCardNo() {
        // Joins the quarters without separators, e.g. "1234", "5678", "9012", "3456" gives
        // "1234567890123456".
        return String.format(Locale.getDefault(), "%s%s%s%s", m_etCard1.getText().toString(),
                m_etCard2.getText().toString(), m_etCard3.getText().toString(), m_etCard4.getText().toString());
    }

    /**
     * Checks run in order card number, validity code, check code, and the first failure ends the
     * method.
     */
    private boolean isDataValid() {
        if (!isValidCreditCardNo(getCardNo()))
            return false;

        if (!isValidCreditCardValidateNo(m_etValidCode.getText().toString()))
            return false;

        if (!isValidCheckCode(m_etCheckCode.getText().toString()))
            return false;

        return true;
    }

    //###############################################################################################
    //                            Override WebService DataRecovery Function
    //###############################################################################################
    @Override
    protected boolean onDataRecovery(RecoveryData data) {
        // When the base class rejects the recovery, none of the command handling below runs.
        if (super.onDataRecovery(data) == false)
            return false;

        if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CHECK_CODE") == 0) {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");

            // RtCode "8999" shows the connection-timeout dialog, any other code except "0000"
            // shows RtMsg as an alert, and "0000" with a Content object proceeds; "0000" without
            // Content does nothing.
            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            } else {
                JSONObject joContent = data.m_jsonData.optJSONObject("Content");
                if (joContent != null) {
                    // Keeps the whole Content so saveCreditCardData can read CheckCodeSn later.
                    m_joCheckCode = joContent;
                    loadCheckCode();
                }
            }
        } else if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_FEE_AND_VERIFY_BANK") == 0) {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");

            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            } else {
                JSONObject joContent = data.m_jsonData.optJSONObject("Content");
                if (joContent != null) {
                    // optInt gives 0 for a missing or non-numeric field, so absent fee or discount
                    // values are stored as zero.
                    int nHandleFee = joContent.optInt("HandlingFee");
                    int nPremium = joContent.optInt("CreditDiscount");
                    m_data.setHandleFee(nHandleFee);
                    m_data.setPremium(nPremium);

                    HomeActivity activity = (HomeActivity) getActivity();
                    if (activity != null) {
                        // The confirm page is opened only when the activity is still attached.
                        activity.showFragment(CreditCardConfirmFragment.newInstance(activity, m_strEntryFragmentName, m_carInfo, m_strTitle));
                    }
                }
            }
        }

        // Returns true for every command once the base class accepted the data, including commands
        // not handled here.
        return true;
    }

    private void loadCheckCode() {
        // Decodes the Base64 text with default flags; if it is empty or does not decode to a
        // bitmap, the previous image stays shown.
        String strImg = m_joCheckCode.optString("CheckCodeImage");
        if (!TextUtils.isEmpty(strImg)) {
            byte[] bs = Base64.decode(strImg, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
            if (bitmap != null)
                m_ivCheckCode.setImageBitmap(bitmap);
        }
    }

    private void showSelValidDateDlg() {
        // Opens the dialog positioned on the current selection, or on the first entries when
        // nothing matches.
        DateSelectDlg dlg = new DateSelectDlg(getActivity(), R.style.dateSelectDlg, this, m_alMonth, m_alYear, getSelMonthIdx(), getSelYearIdx());
        dlg.show();
    }

    /**
     * Finds the list index of the stored month, e.g. "03" gives 2; an empty or unknown value gives
     * 0, the "01" entry.
     */
    private int getSelMonthIdx() {
        if (!TextUtils.isEmpty(m_strSelMonth)) {
            for (int i = 0; i < m_alMonth.size(); i++) {
                if (m_strSelMonth.compareToIgnoreCase(m_alMonth.get(i)) == 0)
                    return i;
            }
        }

        return 0;
    }

    /**
     * Same lookup for the year: the current year gives 0, two years later gives 2, and a value
     * outside the list also gives 0.
     */
    private int getSelYearIdx() {
        if (!TextUtils.isEmpty(m_strSelYear)) {
            for (int i = 0; i < m_alYear.size(); i++) {
                if (m_strSelYear.compareToIgnoreCase(m_alYear.get(i)) == 0)
                    return i;
            }
        }

        return 0;
    }

    @Override
    public void onSelDate(int nSelMonthIdx, String strSelMonth, int nSelYearIdx, String strSelYear) {
        m_strSelMonth = strSelMonth;
        m_strSelYear = strSelYear;

        setValidDate();
        m_rlValidDate.setBackgroundResource(R.drawable.input_box_deselect_round_rect);
    }

    @Override
    public void onCancelDateSelect() {

    }

    @Override
    public void onUserTouchedDateSelectDlg() {

    }

    /**
     * Month and year are read from their TextViews, so whatever text they show counts as filled.
     */
    private void checkBtnStatus() {
        boolean bEnable = true;

        // 檢查條件
        if (TextUtils.isEmpty(m_etCard1.getText().toString()) || //檢查card→都有填
                TextUtils.isEmpty(m_etCard2.getText().toString()) ||
                TextUtils.isEmpty(m_etCard3.getText().toString()) ||
                TextUtils.isEmpty(m_etCard4.getText().toString()) ||
                TextUtils.isEmpty(m_tvValidMonth.getText().toString()) ||
                TextUtils.isEmpty(m_tvValidYear.getText().toString()) ||
                TextUtils.isEmpty(m_etValidCode.getText().toString()) ||
                TextUtils.isEmpty(m_etCheckCode.getText().toString()))
            bEnable = false;

        // Background, text colour and enabled state are changed together so the button's look
        // matches whether it responds.
        if (bEnable) {
            m_btnNext.setBackgroundResource(R.drawable.common_btn_selector);
            m_btnNext.setTextColor(getResources().getColor(R.color.common_btn_enable_text));
        } else {
            m_btnNext.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
            m_btnNext.setTextColor(getResources().getColor(R.color.common_btn_disable_text));
        }

        m_btnNext.setEnabled(bEnable);
    }

    /**
     * Hides the soft keyboard using the check-code field's window token before the views are torn
     * down.
     */
    @Override
    public void onDestroyView() {
        // 離開此頁時，先手動強制隱藏鍵盤
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m_etCheckCode != null)
            imm.hideSoftInputFromWindow(m_etCheckCode.getWindowToken(), 0);
        super.onDestroyView();
    }

    //###############################################################################################
    //                             Inner Class : AutoShiftTextWatcher
    //###############################################################################################
    class AutoShiftTextWatcher implements TextWatcher {
        /**
         * Next field to focus; null for the last quarter.
         */
        private EditText m_etCurr = null;
        private EditText m_etNext = null;

        public AutoShiftTextWatcher(EditText etCurr, EditText etNext) {
            m_etCurr = etCurr;
            m_etNext = etNext;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Focus moves only when the text is exactly four characters long.
            if (s.toString().length() == 4) {
                if (m_etNext != null)
                    m_etNext.requestFocus();
            }

            // Runs on every edit, including deletions, so clearing a quarter disables Next again.
            checkBtnStatus();
        }
    }

    //###############################################################################################
    //                             Inner Class : InputTextWatcher
    //###############################################################################################
    class InputTextWatcher extends InputChangeTextWatcher {
        @Override
        protected void notifyTextChanged() {
            checkBtnStatus();
        }
    }
}
