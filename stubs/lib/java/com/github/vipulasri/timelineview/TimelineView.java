/* Stand-in for the Timeline-View library (com.github.vipulasri.timelineview), not served by Maven Central: only the members the app calls. */
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One row's piece of a vertical timeline: a marker circle with a line above it (start line) and
 * below it (end line). The first row has no start line, the last no end line.
 */
public class TimelineView extends View {

    public static final int NORMAL = 0;
    public static final int BEGIN = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markerSize;
    private boolean startLine = true;
    private boolean endLine = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        markerSize = 20 * density;
        markerPaint.setColor(Color.parseColor("#3F51B5"));
        linePaint.setColor(Color.parseColor("#9E9E9E"));
        linePaint.setStrokeWidth(2 * density);
    }

    /** The view type of row {@code position} of {@code total}: BEGIN, END, NORMAL or ONLYONE. */
    public static int getTimeLineViewType(int position, int total) {
        if (total == 1) return ONLYONE;
        if (position == 0) return BEGIN;
        if (position == total - 1) return END;
        return NORMAL;
    }

    /** Shows or hides the start and end lines for a row of the given view type. */
    public void initLine(int viewType) {
        startLine = viewType == NORMAL || viewType == END;
        endLine = viewType == NORMAL || viewType == BEGIN;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Math.ceil(markerSize) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(size, widthMeasureSpec),
                resolveSize((int) Math.ceil(markerSize) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(markerSize, Math.min(getWidth(), getHeight())) / 2f;
        if (startLine) canvas.drawLine(cx, 0, cx, cy - radius, linePaint);
        if (endLine) canvas.drawLine(cx, cy + radius, cx, getHeight(), linePaint);
        canvas.drawCircle(cx, cy, radius, markerPaint);
    }
}
