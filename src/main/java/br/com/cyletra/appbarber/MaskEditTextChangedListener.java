/*
 * TextWatcher that keeps an EditText in the given mask while the user types. Each change is
 * unmasked with Utils.unmask, re-masked with Utils.mask only when it grew, and written back with
 * the cursor at the end.
 */
package br.com.cyletra.appbarber;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class MaskEditTextChangedListener implements TextWatcher
{
    private final String mMask;
    private final EditText mEditText;
    private boolean isUpdating;
    private String old = "";
    private TextInputLayout mTextInputLayout;

    public MaskEditTextChangedListener(String mask, EditText editText)
    {
        mMask = mask;
        mEditText = editText;
    }

    public MaskEditTextChangedListener(String mask, EditText editText, TextInputLayout l)
    {
        mMask = mask;
        mEditText = editText;
        mTextInputLayout = l;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String str = Utils.unmask(s.toString());
        String mascara;

        if(mTextInputLayout != null)
            mTextInputLayout.setError(null);

        // The setText below fires onTextChanged again at once. This branch absorbs that nested
        // call, storing the new unmasked text as old and clearing the flag.
        if (isUpdating)
        {
            old = str;
            isUpdating = false;
            return;
        }

        // Aplica a mascara apenas quando o texto cresce
        if (str.length() > old.length())
        {
            // With old "123", typing a fourth digit gives str "1234", which is longer, so the mask
            // is applied. A deletion keeps the text as typed, so mask characters can be erased.
            mascara = Utils.mask(mMask, str);
        }
        else
        {
            mascara = s.toString();
        }
        isUpdating = true;
        mEditText.setText(mascara);
        mEditText.setSelection(mascara.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
