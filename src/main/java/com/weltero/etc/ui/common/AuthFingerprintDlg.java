package com.weltero.etc.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltero.etc.R;

/**
 * Shows a fingerprint authentication dialog that cannot be dismissed by the framework. Its outcome
 * is pushed in by the caller through showFailed and showOkAndDismiss. On success the result text
 * is shown, and one second later a Handler message dismisses the dialog and fires
 * onAuthOkAndDismiss. The back key and the close button both drop any pending success message
 * before dismissing, and both report a touch and then a cancel. Touches on the dialog are reported
 * to the callback too, and every callback use is skipped when the callback is null.
 */
public class AuthFingerprintDlg extends Dialog implements View.OnClickListener{
    //Message 代碼
    private final static int MSG_AUTH_OK_AND_DIMISS = 100;

    /**
     * Public interface
     */
    public interface AuthFingerprintDlgCallback
    {
        void onAuthFailed();                          //驗證失敗
        void onAuthOkAndDismiss();                    //驗證成功並關閉Dialog
        void onCancelAuth();                          //取消驗證
        void onUserTouchedFingerprintDlg();           //使用者控制觸發
    }

    /**
     * Private variable
     */
    //Direct Resource
    private Context m_context = null;
    private TextView m_tvResult = null;
    private ImageView m_ivFingerprint = null;
    //私有參數
    private AuthFingerprintDlgCallback m_callback = null;

    //Handler
    private Handler m_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // The dialog is dismissed before the callback runs, so the callback always sees it
            // closed.
            if( msg.what == MSG_AUTH_OK_AND_DIMISS )
            {
                dismiss();
                if( m_callback != null )
                {
                    m_callback.onAuthOkAndDismiss();
                }
            }

        }
    };

    /**
     * Public method
     */
    public AuthFingerprintDlg(Context context, int themeResId, AuthFingerprintDlgCallback callback) {
        super(context, themeResId);
        // Not cancelable, so the back key does not close it through the framework; onKeyDown
        // handles it instead.
        setCancelable(false);
        m_context = context ;
        m_callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_auth_fingerprint);
        Button btnClose = (Button)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        m_ivFingerprint = (ImageView)findViewById(R.id.ivFingerprint);
        m_tvResult = (TextView)findViewById(R.id.tvResult);
    }

    /**
     * m_tvResult is assigned in onCreate, so this method and showOkAndDismiss must only be called
     * after the dialog has been created.
     */
    public void showFailed() {
        m_tvResult.setText(m_context.getString(R.string.fingerprint_auth_failed));
        if( m_callback != null )
        {
            m_callback.onAuthFailed();
        }
    }

    public void showOkAndDismiss() {
        m_tvResult.setText(m_context.getString(R.string.fingerprint_auth_ok));
        // The delay of 1000 ms keeps the success text visible for one second before the dialog
        // closes.
        m_handler.sendEmptyMessageDelayed(MSG_AUTH_OK_AND_DIMISS, 1000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //Notify that the user touched the dialog
        if( m_callback != null )
        {
            m_callback.onUserTouchedFingerprintDlg();
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Removing the pending message stops a success that is still queued from later calling
            // dismiss and onAuthOkAndDismiss after onCancelAuth has fired.
            m_handler.removeMessages(MSG_AUTH_OK_AND_DIMISS);
            dismiss();
            if( m_callback != null ) {
                m_callback.onUserTouchedFingerprintDlg();
                m_callback.onCancelAuth();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.btnClose )
        {
            // Same order as for the back key: drop the pending success, dismiss, then report a
            // touch and a cancel.
            m_handler.removeMessages(MSG_AUTH_OK_AND_DIMISS);
            dismiss();

            if( m_callback != null ) {
                m_callback.onUserTouchedFingerprintDlg();
                m_callback.onCancelAuth();
            }
        }
    }
}
