// Stand-in for com.glide.slider.library (GlideSlider), which is not served here.
// Not the real library: own code with only the members this project calls.
package com.glide.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/** One page of a slider: an image loaded with Glide from a URL; a tap calls the click listener. */
public abstract class BaseSliderView {

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context mContext;
    private String url;
    private RequestOptions requestOptions = new RequestOptions();
    private boolean progressBarVisible = false;
    private OnSliderClickListener clickListener;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setRequestOption(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
        return this;
    }

    public BaseSliderView setProgressBarVisible(boolean visible) {
        this.progressBarVisible = visible;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /** Extra data the caller keeps with this page. */
    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** The page's view, made anew for each time the pager shows it. */
    public abstract View getView();

    /** Makes the page tappable and starts the image load; the progress view hides when it ends. */
    protected void bindEventAndShow(View page, ImageView target, @Nullable View progressBar) {
        page.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onSliderClick(BaseSliderView.this);
        });
        if (progressBar != null) progressBar.setVisibility(progressBarVisible ? View.VISIBLE : View.GONE);
        Glide.with(mContext)
                .load(url)
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> t, boolean first) {
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t, DataSource source, boolean first) {
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(target);
    }
}
