/*
 * Thin InputMask subclass that passes its EditText and format to InputMask and leaves
 * onTextChanged to InputMask.
 */
package br.com.cyletra.appbarber.masks;

import android.widget.EditText;

public class BrazilPhoneMask extends InputMask {
    public BrazilPhoneMask(EditText editText, String format) {
        super(editText, format);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }
}
