/*
 * Extends the compat switch so the checked-change listener last set through its setter can be read
 * back; the setter records the listener before passing it on to the superclass.
 */
package com.melsatix.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

// Switch that exposes its checked-change listener
public class CustomSwitch extends SwitchCompat {
    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds only a listener set through this class's setter.
     */
    private CompoundButton.OnCheckedChangeListener changeListener;

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return changeListener; }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        changeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }
}
