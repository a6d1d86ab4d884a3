package com.weltero.etc.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.weltero.etc.R;

/**
 * The app's input box on a light page: a CustomEditText with the light backgrounds.
 */
public class LightCustomEditText extends CustomEditText {

    public LightCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus == true){
            setBackgroundResource(R.drawable.light_input_box_select_round_rect);
        } else {
            setBackgroundResource(R.drawable.light_input_box_deselect_round_rect);
        }
    }
}
