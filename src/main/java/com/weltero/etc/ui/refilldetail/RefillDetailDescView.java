/*
 * Shows one line of descriptive text in a RelativeLayout that inflates its own child layout and
 * exposes setters for the text and its color. Each constructor stores the context and then runs
 * init, so the inner TextView is ready before any setter can be called.
 */
package com.weltero.etc.ui.refilldetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;

public class RefillDetailDescView extends RelativeLayout {
    private Context         m_context = null;
    private TextView        m_tvDesc = null;

    public RefillDetailDescView(Context context) {
        super(context);
        m_context = context;
        init();
    }

    public RefillDetailDescView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        init();
    }

    public RefillDetailDescView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_context = context;
        init();
    }

    public RefillDetailDescView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        m_context = context;
        init();
    }

    private void init() {
        // Inflated with a null parent and then attached with addView, so the layout's root-level
        // layout attributes are not applied and the child gets default parameters instead.
        View rootView = inflate(getContext(), R.layout.view_refill_detail_desc, null);
        addView(rootView);
        m_tvDesc = (TextView)rootView.findViewById(R.id.tvDesc);
        // Clears any text set in the layout, so the view shows nothing until setDesc is called.
        m_tvDesc.setText("");
    }

    public void setDesc(String desc) {
        m_tvDesc.setText(desc);
    }

    public void setDescTextColor(int color) {
        m_tvDesc.setTextColor(color);
    }
}
