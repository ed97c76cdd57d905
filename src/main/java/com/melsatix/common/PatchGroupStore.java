/*
 * Keeps the user's patch groups, loaded as JSON from shared preferences and written back through
 * saveGroups after each change made by its methods. Groups made by createGroup go to a separate
 * pending list that is never saved and is shown only through getVisibleGroups. Create, rename and
 * delete run through dialogs whose handlers do the work later and report back through callbacks.
 * Most methods synchronize on the store, and deleting a group also clears it as the active group.
 */
package com.melsatix.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class PatchGroupStore {
    /**
     * Persisted groups; toJson serializes only this list, and getGroups hands out this live list
     * rather than a copy.
     */
    private ArrayList<PatchGroup> groups;
    private PatchGroup activeGroup;
    /**
     * Groups from createGroup, which PatchLibrary's constructor calls once per built-in asset
     * folder; no method saves them, and only getVisibleGroups reads them.
     */
    private ArrayList pendingGroups;

    /**
     * Reads from the given prefs under the groups key, while saveGroups writes through
     * BillingApp.getPrefs(); a missing value, or a parse that yields null, leaves an empty list.
     */
    public PatchGroupStore(Context context, SharedPreferences prefs) {
        this.pendingGroups = new ArrayList();
        String groupData = prefs.getString(context.getString(R.string.groups), null);
        if (groupData == null || (this.groups = parseGroups(groupData)) == null) {
            this.groups = new ArrayList<>();
        }
    }

    /**
     * Returns null only for null input. If JsonSyntaxException is thrown, the list assigned so far is returned,
     * which is still null when fromJson itself threw.
     */
    public static ArrayList parseGroups(String json) {
        if (json != null) {
            ArrayList arrayList = null;
            try {
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // PatchGroup objects instead of plain maps.
                arrayList = (ArrayList) new Gson().fromJson(json, new TypeToken<List<PatchGroup>>() {
                }.getType());
                ListIterator listIterator = arrayList.listIterator();
                while (listIterator.hasNext()) {
                    PatchGroup next = (PatchGroup) listIterator.next();
                    // drop incomplete entries and the built-in demo group
                    if (next.getName() == null || next.getPatchNames() == null) {
                        listIterator.remove();
                    } else if ("Demo Patches".equals(next.getName())) {
                        listIterator.remove();
                    }
                }
                return arrayList;
            } catch (JsonSyntaxException e) {
                Log.e("PatchGroup", "exception", e);
                return arrayList;
            }
        }
        return null;
    }

    /**
     * Only registers the group as pending; nothing is saved and the context goes unused. The
     * second PatchGroup argument is true here and false for groups made by promptNewGroup.
     */
    public synchronized PatchGroup createGroup(Context context, String name) {
        PatchGroup group = new PatchGroup(name, true);
        this.pendingGroups.add(group);
        return group;
    }

    /**
     * An existing equal group, as PatchGroup.equals decides, is removed first, so the given one
     * ends up once and at the end before the whole list is saved.
     */
    public synchronized void addGroup(Context context, PatchGroup group) {
        Log.d("PatchGroup", "Adding group " + group.getName());
        ArrayList<PatchGroup> groups = getGroups();
        int pos = groups.indexOf(group);
        if (pos != -1) {
            groups.remove(pos);
        }
        groups.add(group);
        saveGroups(context);
    }

    /**
     * A null list does nothing, not even a save or toast; otherwise every name goes through
     * PatchGroup.addPatch and a single save follows.
     */
    public synchronized void addPatchesToGroup(Context context, PatchGroup group, List<String> patches) {
        if (patches != null) {
            for (String name : patches) {
                group.addPatch(name);
            }
            saveGroups(context);
            Toast.makeText(context, "Added to group \"" + group.getName() + "\"", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the rename to every persisted group, skipping pending ones, then saves once.
     */
    public synchronized void renamePatches(Context context, String from, String to) {
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            ((PatchGroup) it.next()).replacePatch(from, to);
        }
        saveGroups(context);
    }

    /**
     * Clears both hotkeys on every persisted group, then saves once.
     */
    public synchronized void resetGroups(Context context) {
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            PatchGroup group = (PatchGroup) it.next();
            group.setHotkey(null);
            group.setWriteHotkey(null, false);
        }
        saveGroups(context);
    }

    /**
     * Only opens the name dialog; the group is made in the dialog callback, which runs after this
     * method has returned and takes the lock again through addGroup.
     */
    public synchronized void promptNewGroup(final Context context, final Consumer callback) {
        Consumer onNameEntered = new Consumer<String>() {
            @Override
            public void accept(String name) {
                onNameEntered(name);
            }

            public void onNameEntered(String name) {
                // Names are compared exactly against persisted groups only; a clash shows an alert
                // and the callback is never called.
                Iterator it = getGroups().iterator();
                while (it.hasNext()) {
                    if (((PatchGroup) it.next()).getName().equals(name)) {
                        new AlertDialog.Builder(context).setMessage("A group with the name \"" + name + "\" already exists").setTitle("Create group").setPositiveButton("OK", null).show();
                        return;
                    }
                }
                PatchGroup group = new PatchGroup(name, false);
                addGroup(context, group);
                Toast.makeText(context, "Group \"" + name + "\" created", Toast.LENGTH_LONG).show();
                // The callback receives the newly saved PatchGroup.
                callback.accept(group);
            }
        };
        DialogUtils.showTextInputDialog(context, "Create group", "Group name", null, null, onNameEntered);
    }

    /**
     * Not synchronized itself; the store's lock is taken only inside the OK handler. The first
     * option is preselected, and the callback gets Boolean.TRUE after a deletion or Boolean.FALSE
     * on Cancel.
     */
    public void confirmDeleteGroup(final Context context, final PatchLibrary store, final PatchGroup group, final Consumer callback) {
        new AlertDialog.Builder(context).setTitle("Delete group").setSingleChoiceItems(new String[]{"Delete group only", "Delete group and patches from Library"}, 0, null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Choice index 1 also deletes the group's patches from the library before the
                // group itself is removed.
                if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 1) {
                    store.removeGroupPatches(group);
                }
                synchronized (PatchGroupStore.this) {
                    if (group.equals(activeGroup)) {
                        activeGroup = null;
                    }
                    groups.remove(group);
                    saveGroups(context);
                }
                Toast.makeText(context, "Group \"" + group.getName() + "\" deleted", Toast.LENGTH_LONG).show();
                callback.accept(Boolean.TRUE);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                callback.accept(Boolean.FALSE);
            }
        }).show();
    }

    public PatchGroup getActiveGroup() {
        return this.activeGroup;
    }

    /**
     * Returns a new list of persisted groups followed by pending ones; when the hideDemoPatches
     * preference is true, pending groups are left out.
     */
    public synchronized ArrayList getVisibleGroups(Context context) {
        ArrayList arrayList;
        arrayList = new ArrayList(this.groups);
        if (!BillingApp.getPrefs().getBoolean(context.getString(R.string.hideDemoPatches), false)) {
            arrayList.addAll(this.pendingGroups);
        }
        return arrayList;
    }

    /**
     * Linear search by exact name over persisted groups, returning the first match or null; the
     * context goes unused.
     */
    public synchronized PatchGroup findGroupByName(Context context, String name) {
        Iterator it = getGroups().iterator();
        while (it.hasNext()) {
            PatchGroup group = (PatchGroup) it.next();
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Changes made to the returned list stay unsaved until saveGroups runs.
     */
    public synchronized ArrayList getGroups() {
        return this.groups;
    }

    /**
     * A null list does nothing; otherwise the list goes to PatchGroup.removePatches, followed by
     * one save and a toast.
     */
    public synchronized void removePatchesFromGroup(Context context, PatchGroup group, List<Integer> removing) {
        if (removing != null) {
            group.removePatches(removing);
            saveGroups(context);
            Toast.makeText(context, "Removed from group \"" + group.getName() + "\"", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Entering the current name returns without saving or running the callback; a name held by
     * another persisted group shows an alert instead.
     */
    public synchronized void promptRenameGroup(final Context context, final PatchGroup group, final Runnable callback) {
        Consumer onNameEntered = new Consumer<String>() {
            @Override
            public void accept(String name) {
                onNameEntered(name);
            }

            public void onNameEntered(String name) {
                if (name.equals(group.getName())) {
                    return;
                }
                Iterator it = getGroups().iterator();
                while (it.hasNext()) {
                    if (((PatchGroup) it.next()).getName().equals(name)) {
                        new AlertDialog.Builder(context).setMessage("A group with the name \"" + name + "\" already exists").setTitle("Rename group").setPositiveButton("OK", null).show();
                        return;
                    }
                }
                group.setName(name);
                saveGroups(context);
                callback.run();
            }
        };
        DialogUtils.showTextInputDialog(context, "Rename group", "Group name", group.getName(), null, onNameEntered);
    }

    /**
     * Writes the persisted list as JSON under the groups key; apply() updates memory at once and
     * writes to disk in the background.
     */
    public synchronized void saveGroups(Context ctx) {
        SharedPreferences.Editor editor = BillingApp.getPrefs().edit();
        String value = toJson();
        editor.putString(ctx.getString(R.string.groups), value);
        editor.apply();
        Log.d("PatchGroup", "Groups saved");
    }

    public void setActiveGroup(PatchGroup group) {
        this.activeGroup = group;
    }

    /**
     * Replaces the list without saving and clears the active group.
     */
    public synchronized void setGroups(ArrayList list) {
        this.activeGroup = null;
        this.groups = list;
    }

    /**
     * Produces the JSON that the constructor later reads back through parseGroups.
     */
    public String toJson() {
        return new Gson().toJson(this.groups);
    }
}
