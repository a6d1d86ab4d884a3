package com.weltero.etc.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.weltero.etc.R;

/**
 * The app's input box on a light page: an AppCompatEditText whose background shows whether it has
 * the focus.
 */
public class LightCustomEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    public LightCustomEditText(Context context) {
        super(context);
        init();
    }

    public LightCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LightCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOnFocusChangeListener(this);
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
