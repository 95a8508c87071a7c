/*
 * Replacement for warkiz IndicatorSeekBar 1.x: a plain SeekBar with the 1.x listener and its
 * float progress. Progress moves in whole steps; each step counts as a section (no tick marks here).
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);

        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekChangeListener(OnSeekBarChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The float value is always the whole int progress here, whereas IndicatorSeekBar
                // 1.x can report fractional progress.
                listener.onProgressChanged(IndicatorSeekBar.this, progress, progress, fromUser);
                listener.onSectionChanged(IndicatorSeekBar.this, progress, String.valueOf(progress), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this, getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public float getProgressFloat() {
        return getProgress();
    }
}
