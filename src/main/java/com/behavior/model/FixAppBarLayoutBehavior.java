package com.behavior.model;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The main screen's app bar behavior.
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public FixAppBarLayoutBehavior() {
        super();
    }
}
