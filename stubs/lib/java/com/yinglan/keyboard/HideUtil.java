/* Stand-in for the HideUtil keyboard library (com.yinglan.keyboard), not served by Maven Central: only the members the app calls. */
package com.yinglan.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Hides the soft keyboard. After init(), a touch that lands outside the focused EditText hides it
 * too: init() moves the content views into a FrameLayout that looks at each touch first (the
 * window callback is not used, since setSupportActionBar replaces it).
 */
public final class HideUtil {

    private HideUtil() {
    }

    /** Call after setContentView. */
    public static void init(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        if (content.getChildCount() == 1 && content.getChildAt(0) instanceof TouchWatcher) return;
        TouchWatcher watcher = new TouchWatcher(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            content.removeViewAt(0);
            watcher.addView(child, params);
        }
        content.addView(watcher, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getWindow().getCurrentFocus();
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && target != null) imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    private static final class TouchWatcher extends FrameLayout {
        private final Activity activity;

        TouchWatcher(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                View focus = activity.getWindow().getCurrentFocus();
                if (focus instanceof EditText) {
                    int[] location = new int[2];
                    focus.getLocationOnScreen(location);
                    Rect bounds = new Rect(location[0], location[1],
                            location[0] + focus.getWidth(), location[1] + focus.getHeight());
                    if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                        hideSoftKeyboard(activity);
                        focus.clearFocus();
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
