package com.melsatix.common;

/**
 * A section of a patch or of the amp's memory: its start in the data, its length in bytes, its
 * address and its name.
 */
public interface ChannelRange {
    int getStart();
    int getLength();
    int getAddress();
    String getName();
}
