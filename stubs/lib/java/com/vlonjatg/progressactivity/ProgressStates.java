/* Stand-in for the ProgressActivity library (com.vlonjatg.progressactivity), not served by Maven Central: shared state switching for its layouts. */
package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches a layout between its own children (content) and one added state view (loading, empty
 * or error). Leaving the content state hides the children and remembers their visibility; coming
 * back restores it.
 */
final class ProgressStates {

    static final int CONTENT = 0;
    static final int LOADING = 1;
    static final int EMPTY = 2;
    static final int ERROR = 3;

    private final ViewGroup host;
    private int state = CONTENT;
    private View stateView;
    /**
     * Returning to content gives each child the visibility it had when hidden, so a child that was
     * gone stays gone; the library instead sets its content views visible again.
     */
    private final List<View> hiddenChildren = new ArrayList<>();
    private final List<Integer> hiddenVisibility = new ArrayList<>();

    ProgressStates(ViewGroup host) {
        this.host = host;
    }

    int getState() {
        return state;
    }

    void showContent() {
        removeStateView();
        for (int i = 0; i < hiddenChildren.size(); i++) {
            hiddenChildren.get(i).setVisibility(hiddenVisibility.get(i));
        }
        hiddenChildren.clear();
        hiddenVisibility.clear();
        state = CONTENT;
    }

    void showLoading() {
        LinearLayout column = column();
        ProgressBar bar = new ProgressBar(host.getContext());
        bar.setIndeterminate(true);
        column.addView(bar, new LinearLayout.LayoutParams(dp(48), dp(48)));
        show(LOADING, column);
    }

    void showEmpty(Drawable icon, String title, String description) {
        show(EMPTY, message(icon, title, description, null, null));
    }

    void showError(Drawable icon, String title, String description, String buttonText, View.OnClickListener onClick) {
        show(ERROR, message(icon, title, description, buttonText, onClick));
    }

    /**
     * Each call builds a new state view in code and removes the old one; the library inflates its
     * state views from its own layouts and styles them from the layout's attributes, which are not
     * read here.
     */
    private void show(int newState, View view) {
        removeStateView();
        if (state == CONTENT) {
            for (int i = 0; i < host.getChildCount(); i++) {
                View child = host.getChildAt(i);
                hiddenChildren.add(child);
                hiddenVisibility.add(child.getVisibility());
                child.setVisibility(View.GONE);
            }
        }
        stateView = view;
        host.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        state = newState;
    }

    private void removeStateView() {
        if (stateView != null) {
            host.removeView(stateView);
            stateView = null;
        }
    }

    private View message(Drawable icon, String title, String description, String buttonText, View.OnClickListener onClick) {
        Context context = host.getContext();
        LinearLayout column = column();
        if (icon != null) {
            ImageView image = new ImageView(context);
            image.setImageDrawable(icon);
            column.addView(image, new LinearLayout.LayoutParams(dp(96), dp(96)));
        }
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(title, 18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            column.addView(titleView);
        }
        if (!TextUtils.isEmpty(description)) {
            column.addView(text(description, 14));
        }
        if (buttonText != null) {
            Button button = new Button(context);
            button.setText(buttonText);
            button.setOnClickListener(onClick);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(16);
            column.addView(button, lp);
        }
        return column;
    }

    private LinearLayout column() {
        LinearLayout column = new LinearLayout(host.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        column.setPadding(dp(24), dp(24), dp(24), dp(24));
        return column;
    }

    private TextView text(String value, int sizeSp) {
        TextView view = new TextView(host.getContext());
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(0, dp(8), 0, 0);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * host.getResources().getDisplayMetrics().density);
    }
}
