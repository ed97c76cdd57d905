package com.melsatix.common;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Add-button handler. It hands itself to AddGroupCallback so the callback can reach the list and
 * adapter when the store's new-group prompt calls back.
 * In SelectGroupActivity, once a group is accepted, the adapter is rebuilt from the store's groups
 * rather than the new group being inserted on its own.
 */
class AddGroupClickListener implements View.OnClickListener {

    final ManageGroupsActivity activity;
    final RecyclerView recyclerView;
    final ManageGroupsActivity.GroupAdapter adapter;
    final SelectGroupActivity selectActivity;
    final ListView listView;

    AddGroupClickListener(ManageGroupsActivity activity,
                          RecyclerView recyclerView,
                          ManageGroupsActivity.GroupAdapter adapter) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.selectActivity = null;
        this.listView = null;
    }

    AddGroupClickListener( SelectGroupActivity activity, ListView listView ) {
        this.activity = null;
        this.recyclerView = null;
        this.adapter = null;
        this.selectActivity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        if (listView == null) {
            activity.groupStore.promptNewGroup(activity, new AddGroupCallback(this));
            return;
        }
        BillingApp.getHotkeyStore().promptNewGroup( selectActivity, new androidx.core.util.Consumer() {
            @Override
            public void accept( Object object ) {
                refreshAdapter( ( PatchGroup ) object );
            }

            void refreshAdapter( PatchGroup g ) {
                listView.setAdapter( selectActivity.createAdapter() );
            }
        } );
    }
}
