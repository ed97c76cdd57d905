/*
 * Callback for the store's new-group prompt: when a group arrives it sets the listener's adapter
 * on its RecyclerView again so the list redraws, and the group itself goes unused.
 */
package com.melsatix.common;

class AddGroupCallback implements androidx.core.util.Consumer {

    final AddGroupClickListener listener;

    AddGroupCallback(AddGroupClickListener listener) {
        this.listener = listener;
    }

    public void refreshList(PatchGroup newGroup) {
        listener.recyclerView.setAdapter(listener.adapter);
    }

    @Override
    public void accept(Object o) {
        refreshList((PatchGroup) o);
    }
}
