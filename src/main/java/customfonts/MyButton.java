/*
 * AppCompat button that replaces its typeface with the app's regular or bold font asset, picked by
 * the style of the typeface set up by the superclass constructor. Every constructor ends in init,
 * so buttons built in code and buttons inflated from XML get the same treatment.
 */
package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import br.com.cyletra.appbarber.Utils;

public class MyButton extends AppCompatButton {
    public MyButton(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    public MyButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MyButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Skipped in a layout editor preview, where the platform font stays.
        if (!isInEditMode()) {
            // Values 0 to 3 are normal, bold, italic and bold-italic. Bold (1) and bold-italic (3)
            // load the bold asset; every other value loads the regular asset. Example: italic (2)
            // gives the regular font.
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
