// Stand-in for com.glide.slider.library (GlideSlider), which is not served here.
// Not the real library: own code with only the members this project calls. A working image
// slider on an androidx ViewPager: pages from BaseSliderViews, dots, auto cycle, transformers.
package com.glide.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.glide.slider.library.Indicators.PagerIndicator;
import com.glide.slider.library.SliderTypes.BaseSliderView;
import com.glide.slider.library.Transformers.BaseTransformer;
import com.glide.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends RelativeLayout {

    public enum Transformer { Default }

    private static final long CYCLE_DELAY_MS = 4000;

    private final ViewPagerEx viewPager;
    private final SliderAdapter adapter = new SliderAdapter();
    private final PagerIndicator defaultIndicator;
    private PagerIndicator indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cycling = false;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getCount();
            if (count > 1) viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            if (cycling) handler.postDelayed(this, CYCLE_DELAY_MS);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewPager = new ViewPagerEx(context);
        viewPager.setId(View.generateViewId());
        // The pager gets the page adapter directly, so a swipe stops at the first and last page.
        // The library instead wraps its adapter in an InfinitePagerAdapter, so that swiping goes
        // round past either end.
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        defaultIndicator = new PagerIndicator(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        defaultIndicator.setGravity(Gravity.CENTER);
        addView(defaultIndicator, params);
        setCustomIndicator(defaultIndicator);
        startAutoCycle();
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        adapter.sliders.add(slider);
        adapter.notifyDataSetChanged();
    }

    public void setPresetTransformer(Transformer transformer) {
        // Default: pages slide side by side, nothing more.
        setPagerTransformer(false, new BaseTransformer() {
            @Override
            protected void onTransform(View view, float position) {
            }
        });
    }

    public void setPagerTransformer(boolean reverseDrawingOrder, BaseTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    /** Shows this indicator for the pages instead of the built-in one. */
    public void setCustomIndicator(PagerIndicator indicator) {
        if (this.indicator != null && this.indicator != indicator) this.indicator.setViewPager(null);
        if (indicator != defaultIndicator) defaultIndicator.setVisibility(GONE);
        this.indicator = indicator;
        indicator.setViewPager(viewPager);
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentPosition(int position) {
        if (position < 0 || position >= adapter.getCount()) return;
        viewPager.setCurrentItem(position, false);
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    private void startAutoCycle() {
        cycling = true;
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, CYCLE_DELAY_MS);
    }

    public void stopAutoCycle() {
        cycling = false;
        handler.removeCallbacks(cycle);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoCycle();
        super.onDetachedFromWindow();
    }

    private static class SliderAdapter extends PagerAdapter {
        final List<BaseSliderView> sliders = new ArrayList<>();

        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = sliders.get(position).getView();
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
