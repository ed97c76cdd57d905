package com.melsatix.common;

/**
 * Interface of callback triggered when value of the parameter changes.
 */
public interface ValueChangeListener {
    /**
     * Called after the value has changed. fromApp is false for a value the amplifier reports, and
     * true for a change made through the app's own control, which already shows it.
     */
    void onValueChanged(final boolean fromApp);
}
