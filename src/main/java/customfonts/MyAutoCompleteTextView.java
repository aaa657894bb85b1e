/*
 * Autocomplete text field that loads an app font asset chosen from the style of its starting
 * typeface and applies the shared edit-text background drawable. Unlike CustomAutoCompleteTextView
 * it has no back-key handling, and it maps styles to assets differently, as traced in init.
 */
package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import br.com.cyletra.appbarber.Utils;

import com.startapp.appbarber.R;

public class MyAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public MyAutoCompleteTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MyAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // Style 0 (normal) and style 1 (bold) both load the bold asset. Style 2 (italic),
            // style 3 (bold-italic) and any other value load the regular asset. Example: a field
            // with no textStyle shows the bold font.
            int style = getTypeface().getStyle();
            if (style == 0) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_BOLD));
            } else if (style == 1) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_BOLD));
            } else if (style == 2) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR));
            } else if (style != 3) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR));
            } else {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR));
            }
            // No branch returns early, so every style reaches this line. It replaces any
            // background set in the layout.
            setBackground(getResources().getDrawable(R.drawable.edittext_test));
        }
    }
}
