/*
 * Wraps an AppCompatEditText so that it swaps its background on focus, can reject blacklisted
 * characters and cap the length, and rewrites its own text after each edit. The constructors run
 * init, which registers the view as both its focus listener and its text watcher.
 * beforeTextChanged saves the cursor position and afterTextChanged may rewrite the text. When the
 * stored text holds the mask character and edit mode is on, afterTextChanged strips the old masked
 * content out of the new input. It then restores the cursor and notifies the listener.
 */
package com.weltero.etc.ui.common;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.weltero.etc.R;

import org.apache.commons.lang3.StringUtils;

/**
 * A customed EditText based on AppCompatEditText, added listener for notify text changed event
 * 擴充式的 EditText，以 AppCompatEditText 為基礎延伸實作
 */
public class CustomEditTextEx extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * A stored text containing this character is treated as masked, so the next edit in edit mode
     * replaces it rather than appending to it.
     */
    private static final String MASK_CHAR = "*";

    /**
     * Flag for masking
     * 是否為遮罩模式
     */
    private boolean m_bEditMode = true;

    /**
     * Current input text
     * 輸入值
      */
    private String m_strText = null;

    private CustomEditTextExListener m_listener = null;

    /**
     * Set while afterTextChanged runs, because its own setText fires afterTextChanged again and
     * would otherwise recurse.
     */
    private boolean m_bEditFlag = false;


    /**
     * Cursor position taken in beforeTextChanged, so the rewritten text can put the cursor back
     * where it was, clamped to the new length.
     */
    private int m_iSelIdx = 0;
    private String m_strBlackList = null;
    private int m_iMaxLength = 0;


    public CustomEditTextEx(Context context) {
        super(context);
        init();
    }

    public CustomEditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditTextEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setListener(CustomEditTextExListener listener){
        m_listener = listener;
    }

    public void setEditMode(boolean editMode){
        m_bEditMode = editMode;
    }

    /**
     * Filters are installed only here, so until this is called the view has no blacklist or length
     * limit.
     */
    public void setBlackList(String blackList, int maxLength) {
        m_strBlackList = blackList;
        m_iMaxLength = maxLength;
        setFilters(getInputFilter());
    }

    private void init(){
        setOnFocusChangeListener(this);
        /** for input text changed event 輸入變更事件 */
        addTextChangedListener(this);
    }


    private InputFilter[] getInputFilter() {
        return new InputFilter[] { new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    char chTmp = source.charAt(i);

                    if (m_bEditMode == false) continue; // 一般模式可接受任何輸入

                    // Returning an empty string drops the whole inserted chunk from start to end,
                    // not just the blacklisted character, so a paste with one blocked character
                    // inserts nothing.
                    if (m_strBlackList.contains(Character.toString(chTmp)) == true) {
                        return "";
                    }
                }
                // Null keeps the source as typed; in non-edit mode every character is skipped, so
                // input always reaches this point.
                return null;
            }
        }, new InputFilter.LengthFilter(m_iMaxLength) };
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus == true){
            setBackgroundResource(R.drawable.input_box_select_round_rect);
        } else {
            setBackgroundResource(R.drawable.input_box_deselect_round_rect);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        m_iSelIdx = getSelectionStart();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 避免觸發 afterTextChanged 中的 setText 再次觸動
        if (m_bEditFlag == true) return;
        m_bEditFlag = true;


        String strInputVal = s.toString();
        boolean bIsMaskString = (TextUtils.isEmpty(m_strText) == false) && (m_strText.contains(MASK_CHAR) == true);

        // For example, stored text "12**" with "5" typed at the end gives "12**5"; removing one
        // occurrence each of '1', '2', '*', '*' leaves "5".
        if (m_bEditMode == true && bIsMaskString == true) {
            for (int i = 0; i < m_strText.length(); i++) {
                strInputVal = StringUtils.replaceOnce(strInputVal, Character.valueOf(m_strText.charAt(i)).toString(), "");
            }
        }

        boolean bChanged = (strInputVal.equals(s.toString()) == false);
        m_strText = strInputVal;
        if (bChanged == true) setText(m_strText);

        // In the example the cursor was 4 before typing and the new text "5" has length 1, so it
        // is clamped to 1.
        if (m_iSelIdx > m_strText.length()) m_iSelIdx = m_strText.length();
        if (m_iSelIdx < 0) m_iSelIdx = 0;
        if (bChanged == true) setSelection(m_iSelIdx);

        // Runs on every outer change, including one that was just rewritten, but not on the nested
        // call from setText.
        if (m_listener != null){
            m_listener.onTextChanged();
        }

        m_bEditFlag = false;
    }



    public interface CustomEditTextExListener{
        /**
         * The event when the text is changed 輸入變更事件
         */
        void onTextChanged();
    }


}
