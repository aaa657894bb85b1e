/*
 * Text view that, when built, loads a replacement typeface from app assets using the dashboard
 * font paths in Utils. It picks the bold file for bold styles and the regular file for the rest.
 * Constructors call init only after super, so the style it reads already reflects XML attributes.
 */
package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.cyletra.appbarber.Utils;

public class MyTextView3 extends AppCompatTextView {
    public MyTextView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public MyTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MyTextView3(Context context) {
        super(context);

        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // Each branch calls Typeface.createFromAsset, so every instance loads its own Typeface
            // object. ITALIC, NORMAL and unknown styles all resolve to the regular file.
            switch (getTypeface().getStyle()) {
                case Typeface.BOLD:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_DASHBOARD_PATH_BOLD));
                    break;
                case Typeface.BOLD_ITALIC:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_DASHBOARD_PATH_BOLD));
                    break;
                case Typeface.ITALIC:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_DASHBOARD_PATH_REGULAR));
                    break;
                case Typeface.NORMAL:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_DASHBOARD_PATH_REGULAR));
                    break;
                default:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_DASHBOARD_PATH_REGULAR));
                    break;
            }
        }
    }
}
