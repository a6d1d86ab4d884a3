/*
 * Shows a promotional dialog described by a PromoteDialogInfo and passes the user's choice back to
 * the host through PromoteDialogCallback. The constructor stores the info and callback, and
 * onCreate builds the layout and fills in the confirm button text and the ad image. Every button
 * uses the same onClick. The remind toggle writes a per-UID flag to CommonDataManager. Close and
 * confirm both dismiss the dialog first. Close then reports the info back, and confirm calls one
 * callback method chosen by the info's action type.
 */
package com.weltero.etc.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.weltero.etc.R;
import com.weltero.etc.datatype.PromoteDialogInfo;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.util.LogUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

public class PromoteDialog extends Dialog implements View.OnClickListener
{
    /**
     * Host-side hooks. Each one runs only after the dialog has already dismissed itself, and
     * exactly one is called for each close or handled confirm tap.
     */
    public interface PromoteDialogCallback
    {
        // 關閉對話盒
        void closePromoteDialog(PromoteDialogInfo info);
        // 開啟程式內的 web view
        void openInternalWebView(String strURL);
        // 開啟外部的 web view
        void openExternalWebView(String strURL);
        // 往申請 e 停車的申請頁面往前
        void toApplyEParking();
        // 往申請 UTag GO 的申請頁面往前
        void toApplyUTagGo();
        // 往申請 happy go 的申請頁面往前
        void toApplyHappyGo();
        // 申請自動加值服務
        void toApplyCreditCardAutoRefill();
        // 往申請信用卡自動加值的申請頁面往前
        void toApplyCreditCardRefill();
        // 往申請特約商店自動加值的申請頁面往前
        void toApplyStoreRefill();
    }

    private Context m_context = null;
    private ImageButton m_ibRemind = null;
    private RoundedImageView m_rivAd = null;
    /**
     * Starts false for every new dialog; the stored preference is written here but never read back
     * into this field.
     */
    private boolean m_bDontRemind = false;
    private PromoteDialogInfo m_info = null;
    private PromoteDialogCallback m_callback = null;

    /**
     * 建構子
     *
     * @param context 上下文
     * @param theme theme
     * @param info 推廣彈出對話盒的資訊
     * @param listener 主辦者的回呼接口
     */
    public PromoteDialog(Context context, int theme, PromoteDialogInfo info, PromoteDialogCallback listener)
    {
        // Back presses and outside touches will not close the dialog, so only the close and
        // confirm buttons end it.
        super(context, theme);

        setCancelable(false);

        // retrieve data from parameters
        m_context = context;
        m_info = info;
        m_callback = listener;

        // m_info is dereferenced here, so a null info throws during construction.
        LogUtil.log("promote dialog info list = " + m_info.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById, which returns views from this layout.
        setContentView(R.layout.dlg_promote);

        // ibRemind
        m_ibRemind = (ImageButton) findViewById(R.id.ibRemind);
        m_ibRemind.setOnClickListener(this);

        // rivAd
        m_rivAd = (RoundedImageView) findViewById(R.id.rivAd);

        // btnClose
        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        // A null or empty title keeps whatever text the layout gives the confirm button.
        String strConfirmTitle = m_info.getDialogTitle();
        if (!TextUtils.isEmpty(strConfirmTitle))
        {
            btnConfirm.setText(strConfirmTitle);
        }

        // With no image URL the RoundedImageView keeps its layout content; otherwise the
        // ImageLoader singleton is handed the URL to display into it.
        String strImageURL = m_info.getDialogImageURL();
        if (!TextUtils.isEmpty(strImageURL))
        {
            ImageLoader.getInstance().displayImage(strImageURL, m_rivAd);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (R.id.ibRemind == id)
        {
            // Each tap flips the flag, so two taps bring it back to false.
            m_bDontRemind = !m_bDontRemind;

            int resId = (m_bDontRemind ? R.drawable.btn_checkbox_on : R.drawable.btn_checkbox_off);
            // The preference key is the fixed prefix, an underscore and the dialog UID, so UID 42
            // gives SHAREPREF_PROMOTE_DIALOG_UID_42. The new value is saved on every tap, not only
            // when the dialog closes.
            m_ibRemind.setImageResource(resId);

            // save the dialog uid that is for not to remind the user
            String strDataUID = String.format(Locale.getDefault(), "%s_%s", "SHAREPREF_PROMOTE_DIALOG_UID", m_info.getDialogUID());
            // save into share preference
            CommonDataManager.getInstance().setCommonData(strDataUID, m_bDontRemind);
        }
        else if (R.id.btnClose == id)
        {
            // close self
            dismiss();

            // The dialog is dismissed even when there is no callback; the callback only adds the
            // notification.
            if (m_callback != null)
            {
                m_callback.closePromoteDialog(m_info);
            }
        }
        else if (R.id.btnConfirm == id)
        {
            // close self
            dismiss();

            if (m_callback != null)
            {
                // Action types outside 1 to 8 dismiss the dialog without calling any callback
                // method.
                int nActionType = m_info.getDialogActionType();

                switch (nActionType)
                {
                    // 程式內的 web view
                    case 1:
                    {
                        if (m_callback != null)
                        {
                            // Only types 1 and 2 pass the info's target URL; the other cases call
                            // methods that take no argument.
                            m_callback.openInternalWebView(m_info.getDialogTargetURL());
                        }
                        break;
                    }

                    // 外部的 web view
                    case 2:
                    {
                        if (m_callback != null)
                        {
                            m_callback.openExternalWebView(m_info.getDialogTargetURL());
                        }
                        break;
                    }

                    // 申請 e 停車
                    case 3:
                    {
                        if (m_callback != null)
                        {
                            m_callback.toApplyEParking();
                        }
                        break;
                    }

                    // 申請 UTag GO
                    case 4:
                    {
                        if (m_callback != null)
                        {
                            m_callback.toApplyUTagGo();
                        }
                        break;
                    }

                    // 申請 happy go
                    case 5:
                    {
                        if (m_callback != null)
                        {
                            m_callback.toApplyHappyGo();
                        }
                        break;
                    }

                    // 申請信用卡自動加值服務
                    case 6:
                    {
                        if (m_callback != null)
                        {
                            m_callback.toApplyCreditCardAutoRefill();
                        }
                        break;
                    }

                    // 申請信用卡加值
                    case 7:
                    {
                        if (m_callback != null)
                        {
                            m_callback.toApplyCreditCardRefill();
                        }
                        break;
                    }

                    // 申請特約商店加值
                    case 8:
                    {
                        if (m_callback != null)
                        {
                            m_callback.toApplyStoreRefill();
                        }
                        break;
                    }
                }
            }
        }
    }
}
