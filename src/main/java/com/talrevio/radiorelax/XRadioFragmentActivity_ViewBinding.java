package com.talrevio.radiorelax;

import android.view.View;

import butterknife.Unbinder;

/**
 * ButterKnife binding of the base screen (no views of its own).
 */
public class XRadioFragmentActivity_ViewBinding implements Unbinder {
    private XRadioFragmentActivity target;

    public XRadioFragmentActivity_ViewBinding(XRadioFragmentActivity target, View source) {
        this.target = target;
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
