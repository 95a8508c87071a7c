/*
 * A RecyclerView subclass with only the inflation constructor, adding no behaviour of its own.
 */
package com.talrevio.radiorelax.ypylibs.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class YPYRecyclerView extends RecyclerView {
    public YPYRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
