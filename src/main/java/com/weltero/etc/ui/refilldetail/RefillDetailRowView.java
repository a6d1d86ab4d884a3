/*
 * Builds one row of a label, a value and an optional description by inflating a row layout into
 * this RelativeLayout and exposing setters for its three text views. Every constructor stores the
 * context and runs init, so the text views exist before any setter is called. The description
 * starts hidden, and setDesc shows it only for non-empty text.
 */
package com.weltero.etc.ui.refilldetail;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;

public class RefillDetailRowView extends RelativeLayout {

    private TextView m_tvLabel = null;
    private TextView m_tvData = null;
    private TextView m_tvDesc = null;

    private Context m_context = null;
    public RefillDetailRowView(Context context) {
        super(context);
        m_context = context;
        init();
    }

    public RefillDetailRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        init();
    }

    public RefillDetailRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_context = context;
        init();
    }

    public RefillDetailRowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        m_context = context;
        init();
    }

    /**
     * Inflates with no parent and then adds the result as the only child, so the inflated root
     * sits inside this layout; all three views start with empty text.
     */
    private void init() {
        View view = inflate(getContext(), R.layout.view_refill_detail_row, null);
        addView(view);

        m_tvLabel = (TextView)view.findViewById(R.id.tvLabel);
        m_tvLabel.setText("");

        m_tvData = (TextView)view.findViewById(R.id.tvData);
        m_tvData.setText("");

        m_tvDesc = (TextView)view.findViewById(R.id.tvDesc);
        m_tvDesc.setText("");

        m_tvDesc.setVisibility(View.GONE);
    }

    public void setLabel(String strLabel) {
        m_tvLabel.setText(strLabel);
    }

    public void setData(String strData) {
        m_tvData.setText(strData);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so passing null hides the view rather
     * than setting null text.
     */
    public void setDesc(String strDesc) {
        // if the desc is empty, hide the text view
        if (TextUtils.isEmpty(strDesc)) {
            m_tvDesc.setText("");
            m_tvDesc.setVisibility(GONE);
        } else {
            m_tvDesc.setText(strDesc);
            m_tvDesc.setVisibility(VISIBLE);
        }
    }

    public void setLabelTextColor(int iColor) {
        m_tvLabel.setTextColor(iColor);
    }

    public void setDataTextColor(int iColor) {
        m_tvData.setTextColor(iColor);
    }

    /**
     * ORs the strike-through flag into the current paint flags so flags already set are kept;
     * nothing in this class clears it again once it is set.
     */
    public void setDataTextStrikeThru() {
        int iFlags = m_tvData.getPaintFlags();
        m_tvData.setPaintFlags(iFlags | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
