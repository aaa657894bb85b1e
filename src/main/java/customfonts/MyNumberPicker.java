/*
 * NumberPicker that gives the app's regular font asset to each EditText child it receives. It does
 * this by hooking the three addView overloads instead of using its constructors, so a child is
 * styled at the moment it is attached, whether the picker adds it itself or other code adds it
 * later.
 */
package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import br.com.cyletra.appbarber.Utils;

public class MyNumberPicker extends NumberPicker {
    @Override
    public void addView(View view) {
        // The child is attached first and styled after, so the superclass sees the view exactly as
        // it was passed in.
        super.addView(view);
        init(view);
    }

    @Override
    public void addView(View view, int i, ViewGroup.LayoutParams layoutParams) {
        super.addView(view, i, layoutParams);
        init(view);
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams layoutParams) {
        super.addView(view, layoutParams);
        init(view);
    }

    public MyNumberPicker(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public MyNumberPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyNumberPicker(Context context) {
        super(context);
    }

    /**
     * Only EditText children get the typeface. Any other child is ignored, though the asset is
     * still loaded on each call.
     */
    private void init(View view) {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR);
        if (view instanceof EditText) {
            ((EditText) view).setTypeface(typeface);
        }
    }
}
