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
 * Email entry dialog. It is not cancellable, so back is handled in onKeyDown and reported as a
 * cancel. Confirm reports the text only after it passes validation.
 */
public class CustomEmailInputDlg extends Dialog implements View.OnClickListener {

    private Context m_context = null;
    private CustomEmailInputDlgCallback m_callback = null;

    private EditText m_etEmail = null;
    private Button m_btnConfirm = null;

    public CustomEmailInputDlg(Context context, int themeResId, CustomEmailInputDlgCallback callback) {
        super(context, themeResId);
        setCancelable(false);
        m_context = context;
        m_callback = callback;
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
        setContentView(R.layout.dlg_custom_email_input);

        Button closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        m_btnConfirm = findViewById(R.id.btnConfirm);
        m_btnConfirm.setOnClickListener(this);


        m_etEmail = findViewById(R.id.etEmail);
        m_etEmail.addTextChangedListener(new InputTextWatcher());
        // Must run after m_btnConfirm and m_etEmail are assigned. The field starts empty, so the
        // button starts disabled.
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
                m_callback.onEmailInputCancelled();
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
                m_callback.onEmailInputCancelled();
        }  else if (id == R.id.btnConfirm){
            String str = m_etEmail.getText().toString();
            // Invalid input keeps the dialog open. isValidEmail has already shown the alert.
            if (isValidEmail(str) == true){
                dismiss();
                if (m_callback != null)
                    m_callback.onEmailEntered(str);
            }
        }
    }

    /**
     * Valid means the text contains every entry of EMAIL_CHECK_STRING, in any order and at any
     * position. At most one alert is shown, for the first missing entry. An empty array accepts
     * any text.
     */
    private boolean isValidEmail(String strEmail){
        // Validate the input email address
        boolean bValidButton = true;
        for (int i = 0; i < BaseFragment.EMAIL_CHECK_STRING.length; i++) {
            if (strEmail.contains(BaseFragment.EMAIL_CHECK_STRING[i]) == false) {
                // Invalid email address
                AlertDialogUtil.showAlertDialog(m_context, m_context.getString(R.string.invalid_email));
                bValidButton = false;
                break;
            }
        }

        return bValidButton;
    }

    class InputTextWatcher extends InputChangeTextWatcher {

        /**
         * Called to notify change of text.
         * 文字變更通知
         */
        @Override
        protected void notifyTextChanged() {
            CustomEmailInputDlg.this.checkBtnStatus();
        }
    }

    private void checkBtnStatus(){
        // Any non-empty text enables the button, including text that is only spaces. Format is
        // checked only on confirm.
        boolean bResult = (TextUtils.isEmpty(m_etEmail.getText().toString()) == false);
        if (bResult == true){
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_selector);
            m_btnConfirm.setTextColor(m_context.getResources().getColor(R.color.common_btn_enable_text));
        } else {
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
            m_btnConfirm.setTextColor(m_context.getResources().getColor(R.color.common_btn_disable_text));
        }
        m_btnConfirm.setEnabled(bResult);
    }


    public interface CustomEmailInputDlgCallback {
        /**
         * The input process is done
         * @param strEmail The inputted email address
         */
        void onEmailEntered(String strEmail);

        /**
         * The input process is cancelled
         */
        void onEmailInputCancelled();
    }


}
