/*
 * Text view whose init runs at the end of every constructor, reads the style set by the inherited
 * constructor and replaces the typeface with a dashboard font loaded from assets. Bold and
 * bold-italic map to the bold path in Utils, and every other style maps to the regular path.
 */
package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.cyletra.appbarber.Utils;

public class MyTextViewDashboard extends AppCompatTextView {
    public MyTextViewDashboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public MyTextViewDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MyTextViewDashboard(Context context) {
        super(context);

        init();
    }

    private void init() {
        // Runs only outside the layout editor; the preview keeps the inherited typeface.
        if (!isInEditMode()) {
            // Example: a plain view reports NORMAL and gets the regular file, while
            // android:textStyle="bold" reports BOLD and gets the bold one.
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
