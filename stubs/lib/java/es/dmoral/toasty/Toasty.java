/* Stand-in for the Toasty library (es.dmoral.toasty), not served by Maven Central: only the members the app calls. */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/** Coloured toasts: red for errors, green for successes. The caller calls show(). */
public final class Toasty {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");

    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration, ERROR_COLOR, "\u2716 ");
    }

    public static Toast error(Context context, int messageRes, int duration) {
        return error(context, context.getString(messageRes), duration);
    }

    public static Toast success(Context context, CharSequence message) {
        return success(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration, SUCCESS_COLOR, "\u2714 ");
    }

    /** Toast only knows SHORT and LONG; any other value (the app passes 2000 and 3000 ms) maps to the nearer one. */
    private static int toastDuration(int duration) {
        if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) return duration;
        // A plain Android Toast shows any duration other than LENGTH_LONG as short, so 3000 would
        // be short there. This stub instead picks the nearer of the two lengths: 3000 is above
        // 2750 and gives LENGTH_LONG, while 2000 gives LENGTH_SHORT.
        return duration > 2750 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    @SuppressWarnings("deprecation")
    private static Toast make(Context context, CharSequence message, int duration, int color, String icon) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = app.getResources().getDisplayMetrics().density;

        Toast toast = Toast.makeText(app, message, toastDuration(duration));

        TextView view = new TextView(app);
        view.setText(icon + (message == null ? "" : message));
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int h = (int) (24 * density), v = (int) (12 * density);
        view.setPadding(h, v, h, v);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);
        view.setBackground(background);
        toast.setView(view);
        return toast;
    }
}
