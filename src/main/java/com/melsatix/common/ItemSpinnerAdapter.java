/*
 * Shows a fixed array of SelectableItem objects in an Android spinner, putting each item's name
 * into the platform's stock one-line TextView layouts. getView and getDropDownView differ only in
 * the layout resource passed to the shared view builder. Item ids are the items' integer values,
 * and indexOfValue maps a stored value back to a spinner position.
 */
package com.melsatix.common;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ItemSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final SelectableItem[] items;

    public ItemSpinnerAdapter(Context con, SelectableItem[] data) {
        this.context = con;
        this.items = data;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Reuses convertView when the list recycles one, otherwise inflates resource without attaching
     * it to parent; either way the root view itself must be a TextView.
     */
    private View createViewFromResource(LayoutInflater i, int position, View convertView, ViewGroup parent, int resource) {
        View view;
        if (convertView == null) {
            view = i.inflate(resource, parent, false);
        } else {
            view = convertView;
        }
        TextView text;
        try {
            // A root that is not a TextView makes the cast fail, and that is rethrown as
            // IllegalStateException with the cast error as its cause.
            text = (TextView) view;
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
        }
        text.setText(((SelectableItem) getItem(position)).getName());
        return view;
    }

    public int indexOfValue(long value) {
        // Scans from the end, so with duplicate values the highest index wins: for values [1, 2,
        // 1] and value 1 the result is 2, and -1 means no match.
        for (int i = this.items.length - 1; i >= 0; i--) {
            if (this.items[i].getValue() == value) {
                return i;
            }
        }
        return -1;
    }

    public int getCount() {
        return this.items.length;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(this.inflater, position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    public Object getItem(int position) {
        try {
            return this.items[position];
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    public long getItemId(int position) {
        try {
            return this.items[position].getValue();
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(this.inflater, position, convertView, parent, android.R.layout.simple_spinner_item);
    }
}
