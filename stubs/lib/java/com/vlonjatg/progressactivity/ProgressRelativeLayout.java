/* Stand-in for the ProgressActivity library (com.vlonjatg.progressactivity), not served by Maven Central: only the members the app calls. */
package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/** A RelativeLayout whose children are the content, replaceable by a loading, empty or error view. */
public class ProgressRelativeLayout extends RelativeLayout {

    private final ProgressStates states = new ProgressStates(this);

    public ProgressRelativeLayout(Context context) {
        super(context);
    }

    public ProgressRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showContent() {
        states.showContent();
    }

    public void showLoading() {
        states.showLoading();
    }

    public void showEmpty(Drawable icon, String title, String description) {
        states.showEmpty(icon, title, description);
    }

    public void showError(Drawable icon, String title, String description, String buttonText, View.OnClickListener onClick) {
        states.showError(icon, title, description, buttonText, onClick);
    }

    public boolean isContent() {
        return states.getState() == ProgressStates.CONTENT;
    }

    public boolean isLoading() {
        return states.getState() == ProgressStates.LOADING;
    }

    public boolean isEmpty() {
        return states.getState() == ProgressStates.EMPTY;
    }
}
