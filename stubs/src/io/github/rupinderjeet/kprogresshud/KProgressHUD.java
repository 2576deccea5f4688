// Stand-in for io.github.rupinderjeet:kprogresshud (KProgressHUD), which is not served here.
// Not the real library: own code with only the members this project calls. It shows a real
// dialog holding a spinning indicator over a dimmed window.
package io.github.rupinderjeet.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Only a spinner is drawn: there are no labels, custom views or grace time, unlike the library's
 * HUD.
 */
public class KProgressHUD {

    /**
     * The library's enum also has determinate pie, annular and bar styles.
     */
    public enum Style { SPIN_INDETERMINATE }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private boolean cancellable = false;
    private int animateSpeed = 1;
    private float dimAmount = 0f;
    private Dialog dialog;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * The style is stored but never read, so show always draws the spinner.
     */
    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        this.cancellable = isCancellable;
        if (dialog != null) dialog.setCancelable(isCancellable);
        return this;
    }

    /** 1 is the normal speed; 2 spins twice as fast. */
    public KProgressHUD setAnimationSpeed(int scale) {
        this.animateSpeed = Math.max(1, scale);
        return this;
    }

    /** Dim amount of the window behind the HUD, 0 (none) to 1 (black). */
    public KProgressHUD setDimAmount(float dimAmount) {
        if (dimAmount >= 0 && dimAmount <= 1) this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        if (dialog != null && dialog.isShowing()) return this;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancellable);
        float density = context.getResources().getDisplayMetrics().density;
        int box = (int) (100 * density);
        FrameLayout frame = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#B0000000"));
        background.setCornerRadius(10 * density);
        frame.setBackground(background);
        SpinView spin = new SpinView(context, animateSpeed);
        int size = (int) (48 * density);
        frame.addView(spin, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        dialog.setContentView(frame, new FrameLayout.LayoutParams(box, box));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = dimAmount;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** Twelve spokes, the brightest one stepping round every 83 ms divided by the speed. */
    private static class SpinView extends View {
        private static final int SPOKES = 12;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final long frameTime;
        private int step = 0;
        private boolean running = false;

        private final Runnable advance = new Runnable() {
            @Override
            public void run() {
                step = (step + 1) % SPOKES;
                invalidate();
                if (running) postDelayed(this, frameTime);
            }
        };

        SpinView(Context context, int speed) {
            super(context);
            frameTime = 83 / speed;
            paint.setColor(Color.WHITE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            running = true;
            postDelayed(advance, frameTime);
        }

        @Override
        protected void onDetachedFromWindow() {
            running = false;
            removeCallbacks(advance);
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            float outer = Math.min(cx, cy), inner = outer * 0.5f;
            paint.setStrokeWidth(outer / 6f);
            for (int i = 0; i < SPOKES; i++) {
                int age = (step - i + SPOKES) % SPOKES;
                paint.setAlpha(255 - age * 255 / SPOKES);
                double a = 2 * Math.PI * i / SPOKES;
                canvas.drawLine(cx + (float) (inner * Math.sin(a)), cy - (float) (inner * Math.cos(a)),
                        cx + (float) (outer * Math.sin(a)), cy - (float) (outer * Math.cos(a)), paint);
            }
        }
    }
}
