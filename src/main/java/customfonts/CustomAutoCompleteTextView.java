/*
 * Autocomplete text field that swaps its typeface for an app font asset, chosen from the style of
 * the typeface it starts with. It also uses the back key to close the on-screen keyboard while the
 * suggestion popup is open. Each constructor calls init after the superclass constructor has run,
 * so the style read there already includes any textStyle applied from XML attributes.
 */
package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import br.com.cyletra.appbarber.Utils;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public CustomAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    @Override
    public boolean onKeyPreIme(int i, KeyEvent keyEvent) {
        // Key code 4 is the back key. This branch runs only while the suggestion popup shows. The
        // event is consumed only when hideSoftInputFromWindow (flag 2, hide-not-always) reports
        // that it hid the keyboard; otherwise the key goes to the superclass. The key action is
        // not checked, so down and up events both take this path.
        if (i == 4 && isPopupShowing() && ((InputMethodManager) getContext().getSystemService("input_method")).hideSoftInputFromWindow(findFocus().getWindowToken(), 2)) {
            return true;
        }
        return super.onKeyPreIme(i, keyEvent);
    }

    private void init() {
        // isInEditMode is true in a layout editor preview, where the default typeface is kept.
        if (!isInEditMode()) {
            // Style follows the Typeface constants: 0 normal, 1 bold, 2 italic, 3 bold-italic.
            // Example: textStyle bold gives 1 and loads the bold asset. Italic gives 2 and loads
            // the regular asset.
            int style = getTypeface().getStyle();
            if (style == 0) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR));
                return;
            }
            if (style == 1) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_BOLD));
                return;
            }
            if (style == 2) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR));
            } else if (style != 3) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR));
            } else {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_BOLD));
            }
        }
    }
}
