/*
 * Layer that handles pinch zoom and drag. Every touch goes first to the ScaleGestureDetector,
 * whose onScale updates the shared scale. onTouchEvent then adds one-finger drag deltas to dx and
 * dy, and applyToChildren clamps that offset and copies the scale and offset to each child. Only
 * the children are transformed, so the layout's own size and position never change. Until init
 * runs, touches get plain LinearLayout handling.
 */
package com.ps.prernasetu.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children (the slider image) can be pinch-zoomed between 1x and 4x and, while
 * zoomed, dragged with one finger. The offset is kept within the area the zoom adds, so the image
 * never leaves the layout. Touches are handled only after init(Activity).
 */
public class ZoomLinearLayout extends LinearLayout
        implements ScaleGestureDetector.OnScaleGestureListener {

    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;

    private ScaleGestureDetector scaleDetector;
    /**
     * Always stays between MIN_ZOOM and MAX_ZOOM, because onScale clamps every update.
     */
    private float scale = MIN_ZOOM;
    /**
     * Translation in pixels shared by all children, kept within the margins that applyToChildren
     * computes.
     */
    private float dx, dy;
    private float lastX, lastY;
    // Set when a finger goes down or up, so the next move does not jump to another pointer.
    private boolean resetLast;

    public ZoomLinearLayout(Context context) {
        super(context);
    }

    public ZoomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Activity activity) {
        scaleDetector = new ScaleGestureDetector(activity, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector == null) {
            return super.onTouchEvent(event);
        }
        // The detector sees each event first, so a pinch has already updated scale when the drag
        // logic checks it.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                resetLast = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                resetLast = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only when zoomed in, with one finger, and outside a pinch, so
                // moving two fingers scales the image without also sliding it.
                if (!resetLast && scale > MIN_ZOOM && event.getPointerCount() == 1
                        && !scaleDetector.isInProgress()) {
                    dx += event.getX() - lastX;
                    dy += event.getY() - lastY;
                }
                // The last point is updated on every move, ignored ones included, so a later drag
                // starts from where the finger is now.
                lastX = event.getX();
                lastY = event.getY();
                resetLast = false;
                break;
        }
        // While zoomed the drag is ours, not the pager's swipe.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > MIN_ZOOM);
        }
        applyToChildren();
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor multiplies the current scale, so a pinch that reports 1.5 at 3x gives 4.5,
        // which is clamped to 4.
        scale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale * detector.getScaleFactor()));
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private void applyToChildren() {
        // Scaling around the centre makes a child overhang each side by (scale - 1) times half its
        // size. At 2x in a 400 px wide layout, dx is therefore held between -200 and 200.
        float maxDx = (scale - 1) * getWidth() / 2;
        float maxDy = (scale - 1) * getHeight() / 2;
        dx = Math.max(-maxDx, Math.min(maxDx, dx));
        dy = Math.max(-maxDy, Math.min(maxDy, dy));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(dx);
            child.setTranslationY(dy);
        }
    }
}
