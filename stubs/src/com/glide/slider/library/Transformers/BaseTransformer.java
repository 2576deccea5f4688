// Stand-in for com.glide.slider.library (GlideSlider), which is not served here.
// Not the real library: own code with only the members this project calls.
package com.glide.slider.library.Transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A page transformer: before each subclass transform the page is reset to its resting place
 * (no rotation, scale 1, shown only while on screen), then onTransform moves it.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    /** position: -1 is one page to the left, 0 the page in view, 1 one page to the right. */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        view.setTranslationX(0);
        view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        onTransform(view, position);
    }
}
