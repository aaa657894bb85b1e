/*
 * Formats a card number in an EditText as the user types. Once four digits are present,
 * UtilKt.identifyCardScheme picks a grouping pattern and, when a TextInputLayout was given, an end
 * icon. The masked text is then written back through setText, which fires onTextChanged again. The
 * isUpdating flag absorbs that repeat call and stores the unmasked digits in old, so each real
 * keystroke is formatted once.
 */
package br.com.cyletra.appbarber.masks;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import br.com.cyletra.appbarber.CardScheme;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.UtilKt;
import br.com.cyletra.appbarber.Utils;

import com.google.android.material.textfield.TextInputLayout;

public class CreditCardMaskEditTextChangedListener implements TextWatcher {

    private static CreditCardMaskEditTextChangedListener instance;
    private String mMask;
    private EditText mEditText;
    private boolean isUpdating;
    private String old = "";
    private TextInputLayout mInputLayout;

    /**
     * Without a TextInputLayout, every end-icon step below is skipped and only the text is
     * reformatted.
     */
    public CreditCardMaskEditTextChangedListener(String mask, EditText editText) {
        mMask = mask;
        mEditText = editText;
    }

    public CreditCardMaskEditTextChangedListener(String mask, EditText editText, TextInputLayout inputLayout) {
        mMask = mask;
        mEditText = editText;
        mInputLayout = inputLayout;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = Utils.unmask(s.toString());
        String mask;

        // This is the echo of the setText call below. Its unmasked value becomes the baseline for
        // the next growth check, and the flag is reset.
        if (isUpdating) {
            old = str;
            isUpdating = false;
            return;
        }

        // Detection needs at least four digits. Below that the end icon is cleared, and mMask
        // keeps whatever pattern it last held, or the constructor's pattern.
        if (str.length() >= 4) {
            CardScheme cardScheme = UtilKt.identifyCardScheme(str);
            Log.e("cardscheme", cardScheme.toString());
            // Each case sets the grouping pattern and end icon for the detected scheme. A scheme
            // with no case leaves both as they were.
            switch (cardScheme) {
                // 4-6-5 grouping holds 15 digits, for example 3712 345678 90123.
                case AMEX:
                    mMask = "#### ###### #####";
                    if (mInputLayout != null) {
                        mInputLayout.setEndIconActivated(true);
                        mInputLayout.setEndIconDrawable(R.drawable.creditcard_amex_icon);
                    }
                    break;
                // An unrecognised number still gets the 16-digit 4-4-4-4 layout.
                case UNKNOWN:
                    mMask = "#### #### #### ####";
                    if (mInputLayout != null) {
                        mInputLayout.setEndIconActivated(true);
                        mInputLayout.setEndIconDrawable(R.drawable.creditcard_mastercard_icon);
                    }
                    break;
                case HIPERCARD:
                    mMask = "#### #### #### ####";
                    if (mInputLayout != null) {
                        mInputLayout.setEndIconActivated(true);
                        mInputLayout.setEndIconDrawable(R.drawable.creditcard_icon_hipercard);
                    }
                    break;
                case ELO:
                    mMask = "#### #### #### ####";
                    if (mInputLayout != null) {
                        mInputLayout.setEndIconActivated(true);
                        mInputLayout.setEndIconDrawable(R.drawable.creditcard_elo_icon);
                    }
                    break;
                case DISCOVER:
                    mMask = "#### #### #### ####";
                    if (mInputLayout != null) {
                        mInputLayout.setEndIconActivated(true);
                        mInputLayout.setEndIconDrawable(R.drawable.creditcard_elo_icon);
                    }
                    break;
                case MASTERCARD:
                    mMask = "#### #### #### ####";
                    if (mInputLayout != null) {
                        mInputLayout.setEndIconActivated(true);
                        mInputLayout.setEndIconDrawable(R.drawable.creditcard_icon_mastercard);
                    }
                    break;
                case VISA:
                    mMask = "#### #### #### ####";
                    if (mInputLayout != null) {
                        mInputLayout.setEndIconActivated(true);
                        mInputLayout.setEndIconDrawable(R.drawable.creditcard_icon_visa);
                    }
                    break;
                // 4-6-4 grouping holds 14 digits.
                case DINERS_CLUB:
                    mMask = "#### ###### ####";
                    if (mInputLayout != null) {
                        mInputLayout.setEndIconActivated(true);
                        mInputLayout.setEndIconDrawable(R.drawable.creditcard_icon_hipercard);
                    }
                    break;
                case JCB:
                    mMask = "#### #### #### ####";
                    if (mInputLayout != null) {
                        mInputLayout.setEndIconActivated(true);
                        mInputLayout.setEndIconDrawable(R.drawable.creditcard_mastercard_icon);
                    }
                    break;
            }
        } else {
            if (mInputLayout != null) {
                mInputLayout.setEndIconActivated(false);
                mInputLayout.setEndIconDrawable(null);
            }
        }

        // The mask is reapplied only when digits were added. For example, with old holding four
        // digits, typing a fifth gives length 5 > 4, so the pattern is applied. A deletion leaves
        // the text as typed.
        if (str.length() > old.length()) {
            mask = Utils.mask(mMask, str);
        } else {
            mask = s.toString();
        }

        // Setting isUpdating before setText makes the next onTextChanged call, triggered by this
        // write, return early. The cursor is then moved to the end of the new text.
        isUpdating = true;
        mEditText.setText(mask);
        mEditText.setSelection(mask.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
