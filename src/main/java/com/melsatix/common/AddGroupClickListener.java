package com.melsatix.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Add-button handler. It hands itself to AddGroupCallback so the callback can reach the list and
 * adapter when the store's new-group prompt calls back.
 */
class AddGroupClickListener implements View.OnClickListener {

    final ManageGroupsActivity activity;
    final RecyclerView recyclerView;
    final ManageGroupsActivity.GroupAdapter adapter;

    AddGroupClickListener(ManageGroupsActivity activity,
                          RecyclerView recyclerView,
                          ManageGroupsActivity.GroupAdapter adapter) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        activity.groupStore.promptNewGroup(activity, new AddGroupCallback(this));
    }
}
