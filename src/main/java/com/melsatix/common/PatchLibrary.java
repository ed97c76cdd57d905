/*
 * Holds every patch in one sorted set, loading user patches from the app's files directory and
 * built-in patches from asset folders, one folder per group. Each asset folder becomes a pending
 * group in PatchGroupStore, and its patches are added to that group by name. Adding and removing
 * work only on patches without a group, touch storage through Patch.save and Patch.delete, and
 * post message code 4 to the app handler when one exists. Slot assignments live in preferences as
 * the slot prefix plus the slot name, mapped to a patch name.
 */
package com.melsatix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PatchLibrary {
    private BillingApp app;
    /**
     * A TreeSet with no comparator orders its elements by Patch's natural ordering, which also
     * decides which patches count as duplicates.
     */
    private TreeSet patches;

    public PatchLibrary(BillingApp app, AmpController ampController, PatchGroupStore groupStore) {
        this.patches = new TreeSet();
        this.app = app;
        // Every file in the app's private files directory is read as a user patch; one that throws
        // IOException is logged and skipped.
        for (File file : app.getFilesDir().listFiles()) {
            try {
                this.patches.add(ampController.loadPresetFile(file));
            } catch (IOException e) {
                Log.e("PatchLibrary", "load user", e);
            }
        }
        // built-in patches: one asset folder per group
        try {
            AssetManager assets = this.app.getAssets();
            // Each folder under the patches asset directory becomes a pending group, and its
            // folder name is passed to readPreset for every file inside.
            for (String group : assets.list("patches")) {
                PatchGroup patchGroup = groupStore.createGroup(app, group);
                String[] fileList = assets.list("patches/" + group);
                int i = 0;
                while (i < fileList.length) {
                    // The stream is closed after each file, and i advances on both success and
                    // failure, so one unreadable file doesn't halt the loop.
                    try (InputStream input = assets.open("patches/" + group + "/" + fileList[i])) {
                        Patch patch = ampController.readPreset(input, group);
                        this.patches.add(patch);
                        if (patchGroup != null) {
                            patchGroup.addPatch(patch.getName());
                        }
                        i++;
                    } catch (IOException e2) {
                        Log.e("PatchLibrary", "load demo", e2);
                        i++;
                    }
                }
            }
        } catch (IOException e3) {
            Log.e("PatchLibrary", "load demo", e3);
        }
    }

    /**
     * Any patch without a group that has the same name is deleted from storage and the set before
     * the new one is saved; if that save fails, false is returned and the old patch stays deleted.
     */
    public synchronized boolean addPatch(Patch patch) {
        String name = patch.getName();
        Iterator it = this.patches.iterator();
        while (it.hasNext()) {
            Patch patch2 = (Patch) it.next();
            if (!patch2.hasGroup() && name.equals(patch2.getName())) {
                patch2.delete(this.app);
                it.remove();
            }
        }
        try {
            patch.save(this.app);
        } catch (IOException e) {
            Log.e("PatchLibrary", "add failed", e);
            return false;
        }
        this.patches.add(patch);
        Handler handler = this.app.getHandler();
        if (handler == null) {
            return true;
        }
        // Sends what-code 4, the same code removePatch and removeAllUserPatches send; with no
        // handler the add still returns true.
        Message.obtain(handler, 4).sendToTarget();
        return true;
    }

    /**
     * Removes every preference whose key starts with the slot prefix, clearing all slot
     * assignments in one apply(); the context goes unused.
     */
    public void clearPatchSlots(Context context) {
        String prefix = this.app.getString(R.string.slotPrefix);
        SharedPreferences.Editor prefEditor = BillingApp.getPrefs().edit();
        for (String entry : BillingApp.getPrefs().getAll().keySet()) {
            if (entry.startsWith(prefix)) {
                prefEditor.remove(entry);
            }
        }
        prefEditor.apply();
    }

    /**
     * True when any stored patch satisfies patch.matches; null input gives false.
     */
    public synchronized boolean containsSimilarPatch(Patch patch) {
        if (patch != null) {
            for (Patch existing : (TreeSet<Patch>) this.patches) {
                if (patch.matches(existing)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exact name comparison; name must not be null.
     */
    public synchronized boolean hasPatchNamed(String name) {
        Iterator it = this.patches.iterator();
        while (it.hasNext()) {
            if (name.equals(((Patch) it.next()).getName())) {
                return true;
            }
        }
        return false;
    }

    public synchronized Patch findPatchByName(String name) {
        for (Patch patch : (TreeSet<Patch>) this.patches) {
            if (name.equals(patch.getName())) {
                return patch;
            }
        }
        return null;
    }

    /**
     * Resolves names through the app-wide library from BillingApp.getPatchStore() and removes
     * names that no longer resolve from the list getPatchNames returns, without saving the group.
     */
    public synchronized ArrayList getGroupPatches(PatchGroup group) {
        ArrayList patches;
        patches = new ArrayList();
        PatchLibrary store = BillingApp.getPatchStore();
        ListIterator iter = group.getPatchNames().listIterator();
        while (iter.hasNext()) {
            Patch patch = store.findPatchByName((String) iter.next());
            if (patch == null) {
                iter.remove();
            } else {
                patches.add(patch);
            }
        }
        return patches;
    }

    /**
     * Leaves out grouped patches when the hideDemoPatches preference is true.
     */
    public ArrayList getVisiblePatches() {
        return getPatches(BillingApp.getPrefs().getBoolean(this.app.getString(R.string.hideDemoPatches), false));
    }

    /**
     * When hideGrouped is true, patches that have a group are left out. When false, every patch is
     * returned.
     */
    public synchronized ArrayList getPatches(boolean hideGrouped) {
        ArrayList patches;
        if (hideGrouped) {
            patches = new ArrayList();
            for (Patch patch : (TreeSet<Patch>) this.patches) {
                if (!patch.hasGroup()) {
                    patches.add(patch);
                }
            }
        } else {
            patches = new ArrayList(this.patches);
        }
        return patches;
    }

    /**
     * Scans all preferences for a slot key whose value's string equals the patch name and returns
     * that key minus the prefix, taking the first match in the map's iteration order.
     */
    public String getPatchSlot(Patch patch) {
        Map<String, ?> allPrefs = BillingApp.getPrefs().getAll();
        Set<String> keys = allPrefs.keySet();
        String prefix = this.app.getString(R.string.slotPrefix);
        for (String slotName : keys) {
            if (slotName.startsWith(prefix)) {
                Object v = allPrefs.get(slotName);
                if (v != null && v.toString().equals(patch.getName())) {
                    return slotName.substring(prefix.length());
                }
            }
        }
        return null;
    }

    /**
     * With prefix P and slot name A, the key read is PA, and its stored patch name is then
     * resolved through findPatchByName.
     */
    public Patch getPatchForSlot(String name) {
        String prefName = this.app.getString(R.string.slotPrefix) + name;
        String patchName = BillingApp.getPrefs().getString(prefName, null);
        if (patchName == null) {
            return null;
        }
        return findPatchByName(patchName);
    }

    /**
     * Only patches without a group are deleted, because removePatch skips grouped ones.
     */
    public synchronized void removeGroupPatches(PatchGroup group) {
        Iterator it = getGroupPatches(group).iterator();
        while (it.hasNext()) {
            removePatch((Patch) it.next());
        }
    }

    /**
     * A patch that has a group is left untouched, and the result is true either way.
     */
    public synchronized boolean removePatch(Patch patch) {
        if (!patch.hasGroup()) {
            patch.delete(this.app);
            this.patches.remove(patch);
            Handler handler = this.app.getHandler();
            if (handler != null) {
                Message.obtain(handler, 4).sendToTarget();
            }
        }
        return true;
    }

    /**
     * Deletes every patch without a group from storage and the set, then posts one notification
     * even when nothing was removed.
     */
    public synchronized void removeAllUserPatches() {
        Iterator it = this.patches.iterator();
        while (it.hasNext()) {
            Patch patch = (Patch) it.next();
            if (!patch.hasGroup()) {
                patch.delete(this.app);
                it.remove();
            }
        }
        Handler handler = this.app.getHandler();
        if (handler != null) {
            Message.obtain(handler, 4).sendToTarget();
        }
    }

    /**
     * Drops the patch's current slot key, if any, and stores the new one unless name is empty, so
     * an empty name just clears the slot; both edits share one editor and apply together, and
     * putString overwrites any other patch already in that slot.
     */
    public void setPatchSlot(Patch patch, String name) {
        SharedPreferences.Editor prefEditor = BillingApp.getPrefs().edit();
        String oldSlot = getPatchSlot(patch);
        String prefix = this.app.getString(R.string.slotPrefix);
        if (oldSlot != null) {
            prefEditor.remove(prefix + oldSlot);
        }
        if (name.length() != 0) {
            prefEditor.putString(prefix + name, patch.getName());
        }
        prefEditor.apply();
    }
}
