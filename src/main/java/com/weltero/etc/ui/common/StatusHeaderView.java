/*
 * A header bar that inflates view_status_header into itself. It shows a status text and a separate
 * info text, and each is hidden until a non-empty value is set. A colour code from 1 to 5 selects
 * the background colour of the inner header layout. Every constructor calls init after super, so
 * the same child views exist whether the view is built in code or from XML.
 */
package com.weltero.etc.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;

public class StatusHeaderView extends RelativeLayout
{
    // 淡藍色
    public final static int COLOR_LIGHT_BLUE = 1;
    // 深藍色
    public final static int COLOR_DARK_BLUE = 2;
    // 淡米色
    public final static int COLOR_PEECH = 3;
    // 粉色
    public final static int COLOR_PINK = 4;
    // 深灰色
    public final static int COLOR_DARK_GRAY = 5;

    private Context m_context = null;
    private RelativeLayout m_rlStatusHeader = null;
    private TextView m_tvStatus = null;
    private TextView m_tvStatusInfo = null;

    /**
     * Code-only constructor. It still calls init, so the setters below can be used right away.
     */
    public StatusHeaderView(Context context)
    {
        super(context);

        m_context = context;

        init();
    }

    public StatusHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        m_context = context;

        init();
    }

    public StatusHeaderView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        m_context = context;

        init();
    }

    public StatusHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        m_context = context;

        init();
    }

    /**
     * 初始化
     */
    private void init()
    {
        // Because the layout is inflated with a null root, the XML root's layout_ attributes are
        // dropped, and addView gives the child this RelativeLayout's default params instead.
        View view = View.inflate(getContext(), R.layout.view_status_header, null);
        addView(view);

        // rlStatusHeader
        m_rlStatusHeader = (RelativeLayout) view.findViewById(R.id.rlStatusHeader);

        // tvStatus
        m_tvStatus = (TextView)view.findViewById(R.id.tvStatus);
        // Both texts start empty and GONE, so they take no space until set.
        m_tvStatus.setText("");
        m_tvStatus.setVisibility(View.GONE);

        // tvStatusInfo
        m_tvStatusInfo = (TextView)view.findViewById(R.id.tvStatusInfo);
        m_tvStatusInfo.setText("");
        m_tvStatusInfo.setVisibility(View.GONE);
    }

    /**
     * 設定狀態文字
     *
     * @param strStatus 狀態文字
     */
    public void setStatus(String strStatus)
    {
        // Null or empty input hides the text. For example, setStatus("") clears the text and sets
        // GONE, while setStatus("Active") shows it.
        if (!TextUtils.isEmpty(strStatus))
        {
            m_tvStatus.setText(strStatus);
            m_tvStatus.setVisibility(View.VISIBLE);
        }
        else
        {
            m_tvStatus.setText("");
            m_tvStatus.setVisibility(View.GONE);
        }
    }

    /**
     * 設定顯示在狀態文字旁的資訊
     *
     * @param strStatusInfo 資訊
     */
    public void setStatusInfo(String strStatusInfo)
    {
        // Works like setStatus but on its own view, so either text can be shown without the other.
        if (!TextUtils.isEmpty(strStatusInfo))
        {
            m_tvStatusInfo.setText(strStatusInfo);
            m_tvStatusInfo.setVisibility(View.VISIBLE);
        }
        else
        {
            m_tvStatusInfo.setText("");
            m_tvStatusInfo.setVisibility(View.GONE);
        }
    }

    /**
     * 依據不同狀態類型來設定狀態顏色
     *
     * @param nType 狀態類型 ex.淡藍色、深藍色、粉色
     */
    public void setStatusColorByType(int nType)
    {
        // Codes other than 1 to 5 leave the current background unchanged.
        switch (nType)
        {
            case COLOR_LIGHT_BLUE:
            {
                // The colour is applied to the inner rlStatusHeader, not to this view itself, and
                // it comes from a colour resource.
                m_rlStatusHeader.setBackgroundColor(getResources().getColor(R.color.status_view_light_blue));
                break;
            }

            case COLOR_DARK_BLUE:
            {
                m_rlStatusHeader.setBackgroundColor(getResources().getColor(R.color.status_view_dark_blue));
                break;
            }

            case COLOR_PEECH:
            {
                m_rlStatusHeader.setBackgroundColor(getResources().getColor(R.color.status_view_peech));
                break;
            }

            case COLOR_PINK:
            {
                m_rlStatusHeader.setBackgroundColor(getResources().getColor(R.color.status_view_pink));
                break;
            }

            case COLOR_DARK_GRAY:
            {
                m_rlStatusHeader.setBackgroundColor(getResources().getColor(R.color.status_view_dark_gray));
                break;
            }
        }
    }
}
