/*
 * Stand-in for SpinKit's FadingCircle (com.github.ybq:Android-SpinKit), which no package registry
 * reachable here serves. Written from the app's callers: new FadingCircle(), setBounds (inherited),
 * setColor(int), start() and stop(), used as a ProgressBar's indeterminate drawable.
 */
package com.github.ybq.android.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A ring of 12 dots whose alpha fades round the ring. While started, a ValueAnimator turns the
 * brightest dot once round every 1.2 s.
 */
public class FadingCircle extends Drawable implements Animatable {

    private static final int DOTS = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, DOTS);
    private int color = 0xFFFFFFFF;
    private int alpha = 255;
    private float phase;

    public FadingCircle() {
        paint.setStyle(Paint.Style.FILL);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width(), b.height()) / 2f;
        if (radius <= 0) {
            return;
        }
        float dotRadius = radius / 8f;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        int baseAlpha = (color >>> 24) * alpha / 255;
        for (int i = 0; i < DOTS; i++) {
            // The dot at the phase is brightest; each dot behind it is one twelfth dimmer.
            float behind = ((phase - i) % DOTS + DOTS) % DOTS;
            float fade = 1f - behind / DOTS;
            paint.setColor(color);
            paint.setAlpha((int) (baseAlpha * fade));
            double angle = 2 * Math.PI * i / DOTS;
            canvas.drawCircle(cx + (float) Math.sin(angle) * (radius - dotRadius),
                    cy - (float) Math.cos(angle) * (radius - dotRadius), dotRadius, paint);
        }
    }

    @Override
    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
