/*
 * A small status label that inflates view_status into itself and exposes its single text view.
 * Unlike the header version, the text view is never hidden. The colour code from 1 to 5 swaps in a
 * rounded-rectangle drawable as the text view's background.
 */
package com.weltero.etc.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;

public class StatusView extends RelativeLayout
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
    private TextView m_tvStatus = null;

    public StatusView(Context context)
    {
        super(context);

        m_context = context;

        init();
    }

    public StatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        m_context = context;

        init();
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        m_context = context;

        init();
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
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
        // The layout is inflated with a null root and then added as a child, so its root's layout_
        // attributes are not applied.
        View view = View.inflate(getContext(), R.layout.view_status, null);
        addView(view);

        m_tvStatus = (TextView)view.findViewById(R.id.tvStatus);
        // The label starts empty but stays visible, so any background drawable can show with no
        // text.
        m_tvStatus.setText("");
    }

    /**
     * 設定狀態文字
     *
     * @param strStatus 狀態文字
     */
    public void setStatus(String strStatus)
    {
        // There is no empty check, so null or empty input leaves a visible label with no text.
        m_tvStatus.setText(strStatus);
    }

    /**
     * 依據不同狀態類型來設定狀態顏色
     *
     * @param nType 狀態類型 ex.淡藍色、深藍色、粉色
     */
    public void setStatusColorByType(int nType)
    {
        // Codes other than 1 to 5 keep the drawable already set.
        switch (nType)
        {
            case COLOR_LIGHT_BLUE:
            {
                // The whole background of the text view is replaced by the rounded drawable for
                // this code.
                m_tvStatus.setBackgroundResource(R.drawable.status_view_light_blue_round_rect);
                break;
            }

            case COLOR_DARK_BLUE:
            {
                m_tvStatus.setBackgroundResource(R.drawable.status_view_dark_blue_round_rect);
                break;
            }

            case COLOR_PEECH:
            {
                m_tvStatus.setBackgroundResource(R.drawable.status_view_peech_round_rect);
                break;
            }

            case COLOR_PINK:
            {
                m_tvStatus.setBackgroundResource(R.drawable.status_view_pink_round_rect);
                break;
            }

            case COLOR_DARK_GRAY:
            {
                m_tvStatus.setBackgroundResource(R.drawable.status_view_dark_gray_round_rect);
                break;
            }
        }
    }
}
