package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.cyletra.appbarber.Utils;

/**
 * Text view in the app font: bold and bold italic get the bold file, every other style the
 * regular one.
 */
public class MyTextView extends AppCompatTextView {
    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MyTextView(Context context) {
        super(context);

        init();
    }

    private void init() {
        if (!isInEditMode()) {
            boolean bold = getTypeface() != null && getTypeface().isBold();
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), bold ? Utils.FONT_APP_PATH_BOLD : Utils.FONT_APP_PATH_REGULAR));
        }
    }
}
