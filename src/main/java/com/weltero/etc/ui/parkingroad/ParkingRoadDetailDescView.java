/*
 * A compound view that inflates the parking road description layout into itself and exposes
 * setters for the text and colour of its single description label. Every constructor runs init, so
 * the label exists before either setter is called.
 */
package com.weltero.etc.ui.parkingroad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;

public class ParkingRoadDetailDescView extends RelativeLayout {

    private TextView m_tvDesc = null;

    private Context m_context;

    public ParkingRoadDetailDescView(Context context) {
        super(context);

        m_context = context;
        init();
    }

    public ParkingRoadDetailDescView(Context context, AttributeSet attrs) {
        super(context, attrs);

        m_context = context;
        init();
    }

    public ParkingRoadDetailDescView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_context = context;
        init();
    }

    public ParkingRoadDetailDescView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        m_context = context;
        init();
    }

    /**
     * The layout is inflated without a parent and then added as a child. The label starts blank
     * until setDesc is called.
     */
    private void init() {
        View view = inflate(getContext(), R.layout.view_parking_road_detail_desc, null);
        addView(view);

        m_tvDesc = view.findViewById(R.id.tvDesc);
        m_tvDesc.setText("");
    }

    public void setDesc(String strDesc) {
        m_tvDesc.setText(strDesc);
    }

    public void setDescTextColor(int color) {
        m_tvDesc.setTextColor(color);
    }
}
