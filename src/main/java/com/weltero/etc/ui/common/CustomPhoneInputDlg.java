package com.weltero.etc.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltero.etc.R;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.util.AlertDialogUtil;

/**
 * Phone entry dialog. It confirms only a number that equals the one given at construction. Back
 * and close both report a cancel.
 */
public class CustomPhoneInputDlg extends Dialog implements View.OnClickListener {

    private Context m_context = null;
    private CustomPhoneInputDlgCallback m_callback = null;

    private EditText m_etPhone = null;
    private Button m_btnConfirm = null;

    private String m_strOrigPhone = null;

    public CustomPhoneInputDlg(Context context, int themeResId, CustomPhoneInputDlgCallback callback, String strOrigPhone) {
        super(context, themeResId);
        setCancelable(false);
        m_context = context;
        m_callback = callback;

        // May be null, in which case every input fails the match check.
        m_strOrigPhone = strOrigPhone;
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
        setContentView(R.layout.dlg_custom_phone_input);

        Button closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        m_btnConfirm = findViewById(R.id.btnConfirm);
        m_btnConfirm.setOnClickListener(this);


        m_etPhone = findViewById(R.id.etPhone);
        m_etPhone.addTextChangedListener(new InputTextWatcher());
        checkBtnStatus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Called when a key is pressed and not handled by any of the views inside of the activity.
     * So, for example, key presses while the cursor is inside a TextView will not trigger the
     * event, but ones beyond the views (like the ActionBar) will.
     *
     * @param keyCode A key code that represents the button pressed, from
     *                {@link KeyEvent}.
     * @param event   The KeyEvent object that defines the button action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /** Consume the event of back button*/
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the dialog and reports a cancel even though the dialog is not
            // cancellable. Returning true consumes the key.
            dismiss();
            if (m_callback != null)
                m_callback.onPhoneInputCancelled();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            dismiss();
            if (m_callback != null)
                m_callback.onPhoneInputCancelled();
        }  else if (id == R.id.btnConfirm){
            String str = m_etPhone.getText().toString();
            // Invalid input keeps the dialog open. isValidPhone has already shown the alert.
            if (isValidPhone(str) == true){
                dismiss();
                if (m_callback != null)
                    m_callback.onPhoneEntered(str);
            }
        }
    }

    private boolean isValidPhone(String strPhone){
        // Validate the input phone number
        if (strPhone.length() != BaseFragment.MOBILE_PHONE_LENGTH || strPhone.startsWith(BaseFragment.MOBILE_PHONE_PREFIX) == false){
            // Invalid phone format
            AlertDialogUtil.showAlertDialog(m_context, m_context.getString(R.string.invalid_phone));
            return false;
        }

        /** The phone number is not matched with the current one */
        if (m_strOrigPhone == null || strPhone.compareToIgnoreCase(m_strOrigPhone) != 0){
            // Phone number mismatched
            AlertDialogUtil.showAlertDialog(m_context, m_context.getString(R.string.custom_phone_input_mismatch));
            return false;
        }

        return true;
    }

    class InputTextWatcher extends InputChangeTextWatcher {

        /**
         * Called to notify change of text.
         * 文字變更通知
         */
        @Override
        protected void notifyTextChanged() {
            CustomPhoneInputDlg.this.checkBtnStatus();
        }
    }

    private void checkBtnStatus(){
        // Any typed character enables the button. The 10-character rule is enforced only on
        // confirm.
        boolean bResult = (TextUtils.isEmpty(m_etPhone.getText().toString()) == false);
        if (bResult == true){
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_selector);
            m_btnConfirm.setTextColor(m_context.getResources().getColor(R.color.common_btn_enable_text));
        } else {
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
            m_btnConfirm.setTextColor(m_context.getResources().getColor(R.color.common_btn_disable_text));
        }
        m_btnConfirm.setEnabled(bResult);
    }


    public interface CustomPhoneInputDlgCallback {
        /**
         * The input process is done
         * @param strPhone The inputted phone number
         */
        void onPhoneEntered(String strPhone);

        /**
         * The input process is cancelled
         */
        void onPhoneInputCancelled();
    }


}
