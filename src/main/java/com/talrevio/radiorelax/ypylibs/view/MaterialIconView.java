package com.talrevio.radiorelax.ypylibs.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * An icon drawn as a text glyph, so that it takes the text colour.
 */
public class MaterialIconView extends AppCompatTextView {
    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
