package com.melsatix.common;

import android.view.View;

import java.util.List;

/**
 * A named item with an int value. Selecting it shows the views of one list and hides those of
 * another; either list may be null.
 */
public class ListItem implements SelectableItem {
    private final String name;
    private final int value;
    private final List<View> shown;
    private final List<View> hidden;

    public ListItem(String name, int value, List<View> shown, List<View> hidden) {
        this.name = name;
        this.value = value;
        this.shown = shown;
        this.hidden = hidden;
    }

    /**
     * One item per name, each valued by its index and selecting nothing.
     */
    public static ListItem[] fromNames(String[] names) {
        ListItem[] items = new ListItem[names.length];
        for (int i = 0; i < names.length; i++) {
            items[i] = new ListItem(names[i], i, null, null);
        }
        return items;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public void select() {
        if (shown != null) {
            for (View view : shown) {
                view.setVisibility(View.VISIBLE);
            }
        }
        if (hidden != null) {
            for (View view : hidden) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
