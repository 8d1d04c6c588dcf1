/*
 * Draws three accent-coloured bars, each as wide as the gaps between them, with heights that
 * follow sine waves driven by one repeating animator. animateBars builds the animator on first use
 * and starts it if needed. Each frame stores the animated fraction in phase and invalidates, so
 * onDraw recomputes the heights. cancel leaves phase at its last value, and isAnimating reports
 * whether the animator is started.
 */
package musicapp.tubemusic.com.musicapp.Widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import musicapp.tubemusic.com.musicapp.R;

/**
 * Three bars that rise and fall while a track plays. stopBars freezes them where they are.
 */
public class EqualizerView extends View {
    private static final int BAR_COUNT = 3;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator = null;
    private float phase = 0f;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void animateBars() {
        // The animator and its listener are created once and reused, so repeated calls never stack
        // extra listeners.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1200);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopBars() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public boolean isAnimating() {
        return animator != null && animator.isStarted();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Three bars and two gaps of equal width make five slots. With 150 px of content, each bar
        // is 30 px wide and the bars start at offsets 0, 60 and 120.
        float barWidth = width / (BAR_COUNT * 2 - 1);
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Over one cycle of phase, bar i passes through i+1 humps of the rectified sine,
            // shifted by i/3 of a hump, so the bars move out of step. At phase 1 every argument
            // has advanced by a whole multiple of pi, so the restart at 0 shows no jump.
            double wave = Math.abs(Math.sin(Math.PI * (phase * (i + 1) + i / (double) BAR_COUNT)));
            // Heights run from 20% of the content height when wave is 0 to the full height when
            // wave is 1.
            float barHeight = height * (0.2f + 0.8f * (float) wave);
            float left = getPaddingLeft() + i * 2 * barWidth;
            canvas.drawRect(left, bottom - barHeight, left + barWidth, bottom, paint);
        }
    }
}
