/*
 * Feeds the patch list to a RecyclerView and binds each row according to the activity's action
 * mode. In normal mode the focused row is highlighted and has a menu button. In selection mode
 * rows show checkboxes backed by a position-keyed SparseBooleanArray. In reorder mode the button
 * becomes a drag handle that ReorderCallback turns into moveItem calls. reloadPatches loads either
 * the library's visible patches or the active group's patches and is the only place that assigns
 * the list that getItemCount reads. Row taps and focusNext/focusPrevious set lastFocusedIndex, a
 * one-time hint that selectByName tries before it scans.
 */
package com.melsatix.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PatchListAdapter extends RecyclerView.Adapter {
    /**
     * Row drawn with the highlight, or -1 for none.
     */
    private int focusedIndex;
    /**
     * One-time position hint for selectByName; -1 when unset.
     */
    private int lastFocusedIndex;
    private ItemTouchHelper itemTouchHelper;
    private MainActivity activity;
    private List patches;
    /**
     * Keys are adapter positions. Only true values are stored, because unselecting deletes the
     * key.
     */
    private SparseBooleanArray selectedItems;
    private int highlightColor;
    private RecyclerView recyclerView;

    /**
     * The ItemTouchHelper is created here but is attached only in onAttachedToRecyclerView.
     */
    public PatchListAdapter(MainActivity activity) {
        this.focusedIndex = this.lastFocusedIndex = -1;
        this.activity = activity;
        this.selectedItems = new SparseBooleanArray();
        this.highlightColor = activity.getResources().getColor(ResourceIds.textColorRes);
        PatchListAdapter.ReorderCallback callback = new PatchListAdapter.ReorderCallback(activity);
        this.itemTouchHelper = new ItemTouchHelper(callback);
    }

    private boolean isSelected(int position) {
        return this.selectedItems.get(position, false);
    }

    /**
     * Notifies both the old and the new row, so the old one loses the highlight and the new one
     * gains it, then scrolls to the new row when attached. Passing the current index does nothing.
     */
    private void setFocusedIndex(int i) {
        if (this.focusedIndex != i) {
            if (this.focusedIndex != -1) {
                this.notifyItemChanged(this.focusedIndex);
            }

            this.focusedIndex = i;
            if (i != -1) {
                this.notifyItemChanged(this.focusedIndex);
                if (this.recyclerView != null) {
                    this.recyclerView.scrollToPosition(this.focusedIndex);
                }
            }
        }
    }

    /**
     * Rebinds only that row and reports the new selection count to the activity.
     */
    private void toggleSelection(int position) {
        if (this.selectedItems.get(position, false)) {
            this.selectedItems.delete(position);
        } else {
            this.selectedItems.put(position, true);
        }

        this.notifyItemChanged(position);
        this.activity.updateSelectionCount(this.selectedItems.size());
    }

    /**
     * Rebinds every row to clear the checkboxes; the activity's count is not updated here.
     */
    public void clearSelection() {
        this.selectedItems.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Computes the next position without moving the focus: the result is only stored as the hint
     * and returned. Example with 5 rows: no focus gives 0, focus 2 gives 3, and focus 4 stays 4.
     */
    public int focusNext() {
        int i;
        if (this.focusedIndex == -1) {
            i = 0;
        } else {
            i = this.focusedIndex + 1;
            if (i >= this.getItemCount()) {
                i = this.getItemCount() - 1;
            }
        }

        return this.lastFocusedIndex = i;
    }

    /**
     * Mirror of focusNext: no focus gives the last row, and focus 0 stays 0. With an empty list
     * and no focus it returns -1.
     */
    public int focusPrevious() {
        int i;
        if (this.focusedIndex == -1) {
            i = this.getItemCount() - 1;
        } else if ((i = this.focusedIndex - 1) < 0) {
            i = 0;
        }

        return this.lastFocusedIndex = i;
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public Patch getPatch(int index) {
        try {
            return (Patch)this.patches.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Positions come back in ascending order, which is SparseBooleanArray's key order.
     */
    public List getSelectedPositions() {
        List<Integer> positions = new ArrayList(this.selectedItems.size());

        for(int i = 0; i < this.selectedItems.size(); ++i) {
            int position = this.selectedItems.keyAt(i);
            if (this.selectedItems.get(position, false)) {
                positions.add(position);
            }
        }

        return positions;
    }

    public ArrayList getSelectedNames() {
        List<Integer> positions = this.getSelectedPositions();
        ArrayList names = new ArrayList();
        Iterator iterator = positions.iterator();

        while(iterator.hasNext()) {
            Integer position = (Integer)iterator.next();
            names.add(this.getPatch(position).getName());
        }

        return names;
    }

    public ArrayList getSelectedPatches() {
        List<Integer> positions = this.getSelectedPositions();
        ArrayList selected = new ArrayList();
        Iterator iterator = positions.iterator();

        while(iterator.hasNext()) {
            Integer position = (Integer)iterator.next();
            selected.add(this.getPatch(position));
        }

        return selected;
    }

    /**
     * Each branch sets the visibility, background and button state it relies on, because a
     * recycled holder may still carry another row's or another mode's state.
     */
    public void bindPatch(PatchListAdapter.PatchViewHolder patchViewHolder, int position) {
        Patch patch = (Patch) patches.get(position);
        patchViewHolder.patch = patch;
        patchViewHolder.nameView.setText(patch.getName());
        String type = patch.getAmpType().getLabel();
        if (type != null) {
            patchViewHolder.detailView.setText(type);
        } else {
            patchViewHolder.detailView.setText("");
        }

        patchViewHolder.statusView.setVisibility(patch.hasGroup() ? View.VISIBLE : View.GONE);
        switch (activity.getActionModeType()) {
            case NONE:
                patchViewHolder.actionButton.setVisibility(View.VISIBLE);
                patchViewHolder.actionButton.setImageResource(R.drawable.moreIcon);
                patchViewHolder.actionButton.setClickable(true);
                patchViewHolder.checkBox.setVisibility(View.GONE);
                // Only normal mode shows the focus highlight.
                if (this.focusedIndex == position) {
                    patchViewHolder.itemView.setBackgroundColor(this.highlightColor);
                } else {
                    patchViewHolder.itemView.setBackgroundDrawable(patchViewHolder.normalBackground);
                }

                return;
            case SELECTION:
                patchViewHolder.itemView.setBackgroundDrawable(patchViewHolder.normalBackground);
                patchViewHolder.actionButton.setVisibility(View.GONE);
                patchViewHolder.checkBox.setVisibility(View.VISIBLE);
                patchViewHolder.checkBox.setChecked(this.isSelected(position));
                return;
            // The button shows the drag icon and is not clickable, and a press on it starts a drag
            // through onTouch.
            case REORDER:
                patchViewHolder.itemView.setBackgroundDrawable(patchViewHolder.normalBackground);
                patchViewHolder.actionButton.setVisibility(View.VISIBLE);
                patchViewHolder.actionButton.setImageResource(R.drawable.dragIcon);
                patchViewHolder.actionButton.setClickable(false);
                patchViewHolder.checkBox.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    @Override
    public PatchListAdapter.PatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.patchRow, parent, false);
        return new PatchListAdapter.PatchViewHolder(view);
    }

    /**
     * Moves by adjacent swaps so the items in between shift by one, matching notifyItemMoved.
     * Example: from 1 to 4 on [A,B,C,D,E] gives [A,C,D,E,B]. The focus follows its patch: the moved
     * row, or a row in between shifted by one.
     */
    void moveItem(int from, int to) {
        int i;
        if (from < to) {
            for(i = from; i < to; ++i) {
                Collections.swap(this.patches, i, i + 1);
            }
        } else {
            for(i = from; i > to; --i) {
                Collections.swap(this.patches, i, i - 1);
            }
        }

        // Example: moving from 1 to 4 with focus at 3 shifts the rows at 2 to 4 up by one, so the
        // focus becomes 2.
        if (this.focusedIndex == from) {
            this.focusedIndex = to;
        } else if (from < this.focusedIndex && this.focusedIndex <= to) {
            --this.focusedIndex;
        } else if (to <= this.focusedIndex && this.focusedIndex < from) {
            ++this.focusedIndex;
        }

        // A single move notification lets RecyclerView animate the row instead of rebinding the
        // whole list.
        this.notifyItemMoved(from, to);
    }

    /**
     * Selects positions 0 to size-1 and reports the full count.
     */
    public void selectAll() {
        this.selectedItems.clear();

        for(int i = 0; i < this.patches.size(); ++i) {
            this.selectedItems.put(i, true);
        }

        this.notifyDataSetChanged();
        this.activity.updateSelectionCount(this.selectedItems.size());
    }

    /**
     * A null name clears the focus. Otherwise the hint is tried once and then cleared, and if it
     * misses, the list is scanned from the top. The first patch with that name gets the focus, and
     * no match clears it. A stale hint past the end is caught and falls through to the scan.
     */
    public void selectByName(String name) {
        if (name == null) {
            this.setFocusedIndex(-1);
        } else {
            if (this.lastFocusedIndex != -1) {
                int candidate = this.lastFocusedIndex;
                this.lastFocusedIndex = -1;

                try {
                    if (((Patch)this.patches.get(candidate)).getName().equals(name)) {
                        this.setFocusedIndex(candidate);
                        return;
                    }
                } catch (IndexOutOfBoundsException e) {
                    ;
                }
            }

            for(int i = 0; i < this.patches.size(); ++i) {
                if (((Patch)this.patches.get(i)).getName().equals(name)) {
                    this.setFocusedIndex(i);
                    return;
                }
            }

            this.setFocusedIndex(-1);
        }
    }

    /**
     * Sets the focus directly to the first patch named name, or -1, without the row notifications
     * and scroll of setFocusedIndex; notifyDataSetChanged rebinds every row instead. A null name
     * leaves the focus at -1. Selection and the hint are left unchanged.
     */
    public void reloadPatches(String name) {
        PatchLibrary library = BillingApp.getPatchStore();
        PatchGroup group = BillingApp.getHotkeyStore().getActiveGroup();
        if (group == null) {
            this.patches = library.getVisiblePatches();
        } else {
            this.patches = library.getGroupPatches(group);
        }

        this.focusedIndex = -1;

        for(int i = 0; i < this.patches.size(); ++i) {
            if (((Patch)this.patches.get(i)).getName().equals(name)) {
                this.focusedIndex = i;
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.patches.size();
    }

    /**
     * The drag helper is bound to the list only while the adapter is attached, and recyclerView is
     * kept for the scrolling in setFocusedIndex.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        this.itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindPatch((PatchViewHolder)holder, position);
    }

    /**
     * Clearing both stops setFocusedIndex from scrolling and the helper from dragging a list the
     * adapter has left.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        this.itemTouchHelper.attachToRecyclerView(null);
    }

    /**
     * Holds the views of one row. The row itself handles tap and long press, and the action button
     * handles tap and touch. patch is the one last bound, and normalBackground is the layout's own
     * background, used to undo the highlight.
     */
    class PatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        Patch patch;
        TextView nameView;
        TextView detailView;
        TextView statusView;
        ImageView actionButton;
        CheckBox checkBox;
        View divider;
        Drawable normalBackground;

        PatchViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView)this.itemView.findViewById(R.id.nameView);
            this.detailView = (TextView)this.itemView.findViewById(R.id.detailView);
            this.statusView = (TextView)this.itemView.findViewById(R.id.statusView);
            this.actionButton = (ImageView)this.itemView.findViewById(R.id.actionButton);
            this.checkBox = (CheckBox)this.itemView.findViewById(R.id.checkBox);
            this.divider = this.itemView.findViewById(R.id.divider);
            this.normalBackground = this.itemView.getBackground();
            this.actionButton.setOnTouchListener(this);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
            this.actionButton.setOnClickListener(this);
        }

        public void onClick(View view) {
            if (view == this.itemView) {
                // Saved as the selectByName hint before acting, in every mode.
                PatchListAdapter.this.lastFocusedIndex = this.getLayoutPosition();
                switch (PatchListAdapter.this.activity.getActionModeType()) {
                    case SELECTION:
                        PatchListAdapter.this.toggleSelection(this.getLayoutPosition());
                        return;
                    case REORDER:
                        return;
                    default:
                        PatchListAdapter.this.activity.loadPatchChecked(this.patch);
                        return;
                }
            } else if (view == this.actionButton) {
                // The menu is rebuilt on each tap. Removal from a group needs an active group that
                // is not a demo, writing needs amp defaults, and share, rename and delete are
                // offered only for patches without a group.
                PopupMenu popupMenu = new PopupMenu(view.getContext(), this.actionButton);
                Menu menu = popupMenu.getMenu();
                menu.add(0, R.id.addToGroup, 0, "Add to group");
                PatchGroup group = BillingApp.getHotkeyStore().getActiveGroup();
                if (group != null && !group.isDemo()) {
                    menu.add(0, R.id.removeFromGroup, 0, "Remove from group");
                }

                if (BillingApp.getAmpController().hasDefaults()) {
                    menu.add(0, R.id.writeToAmp, 0, "Write to amp");
                }

                menu.add(0, R.id.setHotkey, 0, "Set hotkey");
                if (!this.patch.hasGroup()) {
                    menu.add(0, R.id.share, 0, "Share");
                    menu.add(0, R.id.renamePatch, 0, "Rename");
                    menu.add(0, R.id.deletePatch, 0, "Delete");
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Passes the item id, the row's current position and the bound patch to
                        // the activity.
                        return activity.onPatchMenuItem(item.getItemId(), PatchViewHolder.this.getLayoutPosition(), PatchViewHolder.this.patch);
                    }
                });
                popupMenu.show();
            }

        }

        /**
         * From normal mode, a long press enters selection mode with this row selected, and the
         * full rebind shows checkboxes on every row. It returns true in every mode, so the long
         * press is always consumed.
         */
        public boolean onLongClick(View view) {
            switch (PatchListAdapter.this.activity.getActionModeType()) {
                case NONE:
                    PatchListAdapter.this.activity.startSelectionMode();
                    PatchListAdapter.this.toggleSelection(this.getLayoutPosition());
                    PatchListAdapter.this.notifyDataSetChanged();
                default:
                    return true;
            }
        }

        /**
         * In reorder mode a press on the handle starts the drag at once and is consumed. In other
         * modes the touch is passed on to the click listener.
         */
        public boolean onTouch(View view, MotionEvent event) {
            if (PatchListAdapter.this.activity.getActionModeType() == MainActivity.ActionModeType.REORDER && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                PatchListAdapter.this.itemTouchHelper.startDrag(this);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Allows vertical drags only; the swipe directions are 0, so swiping is off.
     */
    private class ReorderCallback extends ItemTouchHelper.SimpleCallback {
        private int dragColor;
        private Context context;
        private Drawable savedBackground;

        ReorderCallback(Context context) {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            this.context = context;
            this.dragColor = context.getResources().getColor(ResourceIds.textColorRes);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                this.savedBackground = viewHolder.itemView.getBackground();
                viewHolder.itemView.setBackgroundColor(this.dragColor);
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            PatchListAdapter.this.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundDrawable(this.savedBackground);
        }
    }
}
