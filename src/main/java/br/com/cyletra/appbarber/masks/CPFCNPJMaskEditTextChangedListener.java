/*
 * Formats a Brazilian CPF or CNPJ in an EditText as the user types. onTextChanged strips the text
 * with Utils.unmask, applies Utils.mask with the current pattern when digits were added, and
 * writes the result back. afterTextChanged then picks the pattern for the next edit from the text
 * length.
 */
package br.com.cyletra.appbarber.masks;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import br.com.cyletra.appbarber.Utils;

import com.google.android.material.textfield.TextInputLayout;

public class CPFCNPJMaskEditTextChangedListener implements TextWatcher {

    private String mMask;
    private EditText mEditText;
    private boolean isUpdating;
    private String old = "";
    private TextInputLayout mTextInputLayout;

    public CPFCNPJMaskEditTextChangedListener(String mask, EditText editText) {
        mMask = mask;
        mEditText = editText;
    }

    public CPFCNPJMaskEditTextChangedListener(String mask, EditText editText, TextInputLayout textInputLayout) {
        mMask = mask;
        mEditText = editText;
        mTextInputLayout = textInputLayout;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = Utils.unmask(s.toString());

        if (mTextInputLayout != null) {
            mTextInputLayout.setError(null);
        }

        String mask;

        // setText below fires onTextChanged again. This flag skips that echo and records its
        // unmasked value as old, the baseline for the next growth check.
        if (isUpdating) {
            old = str;
            isUpdating = false;
            return;
        }

        // The mask is applied only when the digit count grew. On deletion, or when the count is
        // unchanged, the text is written back as typed.
        if (str.length() > old.length()) {
            mask = Utils.mask(mMask, str);
        } else {
            mask = s.toString();
        }

        isUpdating = true;
        mEditText.setText(mask);
        mEditText.setSelection(mask.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int countCPF = s.length();

        Log.e("countCPF", "COUNT: " + countCPF);
        // The length includes separators. A full CPF ###.###.###-## is 14 characters, so reaching
        // 14 switches to the CNPJ pattern for the following edits.
        if (countCPF >= 14) {
            mMask = "##.###.###/####-##"; //CNPJ
        } else {
            mMask = "###.###.###-##"; //CPF
        }
    }
}
