/*
 * Formats an EditText as a currency amount in the given locale. Every digit in the text is read as
 * cents, divided by 100 and formatted. Both non-breaking and ordinary spaces are then stripped,
 * and the cursor is kept at the end.
 */
package br.com.cyletra.appbarber.masks;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

public final class MoneyMask implements TextWatcher {
    private final EditText mText;
    private final NumberFormat mFormatter;

    private boolean mIsUpdating;

    public MoneyMask(final EditText text, final Locale locale) {
        mText = text;
        mFormatter = NumberFormat.getCurrencyInstance(locale);
        // Callers strip the currency symbol and turn the comma into a dot, so no grouping.
        mFormatter.setGroupingUsed(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        // The cursor is pinned to the end before each edit, so typed digits are appended.
        mText.setSelection(mText.getText().length());
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // This skips the onTextChanged call fired by this class's own setText.
        if (mIsUpdating) {
            mIsUpdating = false;
            return;
        }

        final String numbers = s.toString().replaceAll("[^\\d]", "");

        try {
            // For example, digits "1234" give 12.34. Text with no digits yields an empty string,
            // which makes parseDouble throw.
            final double amount = Double.parseDouble(numbers) / 100;
            final CharSequence formatted = mFormatter.format(amount).replace("\u00A0", "").replace(" ", "");

            // The text is written only when it differs, so mIsUpdating is set only when a setText
            // echo will actually follow.
            if (!mText.getText().toString().equals(formatted)) {
                mIsUpdating = true;
                mText.setText(formatted);
            }
        } catch (final NumberFormatException e) {
            // Input without digits is left unchanged
        }

        mText.setSelection(mText.getText().length());
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
