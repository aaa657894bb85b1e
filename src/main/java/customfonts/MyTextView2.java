/*
 * Text view that replaces its typeface during construction with an asset font: the bold file from
 * Utils for bold styles and the regular file for all others. Each constructor runs init after
 * super, so the style it reads comes from the attributes and theme already applied.
 */
package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.cyletra.appbarber.Utils;

public class MyTextView2 extends AppCompatTextView {
    public MyTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public MyTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MyTextView2(Context context) {
        super(context);

        init();
    }

    private void init() {
        // Skipped in the layout editor preview, so asset loading happens only in a running app.
        if (!isInEditMode()) {
            // Example: textStyle bold|italic gives style BOLD_ITALIC, which loads the bold file.
            // Italic alone falls back to the regular file and loses the slant.
            switch (getTypeface().getStyle()) {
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
