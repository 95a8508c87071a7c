/*
 * Replacement for claucookie's miniequalizer EqualizerView (the served one lacks setAnimationDuration
 * and a release call): three bars in the theme's accent colour that rise and fall while animating.
 */
package es.claucookie.miniequalizerlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class EqualizerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int duration = 3000;
    private float phase;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        paint.setColor(value.data);
    }

    public void setAnimationDuration(int ms) {
        duration = ms;
    }

    public void animateBars() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, (float) (2 * Math.PI));
            animator.setDuration(duration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> {
                phase = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
    }

    public void stopBars() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0;
        invalidate();
    }

    public boolean isAnimating() {
        return animator != null;
    }

    public void release() {
        stopBars();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / 3f;
        for (int i = 0; i < 3; i++) {
            float height = getHeight() * (0.6f + 0.4f * (float) Math.sin(phase * (i + 1) + i));
            canvas.drawRect(i * slot + slot / 8, getHeight() - height, (i + 1) * slot - slot / 8, getHeight(), paint);
        }
    }
}
