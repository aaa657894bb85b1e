/*
 * Material TextInputEditText whose typeface becomes the app's regular or bold font asset, chosen
 * from the style of its starting typeface. Every constructor ends in init, after the superclass
 * has applied the XML attributes, so a textStyle in the layout picks the asset.
 */
package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import br.com.cyletra.appbarber.Utils;

import com.google.android.material.textfield.TextInputEditText;

public class MyEditText3 extends TextInputEditText {
    public MyEditText3(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    public MyEditText3(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MyEditText3(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Nothing is changed in a layout editor preview, which keeps the platform font.
        if (!isInEditMode()) {
            // Values follow the Typeface constants 0 to 3. 1 (bold) and 3 (bold-italic) load the
            // bold asset; 0, 2 and anything else load the regular asset. Example: textStyle
            // bold|italic gives 3, so the bold asset.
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
