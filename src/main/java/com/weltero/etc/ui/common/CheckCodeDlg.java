package com.weltero.etc.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.weltero.etc.R;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.util.AlertDialogUtil;

/**
 * Shows a non-cancelable dialog with an image check code, a text field, and confirm, refresh and
 * close buttons. The confirm button is styled and enabled only while the field has text. On
 * confirm, the input must have exactly CHECK_CODE_LENGTH characters; otherwise an alert is shown
 * and the dialog stays open. Confirm, close and back all dismiss the dialog and report a touch
 * before reporting their result. Refresh only asks the callback for a new image, which
 * setCheckCodeImage then shows, and the input is cleared at the same time.
 */
public class CheckCodeDlg extends Dialog implements View.OnClickListener {
    /**
     * Sends text-change notifications from the input field to checkBtnStatus, so the confirm
     * button follows the field's content.
     */
    class InputTextWatcher extends InputChangeTextWatcher {
        @Override
        protected void notifyTextChanged() {
            checkBtnStatus();
        }
    }

    /**
     * Public interface
     */
    public interface CheckCodeDlgCallback
    {
        void onCancelCheckCode();                           //取消
        void onInputCheckCode( String checkCode);           //使用者輸入圖像驗證碼
        void onRefreshCheckCode();                          //重新刷新圖像驗證碼
        void onUserTouchedCheckCodeDlg();                   //使用者觸發dlg事件
    }
    /**
     * Private var
     */
    private Context m_context = null;
    private CheckCodeDlgCallback m_callback = null;
    //Resources
    private Bitmap m_bmImage = null;
    private EditText m_etCheckCode = null;
    private Button m_btnConfirm = null;
    private ImageView m_ivCheckCode = null;

    /**
     * Public method
     */
    public CheckCodeDlg(Context context, int themeResId, CheckCodeDlgCallback callback, Bitmap bmImage) {
        super(context, themeResId);
        setCancelable(false);
        m_context = context;
        m_callback = callback;
        m_bmImage = bmImage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_check_code);
        Button btnClose = (Button)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        m_btnConfirm = (Button)findViewById(R.id.btnConfirm);
        m_btnConfirm.setOnClickListener(this);
        m_etCheckCode = (EditText)findViewById(R.id.etCheckCode);
        m_etCheckCode.addTextChangedListener(new InputTextWatcher());
        m_ivCheckCode = (ImageView) findViewById(R.id.ivCheckCode);
        // With a null image, the layout's own image stays in place.
        if( m_bmImage != null )
        {
            m_ivCheckCode.setImageBitmap( m_bmImage );
        }
        ImageButton ibRefresh = (ImageButton) findViewById(R.id.ibRefresh);
        ibRefresh.setOnClickListener(this);

        // The field starts empty, so the confirm button starts disabled.
        checkBtnStatus();
    }

    /**
     * Needs onCreate to have run, because the views are assigned there. A null bitmap keeps the
     * current image, but the input is cleared either way.
     */
    public void setCheckCodeImage( Bitmap bitmap ){
        if( bitmap != null )
        {
            m_ivCheckCode.setImageBitmap(bitmap);
        }
        m_etCheckCode.setText("");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //Notify that the user touched the dialog
        if( m_callback != null )
        {
            m_callback.onUserTouchedCheckCodeDlg();
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // The dialog is dismissed first, then a touch is reported before the cancel.
            dismiss();
            if( m_callback != null ){
                m_callback.onUserTouchedCheckCodeDlg();
                m_callback.onCancelCheckCode();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id == R.id.btnClose )
        {
            dismiss();
            if( m_callback != null ){
                m_callback.onUserTouchedCheckCodeDlg();
                m_callback.onCancelCheckCode();
            }
        }
        else if( id == R.id.btnConfirm )
        {
            //先判斷內容是否合法
            if( isValidCheckCode( m_etCheckCode.getText().toString() ) )
            {
                dismiss();
                if( m_callback != null ){
                    m_callback.onUserTouchedCheckCodeDlg();
                    m_callback.onInputCheckCode( m_etCheckCode.getText().toString() );
                }
            }
        }
        else if( id == R.id.ibRefresh )
        {
            // The dialog stays open on refresh. Nothing changes until setCheckCodeImage is called.
            if( m_callback != null )
            {
                m_callback.onRefreshCheckCode();
            }
        }

    }

    /**
     * Private method
     */
    //確認驗證碼合法
    private boolean isValidCheckCode(String strCheckCode)
    {
        // Only the length is checked, and it must match exactly. A code one character shorter or
        // longer is rejected, whatever its characters are.
        if( strCheckCode.length() != BaseFragment.CHECK_CODE_LENGTH )
        {
            AlertDialogUtil.showAlertDialog(m_context, m_context.getString(R.string.invalid_check_code));
            return false;
        }
        return true;
    }

    //依輸入內容更新確認按鈕狀態
    private void checkBtnStatus(){
        // Any non-empty text enables confirm, so a code of the wrong length can still be
        // submitted; isValidCheckCode catches it.
        boolean enable = !TextUtils.isEmpty(m_etCheckCode.getText().toString());
        if( enable )
        {
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_selector);
            m_btnConfirm.setTextColor(m_context.getResources().getColor(R.color.common_btn_enable_text));
        }
        else
        {
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
            m_btnConfirm.setTextColor(m_context.getResources().getColor(R.color.common_btn_disable_text));
        }

        m_btnConfirm.setEnabled(enable);
    }
}
