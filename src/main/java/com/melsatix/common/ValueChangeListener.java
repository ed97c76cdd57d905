package com.melsatix.common;

/**
 * Interface of callback triggered when value of the parameter changes.
 */
public interface ValueChangeListener {
    /**
     * Called after the value has changed. fromAmplifier says whether the amplifier reported the
     * change.
     */
    void onValueChanged(final boolean fromAmplifier);
}
