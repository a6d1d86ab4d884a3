package com.weltero.etc.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.weltero.etc.R;

/**
 * The app's input box: an AppCompatEditText whose background shows whether it has
 * the focus.
 */
public class CustomEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus == true){
            setBackgroundResource(R.drawable.input_box_select_round_rect);
        } else {
            setBackgroundResource(R.drawable.input_box_deselect_round_rect);
        }
    }
}
