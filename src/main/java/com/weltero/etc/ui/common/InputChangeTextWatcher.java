/*
 * TextWatcher adapter that ignores the before and during hooks and calls notifyTextChanged after
 * every edit; subclasses override that one no-op method.
 */
package com.weltero.etc.ui.common;

import android.text.Editable;
import android.text.TextWatcher;

public class InputChangeTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        notifyTextChanged();
    }

    protected void notifyTextChanged(){}
}
