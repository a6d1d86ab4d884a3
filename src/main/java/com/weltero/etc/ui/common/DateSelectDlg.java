/*
 * Shows a non-cancelable dialog with a month picker and a year picker whose entries come from
 * caller-supplied string lists. initPicker, called from onCreate, maps each list onto picker
 * values 0 to size minus 1, so a picker value is a list index. The two value listeners keep the
 * latest indices in fields. Confirm reads those fields back and reports each index together with
 * its list string. On every close path, whether back key, close button or confirm, the dialog is
 * dismissed first. The callback then gets onUserTouchedDateSelectDlg before the cancel or
 * selection event.
 */
package com.weltero.etc.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.weltero.etc.R;

import java.util.ArrayList;

public class DateSelectDlg extends Dialog implements View.OnClickListener {

    private DateSelectDlgCallback m_callback = null;

    private NumberPicker m_monthPicker = null;
    private NumberPicker m_yearPicker = null;

    private ArrayList<String> m_alMonth = null;
    private ArrayList<String> m_alYear = null;

    /**
     * Hold the picker values, which equal list indices because both pickers start at 0.
     */
    private int m_iSelYearIdx = 0;
    private int m_iSelMonthIdx = 0;

    /**
     * The initial indices must lie within their lists, because confirm reads them back with get
     * unchanged if the user never moves a picker.
     */
    public DateSelectDlg(Context context, int themeResId, DateSelectDlgCallback callback, ArrayList<String> alMonth, ArrayList<String> alYear, int iSelMonthIdx, int iSelYearIdx) {
        super(context, themeResId);
        setCancelable(false);

        m_callback = callback;

        m_alMonth = alMonth;
        m_alYear = alYear;

        m_iSelMonthIdx = iSelMonthIdx;
        m_iSelYearIdx = iSelYearIdx;
    }

    /**
     * Creates dialog when the associated dialog is not already created.
     *
     * @param savedInstanceState If the dialog is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in {@link #onSaveInstanceState}. Otherwise it is null.
     * @see #onStart()
     * @see #show()
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_date_select);

        Button closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        Button confirmBtn = findViewById(R.id.btnConfirm);
        confirmBtn.setOnClickListener(this);

        m_monthPicker = findViewById(R.id.MonthPicker);
        m_yearPicker = findViewById(R.id.YearPicker);

        initPicker();
    }

    /**
     * newVal is already the list index, since the picker range is 0 to size minus 1.
     */
    private NumberPicker.OnValueChangeListener monthListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            m_iSelMonthIdx = newVal;
        }
    };

    private NumberPicker.OnValueChangeListener yearListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            m_iSelYearIdx = newVal;
        }
    };


    private void initPicker() {
        int iTotalMonth = m_alMonth.size();
        String[] strMonthArray = new String[iTotalMonth];
        m_alMonth.toArray(strMonthArray);

        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are chosen by scrolling rather than typing.
        m_monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        m_monthPicker.setMaxValue(iTotalMonth - 1);
        m_monthPicker.setMinValue(0);
        // The displayed array has exactly size entries, matching the range of 0 to size minus 1.
        // For example, twelve month strings with an initial index of 2 show the third string.
        m_monthPicker.setDisplayedValues(strMonthArray);
        m_monthPicker.setValue(m_iSelMonthIdx);
        m_monthPicker.setOnValueChangedListener(monthListener);
        // Set after the range and value so that the range setters do not turn wrapping back on;
        // the wheel stops at the first and last entries.
        m_monthPicker.setWrapSelectorWheel(false);


        int iTotalYear = m_alYear.size();
        String[] strYearArray = new String[iTotalYear];
        m_alYear.toArray(strYearArray);

        m_yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        m_yearPicker.setMinValue(0);
        m_yearPicker.setMaxValue(iTotalYear - 1);
        m_yearPicker.setDisplayedValues(strYearArray);
        m_yearPicker.setValue(m_iSelYearIdx);
        m_yearPicker.setOnValueChangedListener(yearListener);
        m_yearPicker.setWrapSelectorWheel(false);
    }




    /**
     * Touches that reach the dialog itself, such as those outside its child views, are reported
     * before normal handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_callback != null)
            m_callback.onUserTouchedDateSelectDlg();

        return super.onTouchEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /** Consume the event of back button*/
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Dismisses first, then fires the touch notice followed by the cancel event, in the
            // same order as the close button. Returning true keeps the back key from reaching the
            // default handling.
            dismiss();
            if (m_callback != null) {
                m_callback.onUserTouchedDateSelectDlg();
                m_callback.onCancelDateSelect();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            dismiss();
            if (m_callback != null){
                m_callback.onUserTouchedDateSelectDlg();
                m_callback.onCancelDateSelect();
            }
        } else if (id == R.id.btnConfirm){
            // Reports the stored indices along with their list strings. For example, month index 2
            // in a list of "01" to "12" yields 2 and "03".
            dismiss();
            if (m_callback != null){
                m_callback.onUserTouchedDateSelectDlg();
                m_callback.onSelDate(m_iSelMonthIdx, m_alMonth.get(m_iSelMonthIdx), m_iSelYearIdx, m_alYear.get(m_iSelYearIdx));
            }
        }
    }


    public interface DateSelectDlgCallback {
        /**
         * The date is selected
         * @param iMonthIdx The current month selection position of picker
         * @param strMonth The current value of month
         * @param iYearIdx The current year selection position of picker
         * @param strYear The current value of year
         */
        void onSelDate(int iMonthIdx, String strMonth, int iYearIdx, String strYear);

        /**
         * The selection is cancelled 日期內容未設定分頁已提前被關閉
         */
        void onCancelDateSelect();

        /**
         * User has touched the date select dialog
         */
        void onUserTouchedDateSelectDlg();
    }
}
