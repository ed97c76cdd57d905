package com.melsatix.common;

// color resource ids
public abstract class ResourceIds {
    /**
     * These literal ids must equal the build's generated resource values.
     */
    public static final int backgroundColorRes = 2131099673;
    public static final int textColorRes = 2131099768;
}
