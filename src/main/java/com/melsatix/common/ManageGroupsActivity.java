/*
 * Shows the patch groups from the hotkey store in a RecyclerView and lets the user pick, reorder,
 * delete and add groups. A tap returns the group's name in the result intent and finishes.
 * Dragging a row's handle reorders the adapter's list through SwipeCallback.onMove and
 * GroupAdapter.moveItem, and a sideways swipe asks the store to confirm deletion. The floating
 * button adds groups through AddGroupClickListener. The adapter adds two invisible rows after the
 * groups, which can be neither dragged nor swiped, and saveGroups is called each time the screen
 * stops.
 */
package com.melsatix.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Collections;
import java.util.List;

public class ManageGroupsActivity extends AmpActivity {

    /**
     * Package-visible because AddGroupClickListener reads it to open the new-group prompt; it is
     * set in onCreate before that listener is attached.
     */
    PatchGroupStore groupStore;
    /**
     * Held so each view holder's drag-handle touch can start a drag by hand, since SwipeCallback
     * turns long-press dragging off.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityManageGroups);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        groupStore = BillingApp.getHotkeyStore();

        RecyclerView recyclerView = findViewById(R.id.groupList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps the list returned by getGroups and reorders that list in place in
        // moveItem; deletions are reported to it from SwipeCallback.onSwiped.
        GroupAdapter adapter = new GroupAdapter(groupStore.getGroups());
        recyclerView.setAdapter(adapter);

        // One helper drives both drag and swipe through SwipeCallback, and it has to be attached
        // to this RecyclerView for startDrag in the view holders to work.
        SwipeCallback swipeCallback = new SwipeCallback(this, adapter);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        FloatingActionButton fab = findViewById(R.id.addGroupButton);
        fab.setOnClickListener(new AddGroupClickListener(this, recyclerView, adapter));
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Saving on every stop covers leaving the screen after any reorder, delete or add made
        // here.
        groupStore.saveGroups(this);
    }

    /**
     * Positions 0 to groups.size()-1 are real groups and the last two positions are placeholders.
     */
    class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

        private List groups;

        public GroupAdapter(List groups) {
            this.groups = groups;
        }

        @Override
        public void onBindViewHolder(GroupViewHolder groupViewHolder, int position) {
            bindItem(groupViewHolder, position);
        }

        /**
         * Example with three groups: getItemCount is 5, positions 0 to 2 show names and icons, and
         * positions 3 and 4 are made invisible. A recycled holder can arrive here in either state,
         * so each branch sets the visibility itself.
         */
        public void bindItem(GroupViewHolder holder, int position) {

            if (position < groups.size()) {

                PatchGroup curGroup = (PatchGroup) groups.get(position);
                holder.itemView.setVisibility(View.VISIBLE);
                holder.nameView.setText(curGroup.getName());
                holder.statusIcon.setImageResource(R.drawable.groupIcon);
                holder.dragHandle.setImageResource(R.drawable.dragHandle);
            }
            else {
                // INVISIBLE rather than GONE keeps the row's height in the list.
                // SwipeCallback.getMovementFlags returns 0 for rows in this state.
                holder.itemView.setVisibility(View.INVISIBLE);
            }
        }



        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.groupListItem, parent, false);
            return new GroupViewHolder(view);
        }

        // two trailing placeholder rows, shown invisible
        @Override
        public int getItemCount() {
            return groups.size() + 2;
        }

        /**
         * Moves the group at oldPosition to newPosition by swapping it one step at a time, which
         * shifts the rows between them by one. Example: [A, B, C] moving 0 to 2 swaps (0,1) then
         * (1,2), giving [B, C, A]; moving 2 to 0 swaps (2,1) then (1,0), giving [C, A, B].
         */
        void moveItem(int oldPosition, int newPosition) {

            // Targets past the last group are placeholder rows, so the move is ignored; with three
            // groups a drop onto position 3 or 4 changes nothing.
            if (newPosition > groups.size() - 1) return;

            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(groups, i, i + 1);
                }
            }
            else {
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(groups, i, i - 1);
                }
            }
            // Tells the RecyclerView the row moved, so it animates that one move instead of
            // rebinding every row.
            notifyItemMoved(oldPosition, newPosition);
        }



        /**
         * Wires a row's three listeners once, at creation. Each listener reads getLayoutPosition
         * when fired, so it acts on whichever group the holder is bound to at that moment.
         */
        private class GroupViewHolder extends RecyclerView.ViewHolder {

            final ImageView statusIcon;
            final TextView nameView;
            final ImageView dragHandle;

            GroupViewHolder(View itemView) {

                super(itemView);
                statusIcon = itemView.findViewById(R.id.statusIcon);
                nameView = itemView.findViewById(R.id.groupName);
                dragHandle = itemView.findViewById(R.id.dragHandle);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Returns the tapped group's name under the extra key "selectedGroup" with
                        // RESULT_OK and closes the screen.
                        PatchGroup curGroup = (PatchGroup)groups.get(getLayoutPosition());
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("selectedGroup", curGroup.getName());
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                });

                itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Long-press opens showWriteDialog only when the controller reports
                        // hasDefaults; returning false otherwise leaves the long press unconsumed.
                        AmpController controller = BillingApp.getAmpController();
                        if (controller.hasDefaults()) {
                            PatchGroup curGroup = (PatchGroup)groups.get(getLayoutPosition());
                            showWriteDialog(curGroup);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                dragHandle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A press on the handle starts the drag at once, and returning true
                        // consumes the down event so the touch is not passed on to the row's click
                        // handling.
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(GroupViewHolder.this);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

            }
        }

    }

    /**
     * Drives dragging and swiping for the group list: a drag up or down reorders, and a swipe left
     * or right starts a delete. While a row is swiped it paints a colored strip and a delete icon
     * in the uncovered space, and while a row is dragged it highlights that row.
     */
    private static class SwipeCallback extends ItemTouchHelper.SimpleCallback {

        private GroupAdapter adapter;
        private Context context;
        private int highlightColor;
        private Drawable deleteIcon;
        private Drawable backgroundDrawable;
        private Drawable savedBackground;

        SwipeCallback(Context context, GroupAdapter adapter) {
            // Drags go up and down and swipes go left and right; getMovementFlags narrows these to
            // none for placeholder rows.
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            this.context = context;
            this.adapter = adapter;
            Resources resources = context.getResources();
            // Colors and the icon are resolved once here and reused on every onChildDraw frame.
            this.highlightColor = resources.getColor(ResourceIds.textColorRes);

            deleteIcon = AppCompatResources.getDrawable(context, R.drawable.deleteIcon);

            backgroundDrawable = new ColorDrawable(resources.getColor(ResourceIds.backgroundColorRes));
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {

            // Both are adapter positions; moveItem ignores targets past the last group.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            adapter.moveItem(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            // The row background is saved when a drag starts and restored in clearView(), so the highlight
            // lasts only for the drag. One field serves all rows and holds the dragged row's
            // background until it is restored; a swipe saves nothing, so it restores nothing.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                savedBackground = viewHolder.itemView.getBackground();
                viewHolder.itemView.setBackgroundColor(highlightColor);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }


        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {

            // Captured now so the callback, whenever the store calls it, refers to the row the
            // user swiped.
            final int position = viewHolder.getAdapterPosition();
            // Placeholder rows have no movement flags and cannot be swiped, so this position is
            // always a real group.
            PatchGroup group = (PatchGroup)adapter.groups.get(position);
            PatchGroupStore store = BillingApp.getHotkeyStore();

            store.confirmDeleteGroup(context, BillingApp.getPatchStore(), group, new androidx.core.util.Consumer() {
                public void onConfirmed(Boolean confirmed) {
                    // On confirm the adapter is told the row was removed; on decline
                    // notifyItemChanged rebinds the row so it is drawn back in place after being
                    // swiped away.
                    if (confirmed) {
                        adapter.notifyItemRemoved(position);
                    } else {
                        adapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void accept(Object o) {
                    onConfirmed((Boolean) o);
                }
            });
        }

        /**
         * Long-press dragging is off, so drags start only from the handle's touch listener in
         * GroupViewHolder.
         */
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            super.clearView(recyclerView, viewHolder);

            if (savedBackground != null) {
                viewHolder.itemView.setBackgroundDrawable(savedBackground);
                savedBackground = null;
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            if (viewHolder.itemView.getVisibility() == View.INVISIBLE) {
                return 0;
            } else {
                return super.getMovementFlags(recyclerView, viewHolder);
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            View itemView = viewHolder.itemView;

            // Example: a row height of 120 and an icon height of 48 give a margin of 36, so the
            // icon sits 36 below the row top and 36 in from the edge the swipe uncovers.
            int iconMargin = (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
            int iconTop = itemView.getTop() + (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
            int iconBottom = iconTop + deleteIcon.getIntrinsicHeight();

            // Swiping right (dX > 0) uncovers the strip from the row's left edge to left + dX, and
            // the background and icon go there; swiping left mirrors this on the right edge.
            // Example: dX = -200 on a row whose right edge is 1080 fills 880 to 1080.
            if (dX > 0) {
                int iconLeft = itemView.getLeft() + iconMargin;
                int iconRight = itemView.getLeft() + iconMargin + deleteIcon.getIntrinsicWidth();
                deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

                backgroundDrawable.setBounds(itemView.getLeft(),
                        itemView.getTop(),
                        itemView.getLeft() + ((int) dX),
                        itemView.getBottom());
            } else if (dX < 0) {
                int iconLeft = itemView.getRight() - iconMargin - deleteIcon.getIntrinsicWidth();
                int iconRight = itemView.getRight() - iconMargin;
                deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

                backgroundDrawable.setBounds(itemView.getRight() + ((int) dX),
                        itemView.getTop(), itemView.getRight(), itemView.getBottom());
            } else {
                // With no horizontal offset, as during a vertical drag, both drawables get empty
                // bounds so nothing is painted.
                deleteIcon.setBounds(0, 0, 0, 0);
                backgroundDrawable.setBounds(0, 0, 0, 0);
            }

            // The background is drawn before the icon so the icon lands on top of it.
            backgroundDrawable.draw(c);
            deleteIcon.draw(c);
        }
    }

}
