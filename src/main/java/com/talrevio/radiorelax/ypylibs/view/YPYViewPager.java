/*
 * A ViewPager that ignores touch swipes while paging is disabled; setCurrentItem still changes
 * pages.
 */
package com.talrevio.radiorelax.ypylibs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off.
 */
public class YPYViewPager extends ViewPager {
    /**
     * While false, both touch hooks return false, so the pager neither intercepts touches nor
     * scrolls.
     */
    private boolean pagingEnabled = true;

    public YPYViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
