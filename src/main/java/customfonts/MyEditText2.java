/*
 * AppCompat edit text whose typeface becomes the app's regular or bold font asset, picked from the
 * style of its starting typeface. Each constructor calls init once the superclass has applied XML
 * attributes, so a textStyle set in the layout decides which asset is loaded.
 */
package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import br.com.cyletra.appbarber.Utils;

public class MyEditText2 extends AppCompatEditText {
    public MyEditText2(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    public MyEditText2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MyEditText2(Context context) {
        super(context);
        init();
    }

    private void init() {
        // In a layout editor preview the default typeface is left untouched.
        if (!isInEditMode()) {
            // Bold (1) and bold-italic (3) load the bold asset. Normal (0), italic (2) and any
            // other value load the regular asset. Example: textStyle italic gives 2, so the
            // regular asset.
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
