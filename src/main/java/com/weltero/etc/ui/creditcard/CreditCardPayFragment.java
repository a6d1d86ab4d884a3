/*
 * Collects a credit card number, expiry month and year, security code and an image check code so
 * that the owed amount of a car can be paid, then asks the server for the card's fee and discount.
 * onCreateView builds the form through initLayout, and every text watcher and date pick calls
 * checkBtnStatus so the Next button is enabled only while all eight inputs hold text. onActive
 * resets a ten-minute countdown and requests a fresh check-code image; server replies for both
 * requests come back through onDataRecovery. Next validates, writes the inputs into the
 * CreditCardData shared through CommonDataManager, and sends the fee query, whose success opens
 * CreditCardConfirmFragment. Cancel stops the countdown, clears the shared data and pops back to
 * the entry fragment.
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
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class CreditCardPayFragment extends BaseFragment implements DateSelectDlg.DateSelectDlgCallback
{
    private TextView m_tvCarNo = null;
    private TextView m_tvOweAmount = null;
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
    private TextView m_tvCountdown = null;
    private Button m_btnCancel = null;
    private Button m_btnNext = null;

    private CarInfo m_carInfo = null;
    /**
     * Taken from CommonDataManager when the fragment object is constructed, so it is the shared
     * payment record; the car number and amount shown come from it, and saveCreditCardData writes
     * the card fields back into it.
     */
    private CreditCardData m_data = CommonDataManager.getInstance().getCreditCardData();

    // valid date
    private ArrayList<String> m_alMonth = new ArrayList<>();
    /**
     * Filled by initDate with the current year plus the next 50, so 51 entries; the date dialog
     * receives both lists and an index into each.
     */
    private ArrayList<String> m_alYear = new ArrayList<>();
    private String m_strSelMonth = null;
    private String m_strSelYear = null;

    /**
     * Content object of the last successful check-code reply; it holds the Base64 image and the
     * serial number sent with the typed code, and stays null until a reply arrives.
     */
    private JSONObject m_joCheckCode = null;
    /**
     * Fragment name that Cancel pops back to and that is handed on to the confirmation fragment.
     */
    private String m_strEntryFragmentName = null;

    public CreditCardPayFragment()
    {

    }

    /**
     * Builds the fragment and stores the car and entry name through setViewData rather than
     * through arguments.
     */
    public static CreditCardPayFragment newInstance(CarInfo carInfo, String strEntryFragmentName)
    {
        CreditCardPayFragment fragment = new CreditCardPayFragment();
        fragment.setViewData(carInfo, strEntryFragmentName);
        return fragment;
    }

    public void setViewData(CarInfo carInfo, String strEntryFragmentName)
    {
        m_strEntryFragmentName = strEntryFragmentName;
        m_carInfo = carInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        // On a restored instance no view is created and null is returned.
        if (null != savedInstanceState)
            return null;

        View view = inflater.inflate(R.layout.fragment_credit_card_pay, container, false);
        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_BACK);
        setNavBarTitle(getString(R.string.credit_card_pay_title));

        // init layout
        initLayout(view);

        return view;
    }

    private void initLayout(View view)
    {
        m_tvCarNo = view.findViewById(R.id.tvCarNo);
        m_tvOweAmount = view.findViewById(R.id.tvOweAmount);

        m_tvCarNo.setText(m_data.getCarNo());
        m_tvOweAmount.setText("" + m_data.getAmount());

        m_etCard1 = view.findViewById(R.id.etCard1);
        m_etCard2 = view.findViewById(R.id.etCard2);
        m_etCard3 = view.findViewById(R.id.etCard3);
        m_etCard4 = view.findViewById(R.id.etCard4);
        // Each card box moves focus to the next once it holds four characters; the last box has no
        // successor, so null is passed.
        m_etCard1.addTextChangedListener(new AutoShiftTextWatcher(m_etCard1, m_etCard2));
        m_etCard2.addTextChangedListener(new AutoShiftTextWatcher(m_etCard2, m_etCard3));
        m_etCard3.addTextChangedListener(new AutoShiftTextWatcher(m_etCard3, m_etCard4));
        m_etCard4.addTextChangedListener(new AutoShiftTextWatcher(m_etCard4, null));

        m_rlValidDate = view.findViewById(R.id.rlValidDate);
        // The fragment itself is the click listener; onClick tells the views apart by id.
        m_rlValidDate.setOnClickListener(this);
        m_tvValidMonth = view.findViewById(R.id.tvValidMonth);
        m_tvValidYear = view.findViewById(R.id.tvValidYear);

        m_etValidCode = view.findViewById(R.id.etValidCode);
        m_etValidCode.addTextChangedListener(new InputTextWatcher());

        m_etCheckCode = view.findViewById(R.id.etCheckCode);
        m_etCheckCode.addTextChangedListener(new InputTextWatcher());
        m_ivCheckCode = view.findViewById(R.id.ivCheckCode);

        ImageButton ibRefresh = view.findViewById(R.id.ibRefresh);
        ibRefresh.setOnClickListener(this);

        m_tvCountdown = view.findViewById(R.id.tvCountdown);
        m_tvCountdown.setText("");
        m_btnCancel = view.findViewById(R.id.btnCancel);
        m_btnCancel.setOnClickListener(this);
        m_btnNext = view.findViewById(R.id.btnNext);
        m_btnNext.setOnClickListener(this);

        // Must run last, because setValidDate calls checkBtnStatus, which reads every input view
        // and the Next button found above.
        initDate();
    }

    /**
     * Loads any expiry already saved in the shared data, then fills the month list with "01" to
     * "12" and the year list with this year onward.
     */
    private void initDate()
    {
        // selected month and year
        m_strSelMonth = m_data.getValidMonth();
        m_strSelYear = m_data.getValidYear();
        setValidDate();

        // month
        m_alMonth.clear();
        for (int index = 1; index <= 12; index++)
        {
            String strMonth = String.format(Locale.getDefault(), "%02d", index);
            m_alMonth.add(strMonth);
        }

        // year
        int year = Calendar.getInstance().get(Calendar.YEAR);
        m_alYear.clear();
        for (int index = 0; index <= 50; index++)
        {
            String select = "" + (year + index);
            m_alYear.add(select);
        }
    }

    /**
     * Only non-empty selections overwrite the labels, so an empty saved month or year leaves the
     * layout's text in place.
     */
    private void setValidDate()
    {
        if (TextUtils.isEmpty(m_strSelMonth) == false)
            m_tvValidMonth.setText(m_strSelMonth);

        if (TextUtils.isEmpty(m_strSelYear) == false)
            m_tvValidYear.setText(m_strSelYear);

        checkBtnStatus();
    }

    @Override
    public void onActive()
    {
        super.onActive();
        // Page-view event, logged again each time the fragment is shown.
        FAUtil.logPageView("信用卡繳費_於APP輸入資料");

        // Every activation restarts the allotted ten minutes and fetches a new check-code image,
        // so an older image and its serial number are replaced.
        m_data.setCountdownMillis(10 * 60 * 1000L);
        m_data.startCountdown();
        reqQueryCheckCode();

        // The on-screen countdown is drawn and its one-second message 2 scheduled only while the
        // shared data reports a payment in progress.
        if (m_data.isPay())
        {
            updateCountdown();
            m_handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again the countdown is started without resetting the
        // ten-minute value, so the remaining time carries on.
        if (hidden == false)
        {
            FAUtil.logPageView("信用卡繳費_於APP輸入資料");
            if (m_data.isPay())
            {
                m_data.startCountdown();
                updateCountdown();
                m_handler.sendEmptyMessageDelayed(2, 1000);
            }
        }
    }

    /**
     * Stops the countdown before returning true so the timer does not keep running once the user
     * leaves with the back key.
     */
    @Override
    public boolean onProceedWithBackKey()
    {
        // stop timer
        if (null != m_data)
            m_data.stopCountdown();

        return true;
    }

    @Override
    protected boolean onDataRecovery(RecoveryData data)
    {
        if (false == super.onDataRecovery(data))
            return false;

        // Both replies use the same result codes: 8999 shows the connection-timeout dialog, any
        // code other than 0000 shows RtMsg, and 0000 reads Content. A missing RtCode becomes an
        // empty string, which is not 0000, so it falls into the alert branch.
        if (0 == data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CHECK_CODE"))
        {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");
            if (0 == strRtCode.compareToIgnoreCase("8999"))
            {
                showConnTimeoutDlg(strRtMsg);
            }
            else if (0 != strRtCode.compareToIgnoreCase("0000"))
            {
                showAlertDialog(strRtMsg);
            }
            else
            {
                JSONObject joContent = data.m_jsonData.optJSONObject("Content");
                if (null != joContent)
                {
                    m_joCheckCode = joContent;
                    // Stored before loading so saveCreditCardData can later read CheckCodeSn from
                    // the same reply the image came from.
                    loadCheckCode();
                }
            }
        }
        else if (0 == data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_FEE_AND_VERIFY_BANK"))
        {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");
            if (0 == strRtCode.compareToIgnoreCase("8999"))
            {
                showConnTimeoutDlg(strRtMsg);
            }
            else if (0 != strRtCode.compareToIgnoreCase("0000"))
            {
                showAlertDialog(strRtMsg);
            }
            else
            {
                JSONObject joContent = data.m_jsonData.optJSONObject("Content");
                if (null != joContent)
                {
                    // optInt yields 0 when a key is absent, so a reply without these fields
                    // records a zero fee and zero discount.
                    int nHandlingFee = joContent.optInt("HandlingFee");
                    int nCreditDiscount = joContent.optInt("CreditDiscount");
                    m_data.setHandleFee(nHandlingFee);
                    m_data.setPremium(nCreditDiscount);

                    HomeActivity activity = (HomeActivity) getActivity();
                    if (null != activity)
                    {
                        // The confirmation page is opened only after both amounts are in the
                        // shared data.
                        CreditCardConfirmFragment creditCardConfirmFragment = CreditCardConfirmFragment.newInstance(activity, m_strEntryFragmentName, m_carInfo, null);
                        activity.showFragment(creditCardConfirmFragment);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Decodes the Base64 image text into a bitmap; when the text is empty or BitmapFactory cannot
     * decode it, the previous image stays on screen.
     */
    private void loadCheckCode()
    {
        String strCheckCodeImage = m_joCheckCode.optString("CheckCodeImage");
        if (false == TextUtils.isEmpty(strCheckCodeImage))
        {
            byte[] imageBytes = Base64.decode(strCheckCodeImage, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (null != bitmap)
            {
                m_ivCheckCode.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void onCheckPageTimeout()
    {
        if (null == m_data)
            return;

        updateCountdown();
        // At zero or below the procedure-timeout alert is shown and no further tick is scheduled;
        // otherwise the one-second tick is rescheduled only while a payment is in progress.
        if (m_data.getCountdownMillis() <= 0)
        {
            HomeActivity activity = (HomeActivity) getActivity();
            if (null != activity)
            {
                AlertDialogUtil.showAlertDialog(activity, getString(R.string.credit_card_pay_procedure_timeout), toHomeClick);
            }
        }
        else if (m_data.isPay())
        {
            m_handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    /**
     * Formats the remaining time as two-digit minutes and seconds. Example: 125000 ms gives 125 s,
     * so minutes 2 and seconds 5, shown as "02" and "05"; zero or negative time shows "00" and
     * "00". The 10 passed first matches the ten minutes set in onActive.
     */
    private void updateCountdown()
    {
        long countdownMillis = m_data.getCountdownMillis();
        long countSeconds = countdownMillis / 1000;

        long minutes = 0;
        long seconds = 0;

        if (countSeconds > 0)
        {
            minutes = countSeconds / 60;
            seconds = countSeconds % 60;
        }

        String strMinutes = "" + minutes;
        String strSeconds = "" + seconds;

        if (minutes < 10) strMinutes = "0" + strMinutes;
        if (seconds < 10) strSeconds = "0" + strSeconds;

        String strCountDown = String.format(Locale.getDefault(), getString(R.string.credit_card_pay_procedure_countdown), 10L, strMinutes, strSeconds);
        if (null != m_tvCountdown)
            m_tvCountdown.setText(strCountDown);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.rlValidDate)
        {
            // The selected background stays until onSelDate restores the deselected one.
            m_rlValidDate.setBackgroundResource(R.drawable.input_box_select_round_rect);
            showSelValidDateDlg();
        }
        else if (id == R.id.ibRefresh)
        {
            reqQueryCheckCode();
        }
        else if (id == R.id.btnCancel)
        {
            FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_PAY2_CANCEL);

            // stop timer
            if (null != m_data)
                m_data.stopCountdown();

            HomeActivity activity = (HomeActivity) getActivity();
            if (null != activity)
            {
                // Clears the shared record so a later payment does not reuse these inputs; m_data
                // in this fragment still points at the old object.
                CommonDataManager.getInstance().setCreditCardData(null);
                activity.popFragmentUpTo(m_strEntryFragmentName);
            }
        }
        else if (id == R.id.btnNext)
        {
            doConfirmCreditCardInfo();
        }
        else
        {
            super.onClick(v);
        }
    }

    /**
     * Validation runs before anything is saved, and saving must precede the request because the
     * request arguments, including the check code and its serial number, are read back from
     * m_data.
     */
    private void doConfirmCreditCardInfo()
    {
        if (false == isDataValid())
            return;

        FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_PAY2_NEXT_STEP);
        saveCreditCardData();

        // send query server
        reqQueryCreditFeeAndVerifyBank(m_data.getSmartToken(), m_data.getSmartAccount(), m_data.getCarNo(),
                m_data.getIDNo(), m_data.getCheckCode(), m_data.getCheckCodeSN(),
                m_data.getBankID(), m_data.getTradeType(), m_data.getCCNo(), m_data.getAmount());
    }

    private void saveCreditCardData()
    {
        m_data.setCardNo(getCardNo());
        m_data.setCardValidateNo(m_etValidCode.getText().toString());
        m_data.setValidYear(m_strSelYear);
        m_data.setValidMonth(m_strSelMonth);
        m_data.setCheckCode(m_etCheckCode.getText().toString());
        // An empty serial number is stored when no check-code reply has been received yet.
        m_data.setCheckCodeSN(null != m_joCheckCode ? m_joCheckCode.optString("CheckCodeSn") : "");
    }

    /**
     * Checks the joined card number, the security code and the check code in that order and stops
     * at the first failure; the expiry is not checked here.
     */
    private boolean isDataValid()
    {
        if (false == isValidCreditCardNo(getCardNo()))
            return false;

        if (false == isValidCreditCardValidateNo(m_etValidCode.getText().toString()))
            return false;

        if (false == isValidCheckCode(m_etCheckCode.getText().toString()))
            return false;

        return true;
    }

    /**
     * Joins the four boxes with no separator, e.g. "1234", "5678", "9012", "3456" give
     * "1234567890123456".
     */
    private String getCardNo()
    {
        return String.format(Locale.getDefault(), "%s%s%s%s",
                m_etCard1.getText().toString(), m_etCard2.getText().toString(),
                m_etCard3.getText().toString(), m_etCard4.getText().toString());
    }

    private void showSelValidDateDlg()
    {
        DateSelectDlg dlgDateSelect = new DateSelectDlg(getActivity(), R.style.dateSelectDlg, this, m_alMonth, m_alYear, getSelMonthIdx(), getSelYearIdx());
        dlgDateSelect.show();
    }

    /**
     * Returns the position of the saved month in the list, or 0 when none is saved or no entry
     * matches.
     */
    private int getSelMonthIdx()
    {
        if (TextUtils.isEmpty(m_strSelMonth))
            return 0;

        for (int index = 0; index < m_alMonth.size(); index++)
        {
            String month = m_alMonth.get(index);
            if (0 == m_strSelMonth.compareToIgnoreCase(month))
                return index;
        }

        return 0;
    }

    /**
     * A saved year outside the listed 51, such as a past year, falls back to index 0, the current
     * year.
     */
    private int getSelYearIdx()
    {
        if (TextUtils.isEmpty(m_strSelYear))
            return 0;

        for (int index = 0; index < m_alYear.size(); index++)
        {
            String year = m_alYear.get(index);
            if (0 == m_strSelYear.compareToIgnoreCase(year))
                return index;
        }

        return 0;
    }

    /**
     * Enables Next only when all four card boxes, both expiry labels, the security code and the
     * check code are non-empty, and switches background and text colour to match.
     */
    private void checkBtnStatus()
    {
        boolean bIsEnable = false;

        if ((false == TextUtils.isEmpty(m_etCard1.getText().toString())) &&
                (false == TextUtils.isEmpty(m_etCard2.getText().toString())) &&
                (false == TextUtils.isEmpty(m_etCard3.getText().toString())) &&
                (false == TextUtils.isEmpty(m_etCard4.getText().toString())) &&
                (false == TextUtils.isEmpty(m_tvValidMonth.getText().toString())) &&
                (false == TextUtils.isEmpty(m_tvValidYear.getText().toString())) &&
                (false == TextUtils.isEmpty(m_etValidCode.getText().toString())) &&
                (false == TextUtils.isEmpty(m_etCheckCode.getText().toString())))
        {
            bIsEnable = true;
        }

        if (bIsEnable)
        {
            m_btnNext.setBackgroundResource(R.drawable.common_btn_selector);
            m_btnNext.setTextColor(getResources().getColor(R.color.common_btn_enable_text));
        }
        else
        {
            m_btnNext.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
            m_btnNext.setTextColor(getResources().getColor(R.color.common_btn_disable_text));
        }
        m_btnNext.setEnabled(bIsEnable);
    }

    class AutoShiftTextWatcher implements TextWatcher
    {
        private EditText m_etCurr = null;
        private EditText m_etNext = null;

        public AutoShiftTextWatcher(EditText curr, EditText next)
        {
            m_etCurr = curr;
            m_etNext = next;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            String strText = s.toString();
            // Focus moves only when the length is exactly four, so a paste that makes the box
            // longer does not shift focus.
            if (strText.length() == 4)
            {
                if (null != m_etNext)
                    m_etNext.requestFocus();
            }

            // Runs on every change, including deletions, so clearing a box disables Next again.
            checkBtnStatus();
        }
    }

    /**
     * Re-evaluates the Next button whenever the base watcher reports a change in the security code
     * or check code.
     */
    class InputTextWatcher extends InputChangeTextWatcher
    {
        @Override
        protected void notifyTextChanged()
        {
            checkBtnStatus();
        }
    }

    /**
     * Takes the month and year strings from the dialog, updates the labels and button, then
     * restores the deselected background set in onClick.
     */
    @Override
    public void onSelDate(int yearMonth, String strMonth, int yearIdx, String strYear)
    {
        m_strSelMonth = strMonth;
        m_strSelYear = strYear;
        setValidDate();

        m_rlValidDate.setBackgroundResource(R.drawable.input_box_deselect_round_rect);
    }

    @Override
    public void onCancelDateSelect()
    {

    }

    @Override
    public void onUserTouchedDateSelectDlg()
    {

    }

    @Override
    public void onDestroyView()
    {
        // Hides the keyboard using the check-code field's window token before the view is torn
        // down.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != m_etCheckCode)
            imm.hideSoftInputFromWindow(m_etCheckCode.getWindowToken(), 0);
        super.onDestroyView();
    }
}
