package com.melsatix.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The button at the end of an editor row that opens the row's parameter panel. While its panel is
 * the one shown beside the editor it is active, which sets the view's activated state so that a
 * state list drawable (state_activated) can mark it.
 */
public class SecondaryMenuButton extends ImageButton {
    public SecondaryMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActive(boolean active) {
        setActivated(active);
    }
}
