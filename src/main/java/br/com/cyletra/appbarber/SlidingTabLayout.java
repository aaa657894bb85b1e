/*
 * Keeps a row of page tabs in step with a ViewPager. setViewPager hooks mPageListener onto the
 * pager and fills mTabStrip with one TextView per page. During pager scrolling, the listener
 * passes position and offset to the strip, which repaints the indicator, and it also scrolls this
 * view. Selection changes mark the matching tab as selected. The strip's child index is used as
 * the page index throughout, so tabs must stay in page order.
 */
package br.com.cyletra.appbarber;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrollable row of tabs, one TextView per page title of the bound ViewPager. Tapping a tab selects
 * its page, and an indicator under the tabs follows the pager while it scrolls. The options must be
 * set before setViewPager, which builds the tabs.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The scroll view's only child; its children are the tabs, and the listener and onDraw look
     * them up by page index.
     */
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private boolean mDistributeEvenly;
    /**
     * Used for tabs built by later setViewPager calls; setTextSize also updates tabs that already
     * exist.
     */
    private int mTextSize = 12;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page and positionOffset runs from 0 toward 1 on the way to
            // position + 1.
            mTabStrip.setPosition(position, positionOffset);

            View tab = mTabStrip.getChildAt(position);
            // Example: tab left 300, width 100, offset 0.5, view width 400 gives a scroll x of 300
            // + 50 - 150 = 200.
            if (tab != null) {
                // Keeps the tab under the indicator centred, as far as the scroll range allows.
                scrollTo(tab.getLeft() + Math.round(positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Also called from setViewPager, so the first page is marked before any swipe.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, so evenly distributed tabs fill the
        // whole row.
        setFillViewport(true);

        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Tab i uses colors[i % colors.length]; between two pages the colour is blended.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // A null or empty array makes onDraw paint no indicator.
        mTabStrip.mColors = colors;
        mTabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        // Only tabs built by the next setViewPager call pick this up.
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Size in sp.
     */
    public void setTextSize(int size) {
        mTextSize = size;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((TextView) mTabStrip.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Rebuilds the tabs from the pager's current adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Detaches from the old pager so its scrolling no longer moves this strip.
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mTabStrip.removeAllViews();
        mViewPager = viewPager;

        // With no pager or adapter, the row stays empty and no listener is attached.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(mPageListener);

        PagerAdapter adapter = viewPager.getAdapter();
        TypedValue background = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        // 16 dp in pixels; at density 2.0 this is 32.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            tab.setTextColor(getResources().getColor(R.color.primary_color_dark));
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            tab.setBackgroundResource(background.resourceId);

            final int position = i;
            // mViewPager is read at click time, so this targets whichever pager is bound then.
            tab.setOnClickListener(v -> mViewPager.setCurrentItem(position));

            // A zero width with weight 1 splits the strip equally; otherwise each tab is as wide
            // as its text.
            mTabStrip.addView(tab, mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        // No scroll callback arrives until the pager moves, so the indicator and the selection are
        // synced here.
        mTabStrip.setPosition(viewPager.getCurrentItem(), 0f);
        mPageListener.onPageSelected(viewPager.getCurrentItem());
    }

    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
        private final int mThickness;
        private int[] mColors;
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and without this the indicator is never
            // painted.
            setWillNotDraw(false);
            mThickness = Math.round(3 * getResources().getDisplayMetrics().density);

            TypedValue accent = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
            mColors = new int[]{accent.data};
        }

        void setPosition(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mPosition);
            // The position can point past the last tab, for example after the tabs were cleared.
            if (tab == null || mColors == null || mColors.length == 0) {
                return;
            }

            float left = tab.getLeft();
            float right = tab.getRight();
            // Colours repeat by modulo: with two colours, page 3 uses index 1.
            int color = mColors[mPosition % mColors.length];

            View next = getChildAt(mPosition + 1);
            if (mOffset > 0f && next != null) {
                // Example: current tab 0–100, next tab 100–250, offset 0.4 gives an indicator from
                // 40 to 160.
                left += mOffset * (next.getLeft() - left);
                right += mOffset * (next.getRight() - right);
                color = (Integer) mEvaluator.evaluate(mOffset, color, mColors[(mPosition + 1) % mColors.length]);
            }

            mPaint.setColor(color);
            // The bar fills the bottom mThickness pixels of the strip.
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
