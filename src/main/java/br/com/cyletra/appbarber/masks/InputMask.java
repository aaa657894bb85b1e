package br.com.cyletra.appbarber.masks;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Fills each '#' of the format with the next digit typed and copies the format's other characters
 * between them, e.g. "##/##/####" for a date. Digits beyond the format are dropped. The caller
 * registers it with addTextChangedListener.
 */
public class InputMask implements TextWatcher {

    private final EditText mEditText;
    private final String mFormat;
    private boolean isUpdating;
    private String old = "";

    public InputMask(EditText editText, String format) {
        mEditText = editText;
        mFormat = format;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String digits = s.toString().replaceAll("[^\\d]", "");

        // The setText below re-enters this method; that pass only records the new digits.
        if (isUpdating) {
            old = digits;
            isUpdating = false;
            return;
        }

        // On deletion the text is left as typed, so separators can be erased.
        if (digits.length() <= old.length()) {
            old = digits;
            return;
        }

        StringBuilder masked = new StringBuilder();
        int i = 0;
        for (int j = 0; j < mFormat.length() && i < digits.length(); j++) {
            char c = mFormat.charAt(j);
            masked.append(c == '#' ? digits.charAt(i++) : c);
        }

        isUpdating = true;
        mEditText.setText(masked);
        mEditText.setSelection(masked.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
