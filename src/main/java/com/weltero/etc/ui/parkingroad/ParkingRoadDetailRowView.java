/*
 * A single label/value line in the parking detail screen. Every constructor stores the context and
 * calls init, which inflates the row layout, finds both text views and clears them. After that the
 * setters change the label, the value and their colors, or strike through the value.
 */
package com.weltero.etc.ui.parkingroad;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;

public class ParkingRoadDetailRowView extends RelativeLayout {

    private TextView m_tvLabel = null;
    private TextView m_tvData = null;

    private Context m_context;

    public ParkingRoadDetailRowView(final Context context) {
        super(context);
        m_context = context;
        init();
    }

    public ParkingRoadDetailRowView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        init();
    }

    public ParkingRoadDetailRowView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_context = context;
        init();
    }

    public ParkingRoadDetailRowView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        m_context = context;
        init();
    }

    private void init() {
        // The layout is inflated without a parent and then added as this view's only child. Both
        // texts start empty, so a row whose value is never set shows a blank value.
        View viewRoot = inflate(getContext(), R.layout.view_parking_road_detail_row, null);
        addView(viewRoot);

        m_tvLabel = (TextView)viewRoot.findViewById(R.id.tvLabel);
        m_tvLabel.setText("");
        m_tvData = (TextView)viewRoot.findViewById(R.id.tvData);
        m_tvData.setText("");
    }

    public void setLabel(String label) {
        m_tvLabel.setText(label);
    }

    public void setData(String data) {
        m_tvData.setText(data);
    }

    public void setLabelTextColor(int color) {
        m_tvLabel.setTextColor(color);
    }

    public void setDataTextColor(int color) {
        m_tvData.setTextColor(color);
    }

    // 加上刪除線
    public void setDataTextStrikeThru() {
        // The flag is ORed into the existing paint flags so other flags stay; calling it again has
        // no further effect.
        m_tvData.setPaintFlags(m_tvData.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }


}
