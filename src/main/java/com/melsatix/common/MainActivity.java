/*
 * Main screen of the amp app: a drawer, a toolbar and a swipeable pager whose pages show the patch
 * library, the editor and, when the amp has a foot controller, a virtual GA-FC. onCreate fetches
 * the application-wide amp controller, patch library and group store, registers a Handler callback
 * on the application, and builds one shared patch list adapter before the pager. Messages from
 * that callback, drawer choices, menu items and activity results all change the amp, the library
 * or the groups, then call reloadPatches, updateConnectionView, populateGroupMenu and
 * updateCurrentPage to redraw. The field actionMode is shared by a multi-select mode and a group
 * reorder mode, and it tells the rest of the class which of the two is showing. Loading a patch
 * goes through loadPatchChecked, which checks the connection and amp family, then
 * loadPatchAfterWarning, which checks for unsaved changes, then loadPatch.
 */
package com.melsatix.common;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The singletons are read in onCreate and the UI state is rebuilt from them each time something
 * changes. The field actionMode is non-null only while a selection or reorder mode is showing, and
 * each callback's onDestroyActionMode sets it back to null.
 */
public class MainActivity extends AmpActivity
    implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Each callback's onCreateActionMode stores a value as the tag of its ActionMode. NONE is
     * never stored; getActionModeType returns it when no mode is open.
     */
    public static enum ActionModeType
    {
        NONE,
        SELECTION,
        REORDER
    }

    /**
     * The Application instance, cast in onCreate. It is used as the message source through
     * setCallback, for purchase checks and hotkey handling, and as a context for preference keys.
     */
    private BillingApp purchases;
    private AmpController amp;
    private PatchLibrary patchLibrary;
    private PatchGroupStore groupStore;
    /**
     * A single adapter created by initPatchList. It is shared with other classes through
     * getPatchList, and every refresh path calls reloadPatches on it with the amp's current patch
     * name.
     */
    private PatchListAdapter patchList;
    /**
     * Set by startSelectionMode or by the reorder menu item, and cleared in both callbacks'
     * onDestroyActionMode. updateSelectionCount expects it to be non-null.
     */
    private ActionMode actionMode;
    private Drawable dirtyIcon;
    private Drawable ampIcon;
    /**
     * The id of the drawer item that updateCurrentPage checked last, kept so it can be unchecked
     * on the next page or group change. It stays 0 until the first successful check.
     */
    private int checkedMenuItemId;
    private NavigationView navigationView;
    private ViewPager2 viewPager;
    private MainPagerAdapter pagerAdapter;
    private ImportHandler patchImporter;
    /**
     * Set just before SettingsActivity starts. onResume uses it to refresh the fragments and the
     * patch list once, then clears it.
     */
    private boolean returnedFromSettings;

    /**
     * These three launchers are registered in onCreate, as registerForActivityResult requires, and
     * their callbacks are the only places that read the results of file picking and group or patch
     * selection.
     */
    private ActivityResultLauncher openFileLauncher;
    private ActivityResultLauncher selectGroupLauncher;
    private ActivityResultLauncher selectPatchesLauncher;

    /**
     * Only logs. The work that depends on the Application is done in onCreate.
     */
    public MainActivity()
    {
        super();
        Log.d("MainActivity", "new MainActivity");
    }

    /**
     * Page 0 is the library and page 1 is the editor. Page 2, the GA-FC page, exists only when the
     * amp has a foot controller.
     */
    private class MainPagerAdapter extends FragmentStateAdapter
    {
        /**
         * Binds the adapter to this activity's fragment manager, which is the manager
         * refreshEditors and refreshLibrary search by tag.
         */
        public MainPagerAdapter(FragmentActivity activity)
        {
            super(activity);
        }

        /**
         * Positions outside 0 to 2 return null. getItemCount keeps the pager within that range.
         */
        @Override
        public Fragment createFragment(int position)
        {
            Log.d("MainActivity", "createFragment "+position);
            switch (position){
                case 0: return new LibraryFragment();
                case 1: return new EditorFragment();
                case 2: return new GAFCFragment();
            }
            return null;
        }

        @Override
        public int getItemCount()
        {
            // Evaluated when the pager asks for the count, so the GA-FC page only exists while the
            // current amp has a foot controller.
            return amp.hasFootController() ? 3 : 2;
        }

        /**
         * FragmentStateAdapter tags each fragment "f" plus its item id, and with the default ids
         * that is the position, so "f1" is the editor and "f2" is the GA-FC page. A page the pager
         * has not created yet is not found and is skipped.
         */
        private void refreshEditors()
        {
            EditorFragment editor =
                (EditorFragment)getSupportFragmentManager().findFragmentByTag("f1");
            if (editor != null) { editor.updateControls(); }

            GAFCFragment gafc =
                (GAFCFragment)getSupportFragmentManager().findFragmentByTag("f2");
            if (gafc != null) { gafc.updateControls(); }
        }

        /**
         * Tells the library page to update its visibility. A library page that has not been
         * created yet is skipped.
         */
        private void refreshLibrary()
        {
            LibraryFragment library =
                (LibraryFragment)getSupportFragmentManager().findFragmentByTag("f0");
            if (library != null) { library.updateVisibility(); }
        }
    }

    /**
     * Shrinks and fades pages as they move away from the centre. Pages further than one page width
     * away are hidden by setting their alpha to 0.
     */
    private static class ZoomPageTransformer implements ViewPager2.PageTransformer
    {
        /**
         * The smallest scale a page reaches. It is also the lower end of the alpha mapping below,
         * so a page at this scale has alpha 0.5.
         */
        private static final float MIN_SCALE = 0.85f;

        @Override
        public void transformPage(View view, float position)
        {
            final int width = view.getWidth();
            final int height = view.getHeight();

            if (position < -1)
            {
                // -INT_MAX <= position < -1; move off screen
                view.setAlpha(0);
            }
            else if (position <= 1)
            {
                // The scale falls linearly as the page moves away, down to MIN_SCALE. For example,
                // at position 0.1 the scale is 0.9 and alpha is 0.5 + (0.05 / 0.15) * 0.5 ≈ 0.67;
                // at position 0.5 or more the scale stays at 0.85 and alpha at 0.5.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float verticalMargin = height * (1 - scaleFactor) / 2;
                float horizontalMargin = width * (1 - scaleFactor) / 2;
                // The translation pulls a shrunken page back toward the centre. With a 1080×1920
                // page at scale 0.9, the horizontal margin is 54 and the vertical margin is 96, so
                // a page on the left moves by 54 − 48 = 6 px and a page on the right by −6 px.
                if (position < 0)
                {
                    view.setTranslationX(horizontalMargin - verticalMargin / 2);
                }
                else
                {
                    view.setTranslationX(-horizontalMargin + verticalMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size. Linear mapping from (MIN_SCALE, 1] to [0.5, 1]
                view.setAlpha(0.5f + (scaleFactor - MIN_SCALE)/(1 - MIN_SCALE) * (1 - 0.5f));
            }
            else
            {
                // 1 < position <= +INT_MAX; move off screen
                view.setAlpha(0);
            }
        }
    }

    /**
     * Multi-select mode over the patch list. Its menu depends on whether a group or the whole
     * library is showing, and ending the mode clears the selection in every case.
     */
    private class PatchSelectionCallback implements ActionMode.Callback
    {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // The menu is never changed here. updateSelectionCount changes only the title and
            // calls invalidate, so returning false is enough.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Clearing the field makes getActionModeType report NONE before the adapter clears its
            // selection.
            actionMode = null;
            patchList.clearSelection();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            int id = item.getItemId();
            if (id == R.id.addToGroup){
                // The selected names are copied into the intent before mode.finish clears the
                // selection. The selectGroupLauncher callback later adds those names to the chosen
                // group.
                Intent intent = new Intent(MainActivity.this, SelectGroupActivity.class);
                ArrayList<String> selectedPatches = patchList.getSelectedNames();
                intent.putStringArrayListExtra("selectedPatches", selectedPatches);
                selectGroupLauncher.launch(intent);
                mode.finish();
                return true;
            }
            else if (id == R.id.removeFromGroup){
                // This item appears only in the group menu. It still checks for an active group,
                // and it passes list positions to the group store rather than names. After
                // removal, the list is reloaded and the connection view re-runs selectByName.
                PatchGroup activeGroup = groupStore.getActiveGroup();
                if (activeGroup != null) {
                    List<Integer> positions = patchList.getSelectedPositions();
                    groupStore.removePatchesFromGroup(MainActivity.this, activeGroup, positions);
                    patchList.reloadPatches(amp.getPatchName());
                    updateConnectionView();
                }
                mode.finish();
                return true;
            }
            else if (id == R.id.share){
                // The mode is passed on and sharePatches finishes it after the export. Passing
                // null as the name makes the shared file take the first selected patch's name.
                sharePatches(mode, null, patchList.getSelectedPatches());
                return true;
            }
            else if (id == R.id.deletePatch){
                // The mode stays open until one of the confirmation dialog's buttons finishes it,
                // so the selection remains visible while the user decides.
                confirmDeletePatches(mode, patchList.getSelectedPatches());
                return true;
            }
            else if (id == R.id.selectAll){
                // Selecting all keeps the mode open. The adapter is expected to report the new
                // count through updateSelectionCount.
                patchList.selectAll();
                return true;
            }
            // Returning false lets any other item fall through to default handling.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // The group menu is used when a group is active, and the library menu otherwise.
            // updateCurrentPage ends the mode when the group changes, so the menu cannot go stale.
            int menuId = (groupStore.getActiveGroup() != null) ?
                R.menu.groupSelection : R.menu.librarySelection;
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(menuId, menu);
            // The tag is what getActionModeType returns. The selection is cleared here so the mode
            // starts with nothing selected.
            mode.setTag(ActionModeType.SELECTION);
            patchList.clearSelection();
            return true;
        }
    }

    /**
     * Lets the user reorder the active group's list. The mode has no menu items, and the new order
     * is written back only when the mode ends, whether by the user or by updateCurrentPage.
     */
    private class GroupReorderCallback implements ActionMode.Callback
    {
        /**
         * The group is captured when the mode starts, so the order is saved into that group even
         * if the active group has changed by the time the mode ends.
         */
        private PatchGroup group;

        private GroupReorderCallback(PatchGroup group)
        {
            this.group = group;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // store the group in the order shown by the list
            group.clearPatches();
            // The group is rebuilt by name from the list's current order. For example, if A, B, C
            // is dragged into C, A, B, the group becomes C, A, B.
            int count = patchList.getItemCount();
            for (int i = 0; i < count; i++) {
                Patch p = patchList.getPatch(i);
                group.addPatch(p.getName());
            }
            // The group is saved before actionMode is cleared. The field is cleared before
            // notifyDataSetChanged, so rows rebound afterwards see getActionModeType report NONE.
            groupStore.saveGroups(MainActivity.this);
            actionMode = null;
            patchList.notifyDataSetChanged();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // The tag is set before the rows are rebound, so the list can draw them for
            // reordering.
            mode.setTag(ActionModeType.REORDER);
            patchList.notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Needs amp to be set. onCreate calls this before creating the pager adapter, so the list
     * exists before any fragment is built.
     */
    private void initPatchList()
    {
        patchList = new PatchListAdapter(this);
        patchList.reloadPatches(amp.getPatchName());
    }

    /**
     * Builds the save dialog. It holds the name box, plus a checkbox and spinner that choose an
     * amp slot to upload to as well. OK is disabled while the name is empty.
     */
    private void showSavePatchDialog()
    {
        View content = View.inflate(this, R.layout.dialogSavePatch, null);
        final AppCompatEditText nameBox = (AppCompatEditText)content.findViewById(R.id.patchNameEdit);
        final CheckBox hotkeyBox = (CheckBox)content.findViewById(R.id.channelCheck);
        final Spinner hotkeySpecSpinner = (Spinner)content.findViewById(R.id.channelSpinner);

        // A null array means the amp offers no slots. The slot controls are then hidden, and OK
        // passes -1 as the slot.
        final int slots[] = amp.getChannelSlots();
        if (slots != null) {
            final String spinnerValues[] = new String[slots.length];
            for (int i = 0; i < slots.length; ++i){
                // Each spinner entry is the amp's label for the slot at the same index, so the
                // spinner's selected position indexes back into slots when OK is pressed.
                spinnerValues[i] = amp.formatParamName(slots[i], " ");
            }
            // The spinner is enabled only while the checkbox is ticked. Before the first change,
            // its state comes from the layout.
            hotkeyBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        hotkeySpecSpinner.setEnabled(isChecked);
                    }
                });
            ArrayAdapter array = new ArrayAdapter(this, android.R.layout.simple_spinner_item,
                spinnerValues);
            array.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            hotkeySpecSpinner.setAdapter(array);
            // For example, with slots {1, 2, 3, 4} and current slot 3, the spinner shows index 2.
            // If the current slot is not in the array, index 0 is used.
            int currentSlot = amp.getCurrentSlot();
            // Preselects the amp's current slot in the list, and falls back to the first
            // entry when none matches.
            int foundPos = -1;
            for (int i = 0; i < slots.length; ++i){
                if (slots[i] == currentSlot){
                    foundPos = i;
                    break;
                }
            }
            if (foundPos == -1) { foundPos = 0; }
            hotkeySpecSpinner.setSelection(foundPos);
        }
        else {
            hotkeyBox.setVisibility(View.GONE);
            hotkeySpecSpinner.setVisibility(View.GONE);
        }

        // The name box is prefilled with the amp's current patch name, so saving again keeps the
        // same name unless the user edits it.
        String patchName = amp.getPatchName();
        if (patchName != null) {
            nameBox.append(patchName);
        }
        // The amp supplies the input filters, so only names it accepts can be typed.
        nameBox.setFilters(amp.getInputFilters());

        final AlertDialog d = new AlertDialog.Builder(this)
            .setTitle("Save patch")
            .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id)
                {
                    // The slot id stays -1 unless the checkbox is ticked. savePatch treats -1 as
                    // saving to the library only, with no upload.
                    String newName = nameBox.getText().toString();
                    int slotId = -1;
                    if (hotkeyBox.isChecked()){
                        slotId = slots[hotkeySpecSpinner.getSelectedItemPosition()];
                    }
                    savePatchWithConfirm(newName, slotId);
                }
            })
            .setNegativeButton("Cancel", null)
            .create();
        // The dialog padding is given in density-independent units and converted to pixels. At
        // density 2.0, the horizontal padding is 38 px and the vertical padding is 10 px.
        final float density = DialogUtils.density;
        d.setView(content,
            (int)(19 * density), (int)(5 * density), (int)(19 * density), (int)(5 * density));
        Window w = d.getWindow();
        // Asks for the soft keyboard to open with the dialog, because the name box is where the
        // user starts.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Enables OK while the name box holds text and disables it when the box is empty.
        nameBox.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s)
            {
                if (TextUtils.isEmpty(s)){
                    d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
                else {
                    d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}
        });
        // AlertDialog.getButton only returns the buttons once the dialog exists on screen, so the
        // initial disable below must come after show.
        d.show();
        // The text watcher fires only on edits, so an empty prefill needs OK disabled here.
        if (patchName == null || patchName.length() == 0){
            d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    /**
     * Called with a null mode from the single-patch menu and with the selection mode from
     * multi-select. An empty list returns at once and leaves any mode open.
     */
    private void confirmDeletePatches(final ActionMode mode, final List<Patch> patches)
    {
        if (patches.size() == 0){
            return;
        }

        String message;
        String title;
        // For example, three patches give the message "delete these 3 patches" and the title
        // "Delete Patches". One patch quotes its name and uses the singular title.
        if (patches.size() > 1){
            message = "Are you sure you want to delete these " + patches.size() + " patches?";
            title = "Delete Patches";
        }
        else {
            message = "Are you sure you want to delete \""+patches.get(0).toString()+"\"?";
            title = "Delete Patch";
        }
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setTitle(title)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Each patch is removed on its own, and the loop goes on after a failure, so
                    // two failures show two toasts.
                    for (Patch patch : patches){
                        if (!patchLibrary.removePatch(patch)){
                            String error = "Unable to delete patch";
                            Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
                        }
                    }
                    // The mode is finished after the removals so the selection is cleared only
                    // once the list has changed.
                    if (mode != null){
                        mode.finish();
                    }
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    if (mode != null){
                        mode.finish();
                    }
                }
            })
            .show();
    }

    /**
     * The renamed copy is added only after the original is removed, and group references are
     * renamed only if both steps succeed. A toast appears only when the removal fails.
     */
    private void renamePatch(Patch original, Patch renamed)
    {
        if (patchLibrary.removePatch(original)){
            if (patchLibrary.addPatch(renamed)){
                groupStore.renamePatches(this, original.getName(), renamed.getName());
            }
        }
        else {
            String error = "Unable to rename patch";
            Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces any library patch with the same name, builds a new patch from the amp's current
     * state, and optionally uploads it to a slot.
     */
    private void savePatch(String name, int slotId)
    {
        // Removing the patch first lets addPatch store the new one under a name already in use.
        Patch found = patchLibrary.findPatchByName(name);
        if (found != null){
            patchLibrary.removePatch(found);
        }

        // The amp's name is set before createPreset so the new patch carries the name the user
        // typed.
        if (!name.equals(amp.getPatchName())){
            amp.setPatchName(name);
        }
        Patch patch = amp.createPreset(this);
        if (patchLibrary.addPatch(patch)){
            // The upload happens only when a slot was chosen and beginUpload succeeds. runWhenIdle
            // is given null, so nothing runs when the upload ends.
            if (slotId != -1){
                if (amp.beginUpload(this)){
                    amp.uploadPreset(this, patch, slotId);
                    amp.runWhenIdle(this, null);
                }
            }
            // The dirty flag is cleared only after the patch is stored. Listeners are notified
            // only when setDirtyFlag returns true.
            if (amp.setDirtyFlag(false)){
                amp.notifyStateChanged();
            }
        }
        else {
            String error = "Unable to save patch";
            Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uploads with slot -1, the same value savePatch uses for no slot. If beginUpload refuses,
     * nothing is sent and no message is shown.
     */
    private void loadPatch(final Patch patch)
    {
        if (amp.beginUpload(this)){
            amp.uploadPreset(this, patch, -1);
            amp.runWhenIdle(this, null);
        }
    }

    /**
     * Warns only if the amp has unsaved changes and the setting is on. A missing setting counts as
     * on, because the default is true. Answering No keeps the amp's current patch.
     */
    private void loadPatchAfterWarning(final Patch patch)
    {
        SharedPreferences prefs = BillingApp.getPrefs();
        if (amp.isDirty() && prefs.getBoolean(getString(R.string.prefWarnUnsaved), true)){
            new AlertDialog.Builder(this)
                .setMessage("The patch on your amplifier has not been saved. If you load a new "
                    +"patch your changes will be lost. Continue?")
                .setTitle("Load patch")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        loadPatch(patch);
                    }
                })
                .setNegativeButton("No", null)
                .show();
        }
        else {
            loadPatch(patch);
        }
    }

    /**
     * Routes numbered messages from the application to UI actions. Every code returns true,
     * including the ones the switch does not list.
     */
    private void registerDeviceMessages()
    {
        purchases.setCallback(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what){
                case 0:
                    // Case 0: obj holds the device description. A new amp can change
                    // hasFootController and the channel slots, so the page count, the editors and
                    // the group menu are all refreshed.
                    String connectMessage = msg.obj.toString() + " connected";
                    Toast.makeText(
                        MainActivity.this, connectMessage, Toast.LENGTH_LONG).show();
                    // The new amp may add or drop the GA-FC page.
                    pagerAdapter.notifyDataSetChanged();
                    pagerAdapter.refreshEditors();
                    populateGroupMenu();
                    break;

                case 1:
                    String disconnectMessage = msg.obj.toString() + " disconnected";
                    // Case 1: arg1 carries a disconnect reason code. A code fromCode cannot map
                    // gives null, and the toast then has a single line.
                    AmpController.DisconnectReason reason =
                        AmpController.DisconnectReason.fromCode(msg.arg1);
                    if (reason != null) {
                        switch (reason) {
                            case USB_DISCONNECTED:
                                disconnectMessage += "\nUSB connection lost";
                                break;
                            case BLE_DISCONNECTED:
                                disconnectMessage += "\nBLE connection lost";
                                break;
                            case AMP_NOT_RESPONDING:
                                disconnectMessage += "\nAmp not responding";
                                break;
                        }
                    }
                    Toast toast = Toast.makeText(
                        MainActivity.this, disconnectMessage, Toast.LENGTH_LONG);
                    // center text on two-line message toasts
                    View toastView = toast.getView();
                    if (toastView != null) {
                        TextView text = (TextView) toastView.findViewById(android.R.id.message);
                        if (text != null) {
                            text.setGravity(Gravity.CENTER);
                        }
                    }
                    toast.show();
                    pagerAdapter.refreshEditors();
                    updateConnectionView();
                    break;

                case 2:
                    // Case 2 only redraws the connection line. Case 4 reloads the list and then
                    // redraws it.
                    updateConnectionView();
                    break;

                case 4:
                    refreshPatchList();
                    break;

                case 5:
                    // Cases 5 and 6: arg1 is a string resource naming the blocked action. If the
                    // other feature is already owned, only the missing feature is offered. For
                    // example, a locked library with an unlocked editor offers "unlock_library",
                    // and with neither unlocked it offers "unlock_all".
                    if (purchases.isEditorUnlocked()){
                        purchases.showUpgradeDialog(MainActivity.this,
                            "The library feature must be purchased to " + getString(msg.arg1) + ".",
                            "unlock_library");
                    }
                    else {
                        purchases.showUpgradeDialog(MainActivity.this,
                            "The product must be purchased to " + getString(msg.arg1)+".",
                            "unlock_all");
                    }
                    break;

                case 6:
                    if (purchases.isLibraryUnlocked()){
                        purchases.showUpgradeDialog(MainActivity.this,
                            "The editor feature must be purchased to " + getString(msg.arg1)+".",
                            "unlock_editor");
                    }
                    else {
                        purchases.showUpgradeDialog(MainActivity.this,
                            "The product must be purchased to " + getString(msg.arg1)+".",
                            "unlock_all");
                    }
                    break;

                case 7:
                    // Case 7 hands files waiting for import to the importer, which adds them to
                    // the library.
                    patchImporter.processPendingImports(MainActivity.this, patchLibrary);
                    break;

                case 8:
                    // Cases 8 and 9 do the same as the on-screen up and down buttons. Those
                    // handlers ignore their View, so null is passed.
                    upButtonClicked(null);
                    break;

                case 9:
                    downButtonClicked(null);
                    break;

                case 10:
                    // Case 10: obj is a patch name. A name not in the library is ignored, and a
                    // known one goes through all of loadPatchChecked's checks.
                    String patchName = (String)msg.obj;
                    Patch patch = patchLibrary.findPatchByName(patchName);
                    if (patch != null) {
                        loadPatchChecked(patch);
                    }
                    break;

                case 11:
                    // Case 11: obj is a group name. An unknown name is ignored.
                    PatchGroup group = groupStore.findGroupByName(MainActivity.this,
                        (String) msg.obj);
                    if (group != null) {
                        selectGroup(group);
                    }
                    break;

                // Writes the group's patches across the amp's slots, then selects slot 1. A group
                // with no patches, or an amp with no slots, writes nothing.
                case 12:
                    group = groupStore.findGroupByName(MainActivity.this,
                        (String) msg.obj);
                    if (group != null) {
                        List<Patch> patches = patchLibrary.getGroupPatches(group);
                        int[] slots = amp.getChannelSlots();
                        if (patches.size() > 0 && slots != null) {
                            Patch[] patchArray = new Patch[slots.length];
                            // Bank swapping is used only if the amp supports it, whatever the
                            // group's own setting says.
                            boolean swapBanks = amp.supportsBankSwap() ?
                                group.isWriteHotkeySwapBanks() : false;
                            AmpActivity.fillPatchSlots(slots, patches, patchArray, swapBanks);
                            writePatches(slots.length, patchArray);
                            amp.selectSlot(1);
                        }
                    }
                    break;

                // Case 13 follows a purchase update. The upgrade item is hidden once either
                // feature is owned, then the current intent is run through handleIntent again.
                case 13: {
                    // remove the upgrade menu item
                    Menu navMenu = navigationView.getMenu();
                    if (purchases.isEditorUnlocked() || purchases.isLibraryUnlocked()) {
                        navMenu.findItem(R.id.navUpgrade).setVisible(false);
                    }
                    String billingErrorMessage = (String)msg.obj;
                    if (billingErrorMessage != null) {
                        Toast.makeText(MainActivity.this, billingErrorMessage, Toast.LENGTH_LONG).show();
                    }
                    handleIntent(getIntent());
                    break;
                }

                case 14:
                    // Case 14 asks the amp controller to refresh the UI with this activity as its
                    // context.
                    amp.refreshUi(MainActivity.this);
                    break;

                case 15: {
                    // Case 15 shows a plain dialog whose title and message come from the message's
                    // data bundle.
                    Bundle bundle = msg.getData();
                    new AlertDialog.Builder(MainActivity.this)
                        .setMessage(bundle.getString("message"))
                        .setTitle(bundle.getString("title"))
                        .setPositiveButton("OK", null)
                        .show();
                    break;
                }
                }
                return true;
            }
        });
    }

    /**
     * True until the welcome dialog's Continue button stores the preference. Until then,
     * handleIntent ignores any incoming files.
     */
    private boolean isFirstRun()
    {
        SharedPreferences prefs = BillingApp.getPrefs();
        return !prefs.getBoolean(getString(R.string.prefWelcomeShown), false);
    }

    /**
     * Syncs the title, the checked drawer item and the toolbar menu with the visible page and the
     * active group. It runs on every page change and after group changes.
     */
    private void updateCurrentPage()
    {
        String title = null;
        int checkedId = 0;
        switch (viewPager.getCurrentItem()){
            case 0:
                PatchGroup activeGroup = groupStore.getActiveGroup();
                if (activeGroup == null) { // library
                    title = "Library";
                    checkedId = R.id.navLibrary;
                }
                else { // group item
                    title = activeGroup.getName();
                    // A group's drawer item id is the position populateGroupMenu gave it, so that
                    // position is what gets checked.
                    checkedId = activeGroup.getPosition();
                }
                break;
            case 1:
                title = "Editor";
                checkedId = R.id.navEditor;
                break;
            case 2:
                title = "Virtual GA-FC";
                checkedId = R.id.navGafc;
                break;
        }
        Menu menu = navigationView.getMenu();
        // If a group has no menu item, for example because the group limit hid it, the old item is
        // still unchecked but checkedMenuItemId keeps its previous value.
        MenuItem checkedItem = menu.findItem(checkedId);
        MenuItem prevCheckedItem = menu.findItem(checkedMenuItemId);
        if (prevCheckedItem != null){
            prevCheckedItem.setChecked(false);
        }
        if (checkedItem != null) {
            checkedItem.setChecked(true);
            checkedMenuItemId = checkedId;
        }
        // Any open mode is ended when the page or group changes. For a reorder mode, this saves
        // the group order.
        if (actionMode != null){
            actionMode.finish();
        }
        setTitle(title);
        // Invalidating the menu makes onCreateOptionsMenu rebuild the group actions for the new
        // page.
        invalidateOptionsMenu();
    }

    /**
     * Passes the intent to the importer only after the welcome dialog has been accepted. The
     * purchase update in case 13 runs this again for the launch intent.
     */
    private void handleIntent(final Intent intent)
    {
        // Only an intent that carries files is an import; the launch intent is not.
        if (isFirstRun() || intent == null || (intent.getData() == null && intent.getClipData() == null)){
            return;
        }
        patchImporter.importFromIntent(this, getContentResolver(), patchLibrary, intent);
    }

    /**
     * Does nothing if the name is unchanged. The renamed copy is made before any dialog, so the
     * Yes button renames exactly what was typed.
     */
    private void promptRenamePatch(final Patch patch, String name)
    {
        if (name.equals(patch.getName())){
            return;
        }
        final Patch existing = patchLibrary.findPatchByName(name);
        final Patch renamed = patch.copyTo(purchases, name);
        // With no other patch of that name, the rename happens at once. Otherwise the user must
        // confirm the overwrite first.
        if (existing == null){
            renamePatch(patch, renamed);
        }
        else {
            new AlertDialog.Builder(this)
                .setMessage("A patch named \""+name+"\" already exists in the library. "
                    +"Do you want to overwrite it?")
                .setTitle("Overwrite patch?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        renamePatch(patch, renamed);
                    }
                })
                .setNegativeButton("No", null)
                .show();
        }
    }

    /**
     * Saves straight away when no library patch has the name, or when the found patch reports
     * hasGroup. In any other case, the user confirms the overwrite first.
     */
    private void savePatchWithConfirm(final String name, final int slotId)
    {
        Patch found = patchLibrary.findPatchByName(name);
        if (found == null || found.hasGroup()){
            savePatch(name, slotId);
        }
        else {
            new AlertDialog.Builder(this)
                .setMessage("A patch named \""+name+"\" already exists in the library. "
                    +"Do you want to overwrite it?")
                .setTitle("Overwrite patch?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        savePatch(name, slotId);
                    }
                })
                .setNegativeButton("No", null)
                .show();
        }
    }

    /**
     * A null group shows the whole library. The drawer and title are updated before the list is
     * reloaded.
     */
    private void selectGroup(PatchGroup group)
    {
        groupStore.setActiveGroup(group);
        // Ends a reorder mode first, so the old group is saved from its own list.
        updateCurrentPage();
        patchList.reloadPatches(amp.getPatchName());
        updateConnectionView();
        // When a group is chosen and the amp's current patch is in the library, the first patch of
        // the reloaded list is loaded. For example, choosing a group whose first patch is X loads
        // X after the usual checks.
        if (group != null && patchLibrary.hasPatchNamed(amp.getPatchName())){
            loadPatchChecked(patchList.getPatch(0));
        }
    }

    /**
     * Exports the patches into one cache file and offers it through a share chooser. Both callers
     * that pass null as the name use the first patch's name for the file, and a group share uses
     * the group's name.
     */
    private void sharePatches(final ActionMode mode, String name, List<Patch> patches)
    {
        if (patches.size() == 0){
            return;
        }

        // For example, one patch gives the prompt "Share patch using", and four give "Share 4
        // patches using".
        String prompt =  (patches.size() == 1) ?
            "Share patch using" :
            "Share " + patches.size() + " patches using";

        try {
            String fileName = name;
            if (fileName == null) {
                fileName = patches.get(0).getName();
            }
            // The amp decides the file extension, which can depend on how many patches are in the
            // file.
            File sharedFile = new File(getCacheDir(), FileNames.toFileName(fileName) + amp.getPatchFileExtension(this,
                patches.size()));
            FileOutputStream stream = new FileOutputStream(sharedFile);
            boolean exported = amp.exportPreset(this, name, patches, stream, false);
            // The stream is closed before sharing, so the receiving app reads a complete file.
            stream.close();
            if (exported) {
                // The authority must match the file provider declared for this package, or
                // getUriForFile throws.
                Uri fileUri = FileProvider.getUriForFile(
                    MainActivity.this, getPackageName() + ".fileprovider", sharedFile);
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("application/octet-stream");
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The URI is also set as ClipData so that FLAG_GRANT_READ_URI_PERMISSION applies
                // to the app that receives the share.
                send.setClipData(ClipData.newRawUri("", fileUri));
                send.putExtra(Intent.EXTRA_STREAM, fileUri);
                startActivity(Intent.createChooser(send, prompt));
            }
        }
        catch (IOException e){
            // An IOException is only logged and no chooser appears. The mode is still finished
            // below either way.
            Log.d("MainActivity", e.toString());
        }
        if (mode != null){
            mode.finish();
        }
    }

    /**
     * Shown only on first run. The dialog cannot be cancelled, and Continue stays disabled until
     * the agreement box is ticked. Continue stores the preference that isFirstRun reads.
     */
    private void showWelcomeDialog()
    {
        String faqUrl = getString(R.string.faqUrl);
        if (!isFirstRun()){
            // only display for a first run of the app
            return;
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Welcome!");
        View alertView = View.inflate(this, R.layout.dialogWelcome, null);
        String versionString = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version is added to the title when the package lookup succeeds, and left out
            // otherwise.
            versionString = " v"+info.versionName;
        }
        catch (PackageManager.NameNotFoundException e){
            // version will not be shown in dialog
        }
        ((TextView)alertView.findViewById(R.id.welcomeTitle)).setText(
            "Thank you for downloading " + getString(R.string.appName)+versionString+".");
        ((TextView)alertView.findViewById(R.id.welcomeFreeText)).setText(
            "The free version of the app allows you to test your connection and load the "
            +"built-in demo patches.");
        Spannable spannableText;
        if (faqUrl.length() != 0){
            spannableText = new SpannableString("A single in-app purchase is offered if you wish "
                +"to unlock the full feature set; see the Frequently Asked Questions for "
                +"more details.");
            ForegroundColorSpan spannableColorSpan =
                new ForegroundColorSpan(getResources().getColor(
                    ResourceIds.backgroundColorRes));
            // Offsets 87 to 115 cover the words Frequently Asked Questions in the text above, so
            // they must be recounted if that text changes.
            spannableText.setSpan(spannableColorSpan, 87, 115, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
            spannableText = new SpannableString("A single in-app purchase is offered if you wish "
                +"to unlock the full feature set; see the Play Store listing for more details.");
        }
        ((TextView)alertView.findViewById(R.id.welcomePurchaseText)).setText(
            spannableText, TextView.BufferType.SPANNABLE);
        builder1.setView(alertView);
        builder1.setPositiveButton("Continue", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                SharedPreferences.Editor editor = BillingApp.getPrefs().edit();
                // The preference is written through the application context with apply, so the
                // write happens in the background.
                editor.putBoolean(purchases.getString(R.string.prefWelcomeShown), true);
                editor.apply();
            }
        });
        builder1.setCancelable(false);
        AlertDialog dialog = builder1.show();
        // The button exists only after show, so it is disabled here and the checkbox enables it
        // later.
        final Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
        button.setEnabled(false);
        CheckBox agreeCheck = (CheckBox)alertView.findViewById(R.id.welcomeAgree);
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton cb, boolean selected)
            {
                button.setEnabled(selected);
            }
        });
    }

    /**
     * Public entry for a full list reload followed by a redraw of the connection line. Message
     * case 4 also uses it.
     */
    public void refreshPatchList()
    {
        patchList.reloadPatches(amp.getPatchName());
        updateConnectionView();
    }

    /**
     * Redraws the current-patch line from the amp's state and keeps the list selection on the
     * amp's patch when the library has it. The icon bounds set in onCreate are needed because
     * setCompoundDrawables uses each drawable's existing bounds.
     */
    private void updateConnectionView()
    {
        int highlightColor = getResources().getColor(ResourceIds.backgroundColorRes);
        TextView connectionText = (TextView)findViewById(R.id.currentPatch);
        View connectionProgress = findViewById(R.id.connectionProgress);
        String patchName = amp.getPatchName();
        switch (amp.getState()) {
            case CONNECTED:
                // A connected amp with no patch name changes nothing, so the previous text stays.
                if (patchName != null && patchName.length() != 0) {
                    connectionText.setText(patchName);
                    connectionText.setTextColor(Color.WHITE);
                    ampIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    // Unsaved changes make the line clickable and add the dirty icon at its end.
                    // currentPatchClicked then offers the save dialog.
                    if (amp.isDirty()) {
                        connectionText.setClickable(true);
                        connectionText.setCompoundDrawables(ampIcon, null, dirtyIcon, null);
                    } else {
                        connectionText.setClickable(false);
                        connectionText.setCompoundDrawables(ampIcon, null, null, null);
                    }
                    connectionProgress.setVisibility(View.GONE);
                    // A patch name not in the library clears the list selection instead of leaving
                    // an old row selected.
                    if (patchLibrary.hasPatchNamed(patchName)) {
                        patchList.selectByName(patchName);
                    } else {
                        patchList.selectByName(null);
                    }
                }
                break;

            case CONNECTING:
                connectionText.setText("Connecting...");
                connectionText.setClickable(false);
                connectionText.setTextColor(highlightColor);
                // ampIcon is one shared drawable, so its color filter is reset in each state
                // before it is attached.
                ampIcon.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
                connectionText.setCompoundDrawables(ampIcon, null, null, null);
                connectionProgress.setVisibility(View.VISIBLE);
                break;

            case UPLOADING:
                connectionText.setText("Uploading...");
                connectionText.setClickable(false);
                connectionText.setTextColor(highlightColor);
                ampIcon.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
                connectionText.setCompoundDrawables(ampIcon, null, null, null);
                connectionProgress.setVisibility(View.VISIBLE);
                // While uploading, the list selection follows the patch being sent, if it has a
                // name.
                if (patchName != null && patchName.length() != 0) {
                    if (patchLibrary.hasPatchNamed(patchName)) {
                        patchList.selectByName(patchName);
                    } else {
                        patchList.selectByName(null);
                    }
                }
                break;

            case DOWNLOADING:
                // Downloading keeps the previous text and color, changing only clickability, icons
                // and the progress indicator.
                connectionText.setClickable(false);
                connectionText.setCompoundDrawables(ampIcon, null, null, null);
                connectionProgress.setVisibility(View.VISIBLE);
                break;

            case DISCONNECTED:
                connectionText.setText("Connect Amp");
                // A disconnected line is clickable. currentPatchClicked then opens the connect
                // screen when the amp supports upload.
                connectionText.setClickable(true);
                connectionText.setTextColor(highlightColor);
                ampIcon.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
                connectionText.setCompoundDrawables(ampIcon, null, null, null);
                connectionProgress.setVisibility(View.GONE);
                patchList.selectByName(null);
                break;
        }
    }

    /**
     * Reads the tag that each callback's onCreateActionMode stored on the open mode.
     */
    public ActionModeType getActionModeType()
    {
        if (actionMode == null) { return ActionModeType.NONE; }
        return (ActionModeType)actionMode.getTag();
    }

    /**
     * Package-private access to the single shared adapter.
     */
    PatchListAdapter getPatchList()
    {
        return patchList;
    }

    /**
     * Handles one row's menu for a patch at a given list position. Returns true for every item it
     * knows, even when a precondition stops the action, and false otherwise.
     */
    public boolean onPatchMenuItem(int itemId, final int position, final Patch patch)
    {
        if (itemId == R.id.setHotkey) {
            // The dialog starts from the patch's current hotkey, and the key spec it gets back is
            // stored on the patch.
            DialogUtils.showHotkeyDialog(this,
                patchLibrary.getPatchSlot(patch),
                "Press the switch you wish to assign to \"" + patch.getName() + "\"",
                new Consumer<String>() {
                    @Override
                    public void accept(String spec) {
                        patchLibrary.setPatchSlot(patch, spec);
                    }
                });
            return true;
        }
        else if (itemId == R.id.addToGroup) {
            // Uses the same SelectGroupActivity flow as multi-select, with a list holding one
            // name.
            ArrayList<String> selectedPatches = new ArrayList<String>();
            selectedPatches.add(patch.getName());
            Intent intent = new Intent(MainActivity.this, SelectGroupActivity.class);
            intent.putStringArrayListExtra("selectedPatches", selectedPatches);
            selectGroupLauncher.launch(intent);
            return true;
        }
        else if (itemId == R.id.removeFromGroup) {
            PatchGroup activeGroup = groupStore.getActiveGroup();
            if (activeGroup != null) {
                // Removes by list position, matching the multi-select branch, then reloads the
                // list.
                List<Integer> positions = new ArrayList<Integer>();
                positions.add(position);
                groupStore.removePatchesFromGroup(MainActivity.this, activeGroup, positions);
                patchList.reloadPatches(amp.getPatchName());
            }
            return true;
        }
        else if (itemId == R.id.share) {
            ArrayList<Patch> patches = new ArrayList<Patch>();
            patches.add(patch);
            sharePatches(null, null, patches);
            return true;
        }
        else if (itemId == R.id.deletePatch) {
            ArrayList<Patch> patches = new ArrayList<Patch>();
            patches.add(patch);
            confirmDeletePatches(null, patches);
            return true;
        }
        else if (itemId == R.id.renamePatch) {
            // The same input filters as the save dialog apply. The entered name goes through
            // promptRenamePatch for the no-change and overwrite checks.
            DialogUtils.showTextInputDialog(this, "Rename Patch",
                "Patch name", patch.getName(),
                amp.getInputFilters(),
                new Consumer<String>() {
                    @Override
                    public void accept(String name) {
                        promptRenamePatch(patch, name);
                    }
                });
            return true;
        }
        else if (itemId == R.id.writeToAmp) {
            // Nothing happens unless ensureAmpConnected succeeds and the amp has slots.
            if (ensureAmpConnected(amp)) {
                final int slots[] = amp.getChannelSlots();
                if (slots != null) {
                    String spinnerValues[] = new String[slots.length];
                    for (int i = 0; i < slots.length; ++i) {
                        spinnerValues[i] = amp.formatParamName(slots[i], " ");
                    }
                    DialogUtils.showChoiceDialog(this, "Write to amp",
                        "Write \"" + patch.getName() + "\" to channel:",
                        spinnerValues, new Consumer<Integer>() {
                            @Override
                            public void accept(Integer position) {
                                // The chosen position indexes the same slots array the labels were
                                // built from.
                                final int slotId = slots[position.intValue()];
                                if (amp.beginUpload(MainActivity.this)) {
                                    amp.uploadPreset(MainActivity.this, patch, slotId);
                                    // The toast is sent to the UI thread through runOnUiThread,
                                    // whichever thread runs the idle callback.
                                    amp.runWhenIdle(MainActivity.this, new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String message = "\"" +
                                                        patch.getName() + "\" written to " +
                                                        amp.formatParamName(slotId, null);
                                                    Toast.makeText(
                                                        MainActivity.this, message,
                                                        Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });
                }
            }
            return true;
        }
        return false;
    }

    public void contextMenuButtonClicked(View v)
    {
        openContextMenu(v);
    }

    /**
     * With an active amp, tapping the line saves the patch, provided the library feature is owned.
     * Otherwise it opens the connect screen, but only if the amp supports upload.
     */
    public void currentPatchClicked(View v)
    {
        if (amp.isActive()){
            if (purchases.requireLibrary(R.string.actionSavePatch)){
                showSavePatchDialog();
            }
        }
        else if (amp.supportsUpload()){
            Intent connect = new Intent(MainActivity.this, ConnectAmpActivity.class);
            startActivity(connect);
        }
    }

    /**
     * focusNext returns the newly focused position, and that patch is loaded with the usual
     * checks. The View is unused, so message case 9 passes null.
     */
    public void downButtonClicked(View v)
    {
        int position = patchList.focusNext();
        Patch newPatch = patchList.getPatch(position);
        loadPatchChecked(newPatch);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Every branch ends by closing the drawer and returning true.
        int id = item.getItemId();
        if (id == R.id.navLibrary){
            // The library item clears the active group before moving to page 0.
            selectGroup(null);
            viewPager.setCurrentItem(0);
        }
        else if (id == R.id.navEditor){
            // The page callback also calls updateCurrentPage, so the drawer updates even when the
            // pager is already on that page.
            updateCurrentPage();
            viewPager.setCurrentItem(1);
        }
        else if (id == R.id.navGafc){
            updateCurrentPage();
            viewPager.setCurrentItem(2);
        }
        else if (id == R.id.navManageGroups){
            Intent intent = new Intent(MainActivity.this, ManageGroupsActivity.class);
            // ManageGroupsActivity returns a group name with no patch list, and
            // selectGroupLauncher then switches to that group.
            selectGroupLauncher.launch(intent);
        }
        else if (id == R.id.navImport) {
            Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Several files may be picked at once, and any type is accepted. The importer filters
            // what it reads.
            pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            pickIntent.setType("*/*");
            openFileLauncher.launch(pickIntent);
        }
        else if (id == R.id.navSync) {
            amp.initialize(this);
        }
        else if (id == R.id.navUpgrade) {
            purchases.showUpgradeDialog(this, "", "unlock_all");
        }
        else if (id == R.id.navSettings) {
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
            // The flag is set as settings opens, so onResume refreshes the fragments when the user
            // comes back.
            returnedFromSettings = true;
        }
        else if (id >= 1){
            // group items are numbered from 1 by populateGroupMenu()
            ArrayList<PatchGroup> groups = groupStore.getVisibleGroups(this);
            for (PatchGroup group : groups){
                // A group's position is its drawer item id, so it is matched against the item id.
                if (group.getPosition() == id){
                    selectGroup(group);
                    viewPager.setCurrentItem(0); // library fragment
                    break;
                }
            }
        }
        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawerLayout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Package-private entry for every patch load in this class. A null patch or a failed
     * connection check does nothing.
     */
    void loadPatchChecked(final Patch patch)
    {
        if (patch != null && ensureAmpConnected(amp)) {
            AmpModel2 ampFamily = amp.getModel().getFamily();
            AmpModel2 patchFamily = patch.getAmpType().getFamily();
            // If the families differ, a second dialog asks first. For example, a patch from
            // another family loads only after Yes here and then again in loadPatchAfterWarning if
            // the amp is dirty.
            if (ampFamily != patchFamily) {
                new AlertDialog.Builder(this)
                    .setMessage("Loading a " + patchFamily.toString() + " patch on a " +
                                ampFamily.toString() + " amp will not sound correct. " +
                                "Continue?")
                    .setTitle("Load patch")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            loadPatchAfterWarning(patch);
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
            } else {
                loadPatchAfterWarning(patch);
            }
        }
    }

    /**
     * Requires an open selection mode. A count of zero ends the mode. Otherwise the title becomes,
     * for example, "3 selected", and invalidate re-runs onPrepareActionMode.
     */
    public void updateSelectionCount(int selectionCount)
    {
        if (selectionCount == 0){
            actionMode.finish();
        }
        else {
            actionMode.setTitle(selectionCount + " selected");
            actionMode.invalidate();
        }
    }

    void startSelectionMode()
    {
        // Stores the mode so getActionModeType and updateSelectionCount can reach it.
        actionMode = startSupportActionMode(new PatchSelectionCallback());
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the drawer first, then leaves a group for the full library, and only then
        // falls back to the default handling.
        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawerLayout);
        if (drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }
        else if (viewPager.getCurrentItem() == 0 &&
                 groupStore.getActiveGroup() != null) {
            selectGroup(null);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // This runs when the activity handles a configuration change itself. The connection line
        // and editors are redrawn with the new resources.
        super.onConfigurationChanged(newConfig);
        updateConnectionView();
        pagerAdapter.refreshEditors();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        Log.d("MainActivity", "onCreate");
        super.onCreate(bundle);

        // If the Application is not a BillingApp, the activity finishes. The posted Runnable exits
        // the process only after onCreate has returned.
        Application app = getApplication();
        if (!(app instanceof BillingApp)){
            new Handler().post(new Runnable(){
                @Override
                public void run()
                {
                    System.exit(0);
                }
            });
            finish();
            return;
        }
        // These singletons must be set before registerDeviceMessages and initPatchList, which both
        // use them.
        purchases = (BillingApp)app;
        amp = BillingApp.getAmpController();
        patchImporter = new ImportHandler(purchases);
        patchLibrary = BillingApp.getPatchStore();
        groupStore = BillingApp.getHotkeyStore();

        dirtyIcon = ResourcesCompat.getDrawable(getResources(),
            R.drawable.icDirty, null);
        // Icons are drawn at 80% of their natural size. For example, a 24×24 drawable gets 19×19
        // bounds once the values are truncated to int.
        int iconHeight = (int) (dirtyIcon.getIntrinsicHeight() * 0.8f);
        int iconWidth = (int) (dirtyIcon.getIntrinsicWidth() * 0.8f);
        dirtyIcon.setBounds(0, 0, iconWidth, iconHeight);
        // The dirty icon is always white. The amp icon's color is set per state in
        // updateConnectionView.
        dirtyIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        ampIcon = ResourcesCompat.getDrawable(getResources(),
            R.drawable.icAmp, null);
        iconHeight = (int) (ampIcon.getIntrinsicHeight() * 0.8f);
        iconWidth = (int) (ampIcon.getIntrinsicWidth() * 0.8f);
        ampIcon.setBounds(0, 0, iconWidth, iconHeight);

        setContentView(R.layout.activityMain);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        View navRoot = findViewById(R.id.mainLayout);
        DialogUtils.applyPadding(navRoot, 7);
        View contentRoot = findViewById(R.id.contentLayout);
        DialogUtils.applyPadding(contentRoot, 3);

        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.drawerOpen, R.string.drawerClose);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView)findViewById(R.id.navView);
        DialogUtils.applyPadding(navigationView, 7);
        navigationView.setNavigationItemSelectedListener(this);

        // The callback is registered before the adapters exist. Its handlers use patchList and
        // pagerAdapter, so a message delivered before they are set would find them null.
        registerDeviceMessages();
        initPatchList();
        viewPager = (ViewPager2)findViewById(R.id.viewPager);
        // Created after initPatchList so that fragments built by the pager can use the shared
        // adapter.
        pagerAdapter = new MainPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);
                updateCurrentPage();
            }
        });
        viewPager.setPageTransformer(new ZoomPageTransformer());
        // A picked file set comes back as the intent's data or ClipData, and the importer reads it
        // directly.
        openFileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>(){
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    if (result.getResultCode() == RESULT_OK){
                        Intent intent = result.getData();
                        patchImporter.importFromIntent(
                            MainActivity.this, getContentResolver(),
                            patchLibrary, intent);
                    }
                }
            }
        );
        // Shared by two flows. A result holding selectedPatches adds those names to the chosen
        // group. A result with only a group name switches to that group on the library page.
        selectGroupLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>(){
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    if (result.getResultCode() == RESULT_OK){
                        Intent data = result.getData();
                        String selectedGroup = data.getStringExtra("selectedGroup");
                        if (selectedGroup != null){
                            ArrayList<String> selectedPatches =
                                data.getStringArrayListExtra("selectedPatches");
                            if (selectedPatches != null){
                                PatchGroup group =
                                    groupStore.findGroupByName(MainActivity.this, selectedGroup);
                                groupStore.addPatchesToGroup(MainActivity.this, group,
                                    selectedPatches);
                                patchList.reloadPatches(amp.getPatchName());
                            }
                            else {
                                PatchGroup activeGroup =
                                    groupStore.findGroupByName(MainActivity.this, selectedGroup);
                                if (activeGroup != null){
                                    selectGroup(activeGroup);
                                    viewPager.setCurrentItem(0);
                                }
                            }
                        }
                    }
                }
            }
        );
        // Adds the picked patch names to whichever group is active when the result arrives.
        selectPatchesLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>(){
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    if (result.getResultCode() == RESULT_OK){
                        Intent data = result.getData();
                        ArrayList<String> selectedPatches =
                            data.getStringArrayListExtra("selectedPatches");
                        if (selectedPatches != null){
                            PatchGroup group = groupStore.getActiveGroup();
                            groupStore.addPatchesToGroup(MainActivity.this, group,
                                selectedPatches);
                            patchList.reloadPatches(amp.getPatchName());
                        }
                    }
                }
            }
        );
        // Sets the initial title and drawer check, starts the status notification, and then shows
        // the welcome dialog on first run.
        updateCurrentPage();
        BillingApp.getStatusNotification().init();
        showWelcomeDialog();
    }

    /**
     * On the library page with a group active, the group actions are added. Demo groups get only
     * Write to amp, when the amp has defaults, and Share.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        PatchGroup activeGroup = groupStore.getActiveGroup();
        if (viewPager.getCurrentItem() == 0 && activeGroup != null)
        {
            if (!activeGroup.isDemo()) {
                menu.add(Menu.NONE, R.id.addToGroup, Menu.NONE, "Add to group");
                menu.add(Menu.NONE, R.id.reorderGroup, Menu.NONE, "Reorder group");
                menu.add(Menu.NONE, R.id.renameGroup, Menu.NONE, "Rename group");
                menu.add(Menu.NONE, R.id.deleteGroup, Menu.NONE, "Delete group");
            }
            if (amp.hasDefaults()) {
                menu.add(Menu.NONE, R.id.writeToAmp, Menu.NONE, "Write to amp");
            }
            if (!activeGroup.isDemo()) {
                menu.add(Menu.NONE, R.id.setHotkey, Menu.NONE, "Set hotkey");
            }
            menu.add(Menu.NONE, R.id.share, Menu.NONE, "Share");
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Detaches the message callback before the activity is destroyed, so later messages are not
     * handled by this instance.
     */
    @Override
    public void onDestroy()
    {
        Log.d("MainActivity", "onDestroy");
        purchases.setCallback(null);
        super.onDestroy();
    }

    /**
     * Does nothing when the FAQ URL resource is empty, matching the welcome text that points to
     * the store listing in that case.
     */
    public void onFaqClick(View v)
    {
        String faqUrl = getString(R.string.faqUrl);
        if (faqUrl.length() != 0){
            startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(faqUrl)));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Modifier keys alone are ignored. Other keys are described as a spec and offered to
        // handleHotkey, which consumes the event when it returns true.
        if (!KeyEvent.isModifierKey(keyCode)) {
            String spec = DialogUtils.describeKey(keyCode, event);
            if (purchases.handleHotkey(spec)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.d("MainActivity", "onNewIntent");
        // Files sent to an activity that is already running take the same import path as the
        // launch intent.
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.addToGroup){
            // Opens SelectPatchesActivity. The result adds the chosen names to the active group.
            Intent pickIntent = new Intent(MainActivity.this, SelectPatchesActivity.class);
            selectPatchesLauncher.launch(pickIntent);
            return true;
        }
        else if (id == R.id.reorderGroup){
            PatchGroup activeGroup = groupStore.getActiveGroup();
            if (activeGroup != null) {
                // The reorder mode is stored in actionMode so that updateCurrentPage can end it
                // and save the order.
                actionMode = startSupportActionMode(new GroupReorderCallback(activeGroup));
                actionMode.setTitle("Reorder group");
            }
            return true;
        }
        else if (id == R.id.renameGroup){
            PatchGroup activeGroup = groupStore.getActiveGroup();
            if (activeGroup != null) {
                // After a rename, the drawer entries and the title are rebuilt so they show the
                // new name.
                groupStore.promptRenameGroup(this, activeGroup,
                    new Runnable(){
                        @Override
                        public void run()
                        {
                            populateGroupMenu();
                            updateCurrentPage();
                        }
                    });
            }
            return true;
        }
        else if (id == R.id.deleteGroup){
            PatchGroup activeGroup = groupStore.getActiveGroup();
            if (activeGroup != null) {
                groupStore.confirmDeleteGroup(this, patchLibrary, activeGroup,
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean selection) {
                            // Only a confirmed delete returns to the full library and rebuilds the
                            // drawer.
                            if (selection) {
                                selectGroup(null);
                                populateGroupMenu();
                            }
                        }
                    });
            }
            return true;
        }
        else if (id == R.id.share){
            PatchGroup activeGroup = groupStore.getActiveGroup();
            if (activeGroup != null) {
                ArrayList<Patch> patches = patchLibrary.getGroupPatches(activeGroup);
                // The group's name becomes the shared file's name.
                sharePatches(null, activeGroup.getName(), patches);
            }
            return true;
        }
        else if (id == R.id.writeToAmp){
            PatchGroup activeGroup = groupStore.getActiveGroup();
            if (activeGroup != null) {
                showWriteDialog(activeGroup);
            }
        }
        else if (id == R.id.setHotkey){
            final PatchGroup activeGroup = groupStore.getActiveGroup();
            if (activeGroup != null) {
                DialogUtils.showHotkeyDialog(this,
                    activeGroup.getHotkey(),
                    "Press the switch you wish to assign to \"" + activeGroup.getName() + "\"",
                    new Consumer<String>() {
                        @Override
                        public void accept(String spec) {
                            // The group is saved immediately after its hotkey changes.
                            activeGroup.setHotkey(spec);
                            groupStore.saveGroups(MainActivity.this);
                        }
                    });
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        Log.d("MainActivity", "onPause");
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        Log.d("MainActivity", "onResume");
        // Purchases are refreshed on each resume. Swiping between pages follows a setting that
        // defaults to on.
        purchases.updatePurchases();
        SharedPreferences prefs = BillingApp.getPrefs();
        viewPager.setUserInputEnabled(
            prefs.getBoolean(getString(R.string.prefSwipePages), true));

        // Runs once after returning from settings, since the settings may change what the library
        // and editors show.
        if (returnedFromSettings) {
            pagerAdapter.refreshLibrary();
            pagerAdapter.refreshEditors();
            returnedFromSettings = false;

            patchList.reloadPatches(amp.getPatchName());
        }
        updateConnectionView();
        // populateGroupMenu runs before updateCurrentPage so groups have their positions before
        // the checked item is looked up.
        populateGroupMenu();
        updateCurrentPage();
        super.onResume();
    }

    public void onTermsClick(View v)
    {
        Intent intent = new Intent(MainActivity.this, TermsActivity.class);
        startActivity(intent);
    }

    /**
     * Rebuilds the group entries under the drawer's Groups header and gives each shown group its
     * position as its item id. It also sets the visibility of the GA-FC and Sync items.
     */
    public void populateGroupMenu()
    {
        Menu navMenu = navigationView.getMenu();
        MenuItem navHeader = navMenu.findItem(R.id.navGroups);
        SubMenu groupsMenu = navHeader.getSubMenu();
        groupsMenu.removeGroup(R.id.navGroupItems);
        SharedPreferences prefs = BillingApp.getPrefs();
        // An empty or non-numeric setting keeps the maximum at Integer.MAX_VALUE, so every group
        // is listed.
        String maxGroupsString = prefs.getString(getString(R.string.prefMaxGroups), "");
        int maxGroups = Integer.MAX_VALUE;
        try {
            maxGroups = Integer.parseInt(maxGroupsString);
        }
        catch (NumberFormatException e){
            // not a number; display all groups
        }
        int groupPos = 1;
        ArrayList<PatchGroup> groups = groupStore.getVisibleGroups(this);
        for (PatchGroup group : groups){
            // For example, a limit of "2" with five groups lists two, at positions 1 and 2. A
            // limit of "0" lists none, and a negative limit never reaches zero, so it lists all.
            if (maxGroups == 0){
                break;
            }
            MenuItem item = groupsMenu.add(
                R.id.navGroupItems, groupPos, Menu.NONE, group.getName());
            item.setIcon(R.drawable.icGroup);
            item.setCheckable(true);
            // Only listed groups get a position in this pass, and updateCurrentPage and
            // onNavigationItemSelected match groups by that position.
            group.setPosition(groupPos);
            ++groupPos;
            --maxGroups;
        }
        MenuItem importItem = navMenu.findItem(R.id.navGafc);
        // Ties the navGafc item to hasFootController, the same test that sets the pager to two or
        // three pages.
        importItem.setVisible(amp.hasFootController());
        MenuItem syncItem = navMenu.findItem(R.id.navSync);
        // The Sync item, which calls amp.initialize, is shown only for amps that support presets.
        syncItem.setVisible(amp.supportsPresets());
    }

    public void upButtonClicked(View v)
    {
        // The mirror of downButtonClicked. focusPrevious returns the newly focused position, and
        // message case 8 passes a null View.
        int position = patchList.focusPrevious();
        Patch newPatch = patchList.getPatch(position);
        loadPatchChecked(newPatch);
    }

}
