// Stand-in for play-services-maps (Google Maps draws through Google Play services, which these
// machines lack). Not the real library: own code with only the members this project calls.
// The map's view: a plain background in the map type's colour with a degree grid, the markers
// (their bitmap or a pin in their hue) and the open info window. Taps go to the GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Paints a flat colour for each map type with a degree grid instead of map tiles, then the
 * markers, circles and polygons are left out. Google's map view draws tiles and all of its shapes.
 */
final class MapSurface extends FrameLayout {

    private GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final FrameLayout infoFrame;
    private float downX, downY;

    MapSurface(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        infoFrame = new FrameLayout(context);
        infoFrame.setClickable(true);
        infoFrame.setOnClickListener(v -> map.tapInfoWindow());
        infoFrame.setVisibility(GONE);
        addView(infoFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void setMap(GoogleMap map) {
        this.map = map;
        invalidate();
    }

    /** contents in a white rounded box, as the map's default info window. */
    View bubble(View contents) {
        FrameLayout box = new FrameLayout(getContext());
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(6 * density());
        background.setStroke(1, Color.GRAY);
        box.setBackground(background);
        int pad = (int) (8 * density());
        box.setPadding(pad, pad, pad, pad);
        box.addView(contents);
        return box;
    }

    void showInfoWindow(View view) {
        infoFrame.removeAllViews();
        if (view == null) {
            infoFrame.setVisibility(GONE);
            return;
        }
        if (view.getParent() instanceof android.view.ViewGroup) ((android.view.ViewGroup) view.getParent()).removeView(view);
        infoFrame.addView(view);
        infoFrame.setVisibility(VISIBLE);
        requestLayout();
        invalidate();
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    private float pinWidth() {
        return 22 * density();
    }

    private float pinHeight() {
        return 34 * density();
    }

    private float iconHeight(Marker marker) {
        Bitmap bitmap = marker.getIcon().getBitmap();
        return bitmap != null ? bitmap.getHeight() : pinHeight();
    }

    private float iconWidth(Marker marker) {
        Bitmap bitmap = marker.getIcon().getBitmap();
        return bitmap != null ? bitmap.getWidth() : pinWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map == null ? null : map.infoWindowMarker();
        if (marker == null || infoFrame.getVisibility() != VISIBLE) return;
        PointF at = map.toScreen(marker.getPosition());
        int w = infoFrame.getMeasuredWidth(), h = infoFrame.getMeasuredHeight();
        int l = (int) (at.x - w / 2f), t = (int) (at.y - iconHeight(marker) - h);
        infoFrame.layout(l, t, l + w, t + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map == null) return;
        int background, grid;
        switch (map.getMapType()) {
            case GoogleMap.MAP_TYPE_SATELLITE: background = Color.rgb(47, 79, 47); grid = Color.rgb(70, 100, 70); break;
            case GoogleMap.MAP_TYPE_HYBRID: background = Color.rgb(59, 91, 59); grid = Color.rgb(230, 220, 150); break;
            case GoogleMap.MAP_TYPE_TERRAIN: background = Color.rgb(217, 203, 163); grid = Color.rgb(170, 150, 110); break;
            case GoogleMap.MAP_TYPE_NONE: background = Color.WHITE; grid = Color.WHITE; break;
            default: background = Color.rgb(232, 228, 216); grid = Color.rgb(200, 196, 186);
        }
        canvas.drawColor(background);
        drawGrid(canvas, grid);
        List<Marker> markers = map.markersForDrawing();
        for (Marker marker : markers) drawMarker(canvas, marker);
    }

    /** Lines every 10^k degrees, k chosen so that they lie some 100 dp apart or more. */
    private void drawGrid(Canvas canvas, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(color);
        LatLng topLeft = map.fromScreen(0, 0);
        LatLng bottomRight = map.fromScreen(getWidth(), getHeight());
        double spanDeg = Math.max(1e-6, bottomRight.longitude - topLeft.longitude);
        double step = Math.pow(10, Math.ceil(Math.log10(spanDeg * 100 * density() / Math.max(1, getWidth()))));
        for (double lng = Math.ceil(topLeft.longitude / step) * step; lng < bottomRight.longitude; lng += step) {
            float x = map.toScreen(new LatLng(topLeft.latitude, lng)).x;
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (double lat = Math.ceil(bottomRight.latitude / step) * step; lat < topLeft.latitude; lat += step) {
            float y = map.toScreen(new LatLng(lat, topLeft.longitude)).y;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        PointF at = map.toScreen(marker.getPosition());
        Bitmap bitmap = marker.getIcon().getBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, at.x - bitmap.getWidth() / 2f, at.y - bitmap.getHeight(), null);
            return;
        }
        float w = pinWidth(), h = pinHeight(), r = w / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.HSVToColor(new float[]{marker.getIcon().getHue(), 0.85f, 0.9f}));
        Path pin = new Path();
        pin.moveTo(at.x, at.y);
        pin.lineTo(at.x - r * 0.8f, at.y - h + r * 1.2f);
        pin.lineTo(at.x + r * 0.8f, at.y - h + r * 1.2f);
        pin.close();
        canvas.drawPath(pin, paint);
        canvas.drawCircle(at.x, at.y - h + r, r, paint);
        paint.setColor(Color.argb(160, 0, 0, 0));
        canvas.drawCircle(at.x, at.y - h + r, r / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, but only a press and release within the touch slop does
        // anything; unlike Google's map, dragging does not pan and pinching does not zoom.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    tap(event.getX(), event.getY());
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    /** The topmost marker whose image covers (x, y), else the map itself. */
    private void tap(float x, float y) {
        if (map == null) return;
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF at = map.toScreen(marker.getPosition());
            float w = iconWidth(marker), h = iconHeight(marker);
            if (x >= at.x - w / 2 && x <= at.x + w / 2 && y >= at.y - h && y <= at.y) {
                map.tapMarker(marker);
                return;
            }
        }
        map.tapMap(map.fromScreen(x, y));
    }
}
