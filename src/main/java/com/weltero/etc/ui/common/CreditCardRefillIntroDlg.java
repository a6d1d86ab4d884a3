package com.weltero.etc.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.weltero.etc.R;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.util.AlertDialogUtil;

/**
 * Intro dialog for credit card refill. It cannot be cancelled by back or by an outside touch, so
 * it closes only through its own buttons or the login prompt.
 */
public class CreditCardRefillIntroDlg extends Dialog implements View.OnClickListener{

    private Context m_context = null;
    private ImageButton m_ibRemind = null;

    /* 是否不再提醒 */
    private boolean m_bDontRemind = false;

    private CreditCardRefillIntroDlgCallback m_callback = null;

    public CreditCardRefillIntroDlg(Context context, int themeResId, CreditCardRefillIntroDlgCallback callback) {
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
        setContentView(R.layout.dlg_credit_card_refill_intro);

        m_ibRemind = findViewById(R.id.ibRemind);
        m_ibRemind.setOnClickListener(this);

        Button closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        Button confirmBtn = findViewById(R.id.btnConfirm);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibRemind){
            // Each tap flips the flag and saves it at once. Closing the dialog afterwards does not
            // undo the saved choice.
            m_bDontRemind = !m_bDontRemind;
            m_ibRemind.setImageResource((m_bDontRemind == true ? R.drawable.btn_checkbox_on : R.drawable.btn_checkbox_off));

            CommonDataManager.getInstance().setCommonData("SHAREPREF_KEY_READ_CREDIT_CARD_REFILL_INTRO", m_bDontRemind);
        } else if (id == R.id.btnClose){
            dismiss();
        } else if (id == R.id.btnConfirm){
            proceed();
        }
    }

    /** The click event for default */
    protected DialogInterface.OnClickListener defaultClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which){
            // Do nothing but close the dialog
            dialog.dismiss();
        }
    };

    /** The click event for switching to login page */
    protected DialogInterface.OnClickListener toLoginClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which){
            dialog.dismiss();

            // The intro dialog closes only when a callback is set. Without one, only the alert
            // closes and the intro stays open.
            if (m_callback != null){
                dismiss();
                m_callback.toLoginPage();
            }
        }
    };

    private void proceed() {
        // When no user is logged in, the intro stays open behind the alert. It closes only if the
        // user picks the login button.
        if (LoginManager.getInstance().isUserLogin() == false){
            AlertDialogUtil.showAlertDialog(m_context, m_context.getString(R.string.credit_card_refill_login_required),
                    defaultClick, m_context.getString(R.string.dialog_cancel),
                    toLoginClick, m_context.getString(R.string.credit_card_refill_to_login));
        } else {
            // The dialog closes even when no callback is set.
            dismiss();
            if (m_callback != null)
                m_callback.toSettingPage();
        }
    }

    public interface CreditCardRefillIntroDlgCallback {
        /**
         * Go to login page
         */
        void toLoginPage();

        /**
         * Go to credit card setting page
         */
        void toSettingPage();
    }

}
