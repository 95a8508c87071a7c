/*
 * Forces indeterminate mode after the XML constructor runs, overriding any determinate setting
 * from the layout.
 */
package com.talrevio.radiorelax.ypylibs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate round progress indicator.
 */
public class CircularProgressBar extends ProgressBar {
    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
