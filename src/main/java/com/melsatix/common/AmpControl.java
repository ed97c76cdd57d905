/*
 * Declares an integer control with a min-max range that binds views and notifies them when its
 * value changes.
 */
package com.melsatix.common;

import android.view.View;

public interface AmpControl {
    void bindView(View view, ValueChangeListener valueChangeListener);

    int getMinValue();

    void notifyChanged(boolean fromApp);

    int getMaxValue();

    int indexOfModel(AmpModel2 ampModel);

    int getValue();

    void setValue(int value);
}
