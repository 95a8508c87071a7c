/*
 * Wraps the Material bottom sheet behavior so that one flag can block touch dragging. Both touch
 * callbacks check the flag before they delegate, and the flag gates only those two callbacks.
 */
package com.behavior.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet whose dragging by the user can be turned off.
 */
public class YPYBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /**
     * Starts true, so the sheet drags like a plain BottomSheetBehavior until
     * setAllowUserDragging(false) is called.
     */
    private boolean allowUserDragging = true;

    public YPYBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowUserDragging(boolean allowUserDragging) {
        this.allowUserDragging = allowUserDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // Short-circuits: when dragging is off, super is never called, so the sheet neither
        // intercepts nor tracks the gesture.
        return allowUserDragging && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        return allowUserDragging && super.onTouchEvent(parent, child, event);
    }
}
