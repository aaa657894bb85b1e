/*
 * AlertDialog base with a see-through window background whose positive, negative and neutral
 * buttons use the app's regular font asset. The window background is set during construction, and
 * the button fonts are set once onCreate has built the dialog's views.
 */
package customfonts;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import br.com.cyletra.appbarber.Utils;

public class MyAlertDialog extends AlertDialog {
    /**
     * A field initializer runs after the superclass constructor returns, so getContext already
     * holds the context passed in.
     */
    Typeface tf = Typeface.createFromAsset(getContext().getAssets(), Utils.FONT_APP_PATH_REGULAR);

    protected MyAlertDialog(Context context) {
        super(context);
        init();
    }

    protected MyAlertDialog(Context context, int i) {
        super(context, i);
        init();
    }

    protected MyAlertDialog(Context context, boolean z, DialogInterface.OnCancelListener onCancelListener) {
        super(context, z, onCancelListener);
        init();
    }

    private void init() {
        // Color 0 is fully transparent. The next call then replaces this drawable with the
        // platform's transparent color resource.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Buttons -1, -2 and -3 are positive, negative and neutral. They are looked up only after
        // super.onCreate has installed the dialog's content.
        getButton(-1).setTypeface(this.tf);
        getButton(-2).setTypeface(this.tf);
        getButton(-3).setTypeface(this.tf);
    }
}
