/*
 * Describes a choice with a display name, an integer value and a select action.
 */
package com.melsatix.common;

public interface SelectableItem {
    String getName();

    int getValue();

    void select();
}
