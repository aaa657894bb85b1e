/*
 * Feeds a ViewPager from a fixed list of views. instantiateItem attaches the view at a position
 * and returns that same view as the page key, destroyItem detaches it, and isViewFromObject
 * matches the two by identity.
 */
package br.com.cyletra.appbarber.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * A pager over views that are already inflated, one page each.
 */
public class MyPagerAdapter extends PagerAdapter {

    private final ArrayList<View> views;

    public MyPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // addView fails if the view already has a parent, so a page's view must be removed by
        // destroyItem before it is created again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
