/*
 * Non-cancelable dialog that lets the user pick one string from a list through a NumberPicker
 * whose values 0 to size-1 are shown as the list's strings. The picker's listener tracks the
 * current index; Confirm reports that index and its string through onSelItem, while Close and the
 * back key report onCancelItemSelect. Each exit first dismisses the dialog, then calls
 * onUserTouchedItemSelectDlg before the result callback.
 */
package com.weltero.etc.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.weltero.etc.R;

import java.util.ArrayList;

public class ItemSelectDlg extends Dialog implements View.OnClickListener {

    private ItemSelectDlgCallback m_callback = null;

    private NumberPicker m_itemPicker = null;
    private int m_iSelectedIdx = 0;

    private ArrayList<String> m_alItem = new ArrayList<>();

    public interface ItemSelectDlgCallback{
        void onSelItem(int iIdx, String strItem);
        void onUserTouchedItemSelectDlg();
        void onCancelItemSelect();
    }

    public ItemSelectDlg(Context context, int theme, ItemSelectDlgCallback callback,
                         ArrayList<String> alItem, int iSel) {
        super(context, theme);
        setCancelable(false);

        m_callback = callback;
        m_alItem = alItem;
        // Initial index into alItem, used both as the picker's starting value and as the answer if
        // the user confirms without moving the wheel.
        m_iSelectedIdx = iSel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_item_select);

        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        m_itemPicker = (NumberPicker) findViewById(R.id.itemPicker);
        initPicker();
    }

    private void initPicker(){
        int cnt = m_alItem.size();
        String values[] = new String[cnt];
        m_alItem.toArray(values);

        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // items can only be scrolled, not typed.
        m_itemPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        m_itemPicker.setMaxValue(cnt - 1);
        m_itemPicker.setMinValue(0);
        // Displayed values replace the numbers, so value 2 shows the third string of the list.
        m_itemPicker.setDisplayedValues(values);
        m_itemPicker.setValue(m_iSelectedIdx);
        m_itemPicker.setOnValueChangedListener(itemListener);
        // The wheel stops at the first and last item instead of looping.
        m_itemPicker.setWrapSelectorWheel(false);
    }

    private NumberPicker.OnValueChangeListener itemListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {

            m_iSelectedIdx = newVal;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Dialog touch events not consumed by child views arrive here, such as taps outside the
        // content; each is reported and then handled as usual by the superclass.
        if(m_callback != null)
            m_callback.onUserTouchedItemSelectDlg();

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here because setCancelable(false) would otherwise make it do nothing; it
        // counts as a cancel.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            dismiss();

            if(m_callback != null) {
                m_callback.onUserTouchedItemSelectDlg();
                m_callback.onCancelItemSelect();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btnClose){
            dismiss();

            if(m_callback != null) {
                m_callback.onUserTouchedItemSelectDlg();
                m_callback.onCancelItemSelect();
            }
        }else if(id == R.id.btnConfirm){
            dismiss();

            if(m_callback != null) {
                m_callback.onUserTouchedItemSelectDlg();
                // m_iSelectedIdx holds the picker's last value, or the constructor's index if the
                // wheel never moved.
                m_callback.onSelItem(m_iSelectedIdx, m_alItem.get(m_iSelectedIdx));
            }
        }
    }
}
