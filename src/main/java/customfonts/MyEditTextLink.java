/*
 * AppCompat edit text that loads the app's regular or bold font asset by the style of its starting
 * typeface, then sets the app's light primary text color. Each constructor calls init last, so
 * both changes override the matching XML attributes.
 */
package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import br.com.cyletra.appbarber.Utils;

import com.startapp.appbarber.R;

public class MyEditTextLink extends AppCompatEditText {
    public MyEditTextLink(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    public MyEditTextLink(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MyEditTextLink(Context context) {
        super(context);
        init();
    }

    private void init() {
        // In a layout editor preview neither the font nor the color is changed.
        if (!isInEditMode()) {
            // Bold (1) and bold-italic (3) load the bold asset. Normal (0), italic (2) and other
            // values load the regular asset. No branch returns early, so the color below is
            // applied after every branch.
            int style = getTypeface().getStyle();
            if (style == 0) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR));
            } else if (style == 1) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_BOLD));
            } else if (style == 2) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR));
            } else if (style != 3) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR));
            } else {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_BOLD));
            }
            // Replaces any textColor from the layout. Example: bold text ends up with the bold
            // asset in the light primary color.
            setTextColor(getResources().getColor(R.color.primary_color_light));
        }
    }
}
