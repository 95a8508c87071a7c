/*
 * Replacement for claucookie's miniequalizer EqualizerView (the served one lacks setAnimationDuration
 * and a release call): three bars in the theme's accent colour that rise and fall while animating.
 */
package es.claucookie.miniequalizerlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class EqualizerView extends View {
    /** Bar heights (fractions of the view's height) that each bar runs through in one cycle. */
    private static final float[][] STEPS = {
            {0.2f, 0.9f, 0.4f, 1f, 0.3f, 0.7f, 0.2f},
            {0.8f, 0.3f, 1f, 0.5f, 0.9f, 0.2f, 0.8f},
            {0.5f, 1f, 0.2f, 0.7f, 0.4f, 0.9f, 0.5f}};
    private static final float REST = 0.25f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] heights = {REST, REST, REST};
    private ValueAnimator[] animators;
    private int duration = 3000;
    private boolean animating;

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        paint.setColor(found && value.type >= TypedValue.TYPE_FIRST_COLOR_INT ? value.data : Color.WHITE);
    }

    public void setAnimationDuration(int ms) {
        duration = ms;
        if (animators != null) {
            for (ValueAnimator animator : animators) animator.setDuration(ms);
        }
    }

    public void animateBars() {
        if (animators == null) {
            animators = new ValueAnimator[STEPS.length];
            for (int i = 0; i < STEPS.length; i++) {
                final int bar = i;
                ValueAnimator animator = ValueAnimator.ofFloat(STEPS[i]);
                animator.setDuration(duration);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.addUpdateListener(a -> {
                    heights[bar] = (float) a.getAnimatedValue();
                    invalidate();
                });
                animators[i] = animator;
            }
        }
        for (ValueAnimator animator : animators) {
            if (!animator.isStarted()) animator.start();
        }
        animating = true;
    }

    public void stopBars() {
        animating = false;
        if (animators != null) {
            for (ValueAnimator animator : animators) animator.cancel();
        }
        for (int i = 0; i < heights.length; i++) heights[i] = REST;
        invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    /** Stops the bars and drops the animators; animateBars() builds new ones. */
    public void release() {
        stopBars();
        if (animators != null) {
            for (ValueAnimator animator : animators) animator.removeAllUpdateListeners();
            animators = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float slot = w / (float) heights.length;
        float gap = slot / 4;
        for (int i = 0; i < heights.length; i++) {
            float left = getPaddingLeft() + i * slot + gap / 2;
            canvas.drawRect(left, getPaddingTop() + h * (1 - heights[i]), left + slot - gap, getPaddingTop() + h, paint);
        }
    }
}
