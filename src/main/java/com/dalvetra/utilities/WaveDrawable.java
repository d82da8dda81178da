/*
 * Draws WAVES filled circles centred in the bounds, each offset by a third of a cycle. One looping
 * progress value from 0 to 1 drives them. startAnimation's animator writes progress and
 * invalidates on every frame. draw maps progress through waveInterpolator to a per-wave fraction
 * that sets both radius and fade. Until startAnimation is called, progress stays 0 and the circles
 * are drawn still at their fixed offsets.
 */
package com.dalvetra.utilities;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Ripple background: circles of the given colour grow from the centre of the bounds up to the
 * given radius (in pixels) and fade out as they grow, one after another, for as long as the
 * animation runs.
 */
public class WaveDrawable extends Drawable {

    private static final int WAVES = 3;
    private static final long DURATION_MS = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int radius;
    private int alpha = 255;
    private float progress;
    private Interpolator waveInterpolator = new LinearInterpolator();
    private ValueAnimator animator;

    public WaveDrawable(int color, int radius) {
        this.color = color;
        this.radius = radius;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setWaveInterpolator(Interpolator interpolator) {
        this.waveInterpolator = interpolator;
    }

    public void startAnimation() {
        // Cancels any previous animator first, so two animators never write progress at once when
        // the animation is restarted.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // The animator stays linear; any easing of growth comes from waveInterpolator, applied per
        // wave in draw.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // Combines the colour's own alpha with setAlpha: colour alpha 200 and setAlpha 128 give
        // 200 * 128 / 255 = 100.
        int baseAlpha = Color.alpha(color) * alpha / 255;
        for (int i = 0; i < WAVES; i++) {
            // Each wave is shifted by i / WAVES and wrapped with % 1: progress 0.8 gives phases
            // 0.8, 0.133 and 0.467 for i = 0, 1, 2.
            float fraction = waveInterpolator.getInterpolation((progress + (float) i / WAVES) % 1f);
            // setColor also resets the paint's alpha to the colour's own, so the per-wave alpha
            // must be set after it.
            paint.setColor(color);
            // Opacity falls as the circle grows: fraction 0.5 draws at half of baseAlpha, and
            // fraction near 1 is almost invisible.
            paint.setAlpha((int) (baseAlpha * (1f - fraction)));
            canvas.drawCircle(cx, cy, radius * fraction, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored rather than put on the paint, because draw overwrites the paint's alpha for every
        // wave.
        this.alpha = alpha;
        invalidateSelf();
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
