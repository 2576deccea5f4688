// Stand-in for com.glide.slider.library (GlideSlider), which is not served here.
// Not the real library: own code with only the members this project calls.
package com.glide.slider.library.SliderTypes;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/** A page showing its whole image fitted inside the page (used by the full-screen sliders). */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout page = new FrameLayout(mContext);
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(image, new FrameLayout.LayoutParams(-1, -1));
        ProgressBar progress = new ProgressBar(mContext);
        page.addView(progress, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        bindEventAndShow(page, image, progress);
        return page;
    }
}
