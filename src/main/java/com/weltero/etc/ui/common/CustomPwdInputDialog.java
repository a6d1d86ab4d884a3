package com.weltero.etc.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltero.etc.R;

/**
 * The custom password input dialog 自定義密碼輸入元件
 */
public class CustomPwdInputDialog extends Dialog implements View.OnClickListener {
    private Context m_context = null;
    private String m_strTitle = null;

    private EditText m_etInput = null;
    private Button m_btnConfirm = null;

    private CustomPwdInputCallback m_callback = null; //自定義密碼輸入回呼


    public CustomPwdInputDialog(Context context, int themeResId, String strTitle, CustomPwdInputCallback callback) {
        super(context, themeResId);
        setCancelable(false);
        m_context = context;
        m_strTitle = strTitle;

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
        setContentView(R.layout.dlg_custom_pwd_input);

            /* Set to full screen */
        final Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //Set gravity to top, center horizontal
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Gravity is applied through the attributes, and then the window is stretched to fill the
        // screen. Both steps come after setContentView.
        window.setAttributes(params);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView txtTitle = findViewById(R.id.tvDialogTitle);
        // A null or empty title keeps the text from the layout.
        if (TextUtils.isEmpty(m_strTitle) == false) {
            txtTitle.setText(m_strTitle);
        }

        m_etInput = findViewById(R.id.etPwd);
        // Button state is updated only when the text changes. Until then, it is whatever the
        // layout defines.
        m_etInput.addTextChangedListener(new InputTextWatcher());

        Button closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        m_btnConfirm = findViewById(R.id.btnConfirm);
        m_btnConfirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id ==  R.id.btnConfirm) {
            String strInput = m_etInput.getText().toString(); //密碼

            // Empty input is ignored with no alert, and the dialog stays open. Input of only
            // spaces is accepted.
            if (TextUtils.isEmpty(strInput) == false) {
                dismiss();

                if (m_callback != null)
                    m_callback.onInputEntered(strInput);
            }
        } else if (id == R.id.btnClose) {
            dismiss();
            if (m_callback != null)
                m_callback.onInputCancelled();
        }
    }

    class InputTextWatcher extends InputChangeTextWatcher {

        /**
         * Called to notify change of text.
         * 文字變更通知
         */
        @Override
        protected void notifyTextChanged() {
            CustomPwdInputDialog.this.checkBtnStatus();
        }
    }

    private void checkBtnStatus(){
        boolean bResult = (TextUtils.isEmpty(m_etInput.getText().toString()) == false);
        if (bResult == true){
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_selector);
            m_btnConfirm.setTextColor(m_context.getResources().getColor(R.color.common_btn_enable_text));
        } else {
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
            m_btnConfirm.setTextColor(m_context.getResources().getColor(R.color.common_btn_disable_text));
        }
        m_btnConfirm.setEnabled(bResult);
    }

    public interface CustomPwdInputCallback {
        /**
         * The input process is done
         * @param strPwd The inputted password 密碼
         */
        void onInputEntered(String strPwd);

        /**
         * The input process is cancelled
         */
        void onInputCancelled();
    }
}
