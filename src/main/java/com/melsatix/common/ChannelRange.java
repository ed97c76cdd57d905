package com.melsatix.common;

/**
 * A numeric channel setting: its bounds, its default and its display name.
 */
public interface ChannelRange {
    int getMinValue();
    int getMaxValue();
    int getDefaultValue();
    String getName();
}
