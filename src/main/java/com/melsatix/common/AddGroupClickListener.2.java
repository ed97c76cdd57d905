package com.melsatix.common;

import android.view.View;
import android.widget.ListView;

/**
 * Prompts for a new group. Once one is accepted, the adapter is rebuilt from the store's groups
 * rather than the new group being inserted on its own.
 */
class AddGroupClickListener implements View.OnClickListener {
    final SelectGroupActivity activity;
    final ListView listView;

    AddGroupClickListener( SelectGroupActivity activity, ListView listView ) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick( View view ) {
        BillingApp.getHotkeyStore().promptNewGroup( activity, new h0.a_2() {
            @Override
            public void accept( Object object ) {
                refreshAdapter( ( PatchGroup ) object );
            }

            void refreshAdapter( PatchGroup g ) {
                listView.setAdapter( activity.createAdapter() );
            }
        } );
    }
}
