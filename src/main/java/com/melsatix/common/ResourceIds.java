/*
 * Publishes two color resource ids as compile-time constants.
 */
package com.melsatix.common;

// color resource ids
public abstract class ResourceIds {
    public static final int backgroundColorRes = R.color.backgroundColorRes;
    public static final int textColorRes = R.color.textColorRes;
}
