/*
 * Autocomplete text field that keeps its default font but takes the app's primary text color and
 * the shared edit-text background drawable, which every constructor applies once construction is
 * done.
 */
package customfonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.startapp.appbarber.R;

public class MiniAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public MiniAutoCompleteTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    public MiniAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MiniAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // In a layout editor preview the color and background from XML are left alone. At run time
        // these two calls replace any textColor or background set in the layout.
        if (!isInEditMode()) {
            setTextColor(getResources().getColor(R.color.primary_color));
            setBackground(getResources().getDrawable(R.drawable.edittext_test));
        }
    }
}
