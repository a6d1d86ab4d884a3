package my.com.elnefen.SSMobileWalletKit.ui.internal;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * An EditText for a PIN of android:maxLength characters (6 when not set). The listener hears the
 * PIN each time the field becomes full.
 */
public class PinEntryEditText extends EditText {

    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }

    private int pinLength = 6;
    private OnPinEnteredListener onPinEnteredListener;

    public PinEntryEditText(Context context) {
        super(context);
        init(null);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PinEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            pinLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", pinLength);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onPinEnteredListener != null && s.length() == pinLength) {
                    onPinEnteredListener.onPinEntered(s);
                }
            }
        });
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        this.onPinEnteredListener = listener;
    }

    /**
     * Takes the focus, puts the cursor at the end and opens the keyboard.
     */
    public void focus() {
        requestFocus();
        setSelection(getText().length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void clearText() {
        setText("");
    }
}
