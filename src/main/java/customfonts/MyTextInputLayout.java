/*
 * Custom TextInputLayout that swaps its typeface during construction for one loaded from app
 * assets, choosing the bold or regular file named by Utils from the current style. Every
 * constructor calls init after super, so the choice sees whatever style the layout already holds.
 * Nothing is changed inside the layout editor preview.
 */
package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import br.com.cyletra.appbarber.Utils;

import com.google.android.material.textfield.TextInputLayout;

public class MyTextInputLayout extends TextInputLayout {
    public MyTextInputLayout(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public MyTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MyTextInputLayout(Context context) {
        super(context);

        init();
    }

    /**
     * A null typeface counts as NORMAL. BOLD and BOLD_ITALIC load the bold asset, while ITALIC,
     * NORMAL and any other style load the regular one, so the italic flag does not carry over.
     */
    private void init() {
        if (!isInEditMode()) {
            switch (getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle()) {
                case Typeface.BOLD:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_BOLD));
                    break;
                case Typeface.BOLD_ITALIC:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_BOLD));
                    break;
                case Typeface.ITALIC:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR));
                    break;
                case Typeface.NORMAL:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR));
                    break;
                default:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR));
                    break;
            }
        }
    }
}
