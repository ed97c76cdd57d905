package com.melsatix.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A page: its layout inflated over the page background drawable.
 */
public class BackgroundLayout extends FrameLayout {
    public BackgroundLayout(Context context, int layoutRes, int backgroundRes) {
        super(context);
        setBackgroundResource(backgroundRes);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
    }
}
