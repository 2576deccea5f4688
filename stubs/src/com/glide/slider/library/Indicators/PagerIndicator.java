// Stand-in for com.glide.slider.library (GlideSlider), which is not served here.
// Not the real library: own code with only the members this project calls.
package com.glide.slider.library.Indicators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.Tricks.ViewPagerEx;

/** A row of dots, one per slider page; the dot of the page in view has the selected colour. */
public class PagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPagerEx pager;
    private int selectedColor = Color.rgb(255, 255, 255);
    private int unselectedColor = Color.argb(51, 255, 255, 255);
    private int current = 0;

    private final android.database.DataSetObserver observer = new android.database.DataSetObserver() {
        @Override
        public void onChanged() {
            redraw();
        }
    };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setDefaultIndicatorColor(int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        redraw();
    }

    /** Binds the dots to a pager (one dot per page, following page changes); null unbinds. */
    public void setViewPager(ViewPagerEx pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
            if (this.pager.getAdapter() != null) this.pager.getAdapter().unregisterDataSetObserver(observer);
        }
        this.pager = pager;
        if (pager == null) {
            removeAllViews();
            return;
        }
        pager.addOnPageChangeListener(this);
        if (pager.getAdapter() != null) pager.getAdapter().registerDataSetObserver(observer);
        current = pager.getCurrentItem();
        redraw();
    }

    private void redraw() {
        removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == current ? selectedColor : unselectedColor);
            dot.setBackground(circle);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(dot, params);
        }
        // One page needs no dots.
        setVisibility(count > 1 ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        redraw();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
