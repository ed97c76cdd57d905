package com.melsatix.common;

import static com.melsatix.common.AppDriver.buyAll;
import static com.melsatix.common.AppDriver.click;
import static com.melsatix.common.AppDriver.dialog;
import static com.melsatix.common.AppDriver.startWelcomed;
import static com.melsatix.common.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatix.katana.KatanaPatch;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInAmp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInAmp.UsbShadow.class)
public class GroupsAndFilesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The cache is a static map, so it lives on across tests in the same process; clearing it
     * before each test makes the first share rebuild its roots from this test's directories.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Each test has its own data dir, but FileProvider keeps the roots it saw first.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map) cache.get(null)).clear();
    }

    /**
     * Builds a default KATANA_MK2 patch under the given name and adds it to the library, so a test
     * can add its library rows before the main screen starts. Tests add Alpha before Beta and pass
     * row position 0 for Alpha to the row menus.
     */
    private Patch userPatch(String name) {
        byte[] data = KatanaPatch.getDefaultData(AmpModel2.KATANA_MK2);
        KatanaPatch.writeName(data, AmpModel2.KATANA_MK2, name);
        Patch patch = KatanaPatch.create(app, AmpModel.KATANA_50_MK2, data);
        BillingApp.getPatchStore().addPatch(patch);
        return patch;
    }

    /**
     * Depth-first search for the first EditText under the view; returns null when none exists. The
     * loop condition checks for a ViewGroup on every pass, so a plain view skips the loop.
     */
    private static EditText edit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Searches the whole decor view, so the box is found wherever the dialog's layout places it;
     * click presses OK and idles the looper.
     */
    private static void enterName(String name) {
        edit(dialog().getWindow().getDecorView()).setText(name);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    /** Starts the screen that main launched for a result, as Android does, and returns it. */
    private static <T extends Activity> T launched(MainActivity main, Class<T> type) {
        // Peek rather than take: the request stays queued so back can take it and send the result
        // to the same request.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The screen is built from the very intent main started, so any extras main put on it
        // arrive as on a device.
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Hands the screen's result back to main, as Android does when it finishes. */
    private static void back(MainActivity main, Activity screen) {
        assertTrue(screen.isFinishing());
        // This takes the request that launched peeked, so each launched call must be followed by
        // exactly one back call for the same screen.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static void tapRow(RecyclerView list, int position) {
        // A RecyclerView only binds rows once it has been measured and laid out; without these two
        // calls findViewHolderForAdapterPosition returns null. A measure spec of 0 is UNSPECIFIED,
        // and the 1000 by 2000 box leaves room for the first rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private StandInAmp connect() throws InterruptedException {
        // The poll in waitFor gives up with "timed out" after about ten seconds if the controller
        // never reports CONNECTED.
        StandInAmp amp = StandInAmp.plugIn(app, AmpModel.KATANA_50_MK2);
        waitFor(() -> BillingApp.getAmpController().getState() == AmpController.ConnectionState.CONNECTED);
        return amp;
    }

    /**
     * Adds a group named as given and fills it with the named patches in the order they are
     * passed, which later assertions compare against.
     */
    private PatchGroup group(String name, String... patches) {
        PatchGroup group = new PatchGroup(name, false);
        BillingApp.getHotkeyStore().addGroup(app, group);
        BillingApp.getHotkeyStore().addPatchesToGroup(app, group, Arrays.asList(patches));
        return group;
    }

    @Test
    public void createSelectAndFillGroupOnTheScreens() {
        userPatch("Alpha");
        userPatch("Beta");
        MainActivity main = startWelcomed();
        PatchGroupStore store = BillingApp.getHotkeyStore();

        // The drawer item starts the Manage Groups screen for a result, and launched checks that
        // it was that screen.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.navManageGroups));
        ManageGroupsActivity manage = launched(main, ManageGroupsActivity.class);
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(manage));
        manage.findViewById(R.id.addGroupButton).performClick();
        ShadowLooper.idleMainLooper();
        // An empty name is refused: OK stays disabled until a name is typed.
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        enterName("Live");
        assertNotNull(store.findGroupByName(manage, "Live"));

        // Tapping the first row chooses the new group and finishes the screen; back then makes it
        // main's active group.
        tapRow((RecyclerView) manage.findViewById(R.id.groupList), 0);
        back(main, manage);
        PatchGroup live = store.getActiveGroup();
        assertEquals("Live", live.getName());

        shadowOf(main).clickMenuItem(R.id.addToGroup);
        SelectPatchesActivity pick = launched(main, SelectPatchesActivity.class);
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(pick));
        ListView rows = pick.findViewById(R.id.LIST);
        // The rows exist only once populated. Beta (row 1) is clicked before Alpha (row 0), yet
        // the group is expected in row order, Alpha then Beta.
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(1);
        shadowOf(rows).performItemClick(0);
        shadowOf(pick).clickMenuItem(R.id.DONE);
        back(main, pick);
        assertEquals(Arrays.asList("Alpha", "Beta"), live.getPatchNames());
        // The groups are kept in preferences under R.string.groups, so a new member must appear in
        // that saved string.
        assertTrue(BillingApp.getPrefs().getString(app.getString(R.string.groups), "").contains("Beta"));
    }

    /** The patch row's "Add to group" through the Select Group screen, taking its first group. */
    private static void addWithSelectGroup(MainActivity main, int position, Patch patch) {
        main.onPatchMenuItem(R.id.addToGroup, position, patch);
        SelectGroupActivity choose = launched(main, SelectGroupActivity.class);
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(choose));
        ListView rows = choose.findViewById(R.id.LIST);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        back(main, choose);
    }

    @Test
    public void addRemoveReorderRenameAndDeleteThroughTheMenus() throws Exception {
        Patch alpha = userPatch("Alpha");
        userPatch("Beta");
        PatchGroup live = group("Live");
        MainActivity main = startWelcomed();
        PatchGroupStore store = BillingApp.getHotkeyStore();
        // The drawer lists the group; choosing it selects it.
        main.onNavigationItemSelected(new RoboMenuItem(live.getPosition()));
        assertEquals(live, store.getActiveGroup());

        addWithSelectGroup(main, 0, alpha);
        addWithSelectGroup(main, 1, BillingApp.getPatchStore().findPatchByName("Beta"));
        // Adding Alpha again is allowed: the group holds duplicates, in the order they were added.
        addWithSelectGroup(main, 0, alpha);
        assertEquals(Arrays.asList("Alpha", "Beta", "Alpha"), live.getPatchNames());
        // Position 2 is the third entry, the second Alpha, so [Alpha, Beta, Alpha] becomes [Alpha,
        // Beta].
        main.onPatchMenuItem(R.id.removeFromGroup, 2, alpha);
        assertEquals(Arrays.asList("Alpha", "Beta"), live.getPatchNames());

        // Reorder mode: the group takes the list's order when the mode ends; the focus follows Beta.
        main.getPatchList().selectByName("Beta");
        shadowOf(main).clickMenuItem(R.id.reorderGroup);
        // Moving row 0 to 1 puts Alpha after Beta in the list; the group only takes this order
        // once the mode ends.
        main.getPatchList().moveItem(0, 1);
        // The action mode is private to MainActivity, so reflection ends it the way the mode's
        // done button would.
        java.lang.reflect.Field mode = MainActivity.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((androidx.appcompat.view.ActionMode) mode.get(main)).finish();
        assertEquals(Arrays.asList("Beta", "Alpha"), live.getPatchNames());
        // The list is laid out so row 0's view exists; Beta now sits there and has a ColorDrawable
        // background.
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertTrue(rows.findViewHolderForAdapterPosition(0).itemView.getBackground() instanceof ColorDrawable);
        // Leaving for the library in reorder mode keeps the group as it was.
        shadowOf(main).clickMenuItem(R.id.reorderGroup);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.navLibrary));
        assertEquals(Arrays.asList("Beta", "Alpha"), live.getPatchNames());
        // The group is chosen again so the group menu items below act on it.
        main.onNavigationItemSelected(new RoboMenuItem(live.getPosition()));

        shadowOf(main).clickMenuItem(R.id.renameGroup);
        enterName("Gig");
        assertEquals("Gig", live.getName());
        // Deleting asks first; after OK no group is active, the saved list is "[]", and Beta is
        // still in the library.
        shadowOf(main).clickMenuItem(R.id.deleteGroup);
        click(AlertDialog.BUTTON_POSITIVE);
        assertNull(store.getActiveGroup());
        assertTrue(store.getGroups().isEmpty());
        assertEquals("[]", BillingApp.getPrefs().getString(app.getString(R.string.groups), null));
        assertNotNull(BillingApp.getPatchStore().findPatchByName("Beta"));
    }

    @Test
    public void writeGroupToTheAmpAndGroupHotkeys() throws Exception {
        userPatch("Alpha");
        userPatch("Beta");
        PatchGroup live = group("Live", "Alpha", "Beta");
        MainActivity main = startWelcomed();
        // Before any amp there are no channels: the write hotkey writes nothing.
        live.setWriteHotkey("F2", false);
        // handleHotkey reports the key as handled even with no channels to write to.
        assertTrue(((BillingApp) app).handleHotkey("F2"));
        ShadowLooper.idleMainLooper();
        StandInAmp amp = connect();
        try {
            // OK on the write dialog writes the group's patches to the amp; the wait ends once
            // channel 2 holds Beta, and channel 1 must then hold Alpha.
            main.showWriteDialog(live);
            click(AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> "Beta".equals(amp.channel(2)));
            assertEquals("Alpha", amp.channel(1));

            // A select hotkey set through the group menu's hotkey dialog opens the group.
            main.onNavigationItemSelected(new RoboMenuItem(live.getPosition()));
            // While the hotkey dialog is showing, the next hotkey goes to it, and OK stores F1 as
            // the group's select key.
            shadowOf(main).clickMenuItem(R.id.setHotkey);
            assertTrue(((BillingApp) app).handleHotkey("F1"));
            ShadowLooper.idleMainLooper();
            click(AlertDialog.BUTTON_POSITIVE);
            assertEquals("F1", live.getHotkey());
            // Leaving for the library clears the active group, so the F1 press below must select
            // the group again.
            main.onNavigationItemSelected(new RoboMenuItem(R.id.navLibrary));
            assertNull(BillingApp.getHotkeyStore().getActiveGroup());
            assertTrue(((BillingApp) app).handleHotkey("F1"));
            ShadowLooper.idleMainLooper();
            assertEquals(live, BillingApp.getHotkeyStore().getActiveGroup());
            // Selecting the group loaded its first patch to the amp; writes wait for that to end.
            waitFor(() -> BillingApp.getAmpController().getState() == AmpController.ConnectionState.CONNECTED);
            // The write hotkey writes with the two banks swapped: channel 1 lands on B:CH1 (5).
            live.setWriteHotkey("F2", true);
            assertTrue(((BillingApp) app).handleHotkey("F2"));
            // With the banks swapped, channel 2 lands on 6 just as channel 1 lands on 5.
            waitFor(() -> "Beta".equals(amp.channel(6)));
            assertEquals("Alpha", amp.channel(5));
        } finally {
            amp.unplug();
        }
    }

    /** The file a chooser was started with: an ACTION_SEND of a FileProvider URI. */
    private static Uri sentFile(Activity activity) {
        // Takes the chooser off the list of started activities, checks that it wraps an
        // ACTION_SEND of a stream, and returns the URI so a test can feed the same file back to an
        // import.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.melsatix.katana.fileprovider", uri.getAuthority());
        return uri;
    }

    /** Waits for the dialog whose message starts with the text, and presses its button. */
    private static void answer(String message, int button) throws InterruptedException {
        // The latest dialog may still be an earlier or closed one, so the wait needs it showing
        // with the expected text before pressing. Only the start of the message is compared, since
        // the rest varies.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                        .getText().toString().startsWith(message));
        click(button);
    }

    @Test
    public void shareAPatchAndImportItBackThroughTheDrawer() throws Exception {
        Patch alpha = userPatch("Alpha");
        MainActivity main = startWelcomed();
        // Everything is bought first, so the paid file features take their normal path.
        buyAll((BillingApp) app);
        main.onPatchMenuItem(R.id.share, 0, alpha);
        Uri uri = sentFile(main);
        // The shared file sits in the cache directory under the URI's last path segment and must
        // not be empty.
        assertTrue(new java.io.File(app.getCacheDir(), uri.getLastPathSegment()).length() > 0);

        main.onNavigationItemSelected(new RoboMenuItem(R.id.navImport));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Stands in for the document picker: the open request gets back the file that was just
        // shared.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Back on the confirm dialog drops the file and ends the batch.
        waitFor(() -> dialog() != null && dialog().isShowing() && AppDriver.message().startsWith("Import \"Alpha\""));
        // cancel acts as the back key; the test then expects the toast that nothing was imported.
        dialog().cancel();
        waitFor(() -> "No patches imported".equals(ShadowToast.getTextOfLatestToast()));
        main.onNavigationItemSelected(new RoboMenuItem(R.id.navImport));
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        answer("Import \"Alpha\"", AlertDialog.BUTTON_POSITIVE);
        // Alpha is in the library already: the import asks before overwriting it.
        answer("A patch named \"Alpha\" already exists", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Imported 1 patch".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(BillingApp.getPatchStore().findPatchByName("Alpha"));
    }

    @Test
    public void importAnIncomingFileThroughImportActivity() throws Exception {
        Patch gamma = userPatch("Gamma");
        MainActivity main = startWelcomed();
        buyAll((BillingApp) app);
        main.onPatchMenuItem(R.id.share, 0, gamma);
        Uri uri = sentFile(main);
        // Gamma is removed first, so the import asks only its confirm question and no overwrite
        // question.
        BillingApp.getPatchStore().removePatch(gamma);

        // An incoming VIEW of the file goes to ImportActivity, which starts MainActivity; the test
        // hands that intent to the running main screen through onNewIntent.
        ImportActivity incoming = Robolectric.buildActivity(ImportActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        Intent relaunch = shadowOf(incoming).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        main.onNewIntent(relaunch);
        answer("Import \"Gamma\"", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Imported 1 patch".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(BillingApp.getPatchStore().findPatchByName("Gamma"));
    }

    @Test
    public void backUpToAZipAndRestoreIt() throws Exception {
        userPatch("Alpha");
        userPatch("Beta");
        group("Live", "Beta", "Alpha");
        startWelcomed();
        buyAll((BillingApp) app);
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // The backup is written off the main thread; the wait ends when its chooser has been
        // started.
        waitFor(() -> shadowOf(backup).peekNextStartedActivity() != null);
        Uri zip = sentFile(backup);
        // Clearing patches and groups, and saving the empty group list, leaves nothing for the
        // restore to match, so every item must come from the zip.
        BillingApp.getPatchStore().removeAllUserPatches();
        BillingApp.getHotkeyStore().setGroups(new java.util.ArrayList());
        BillingApp.getHotkeyStore().saveGroups(app);

        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        Intent pick = shadowOf(restore).getNextStartedActivityForResult().intent;
        assertEquals("application/zip", pick.getType());
        // The restore's picker asks for a zip; it gets back the backup just made, and its confirm
        // message counts one group and two patches.
        shadowOf(restore).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(zip));
        answer("Restoring 1 group and 2 patches.", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Restore complete".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(BillingApp.getPatchStore().findPatchByName("Alpha"));
        assertNotNull(BillingApp.getPatchStore().findPatchByName("Beta"));
        PatchGroup live = BillingApp.getHotkeyStore().findGroupByName(app, "Live");
        // The group comes back with its members in the order saved, Beta before Alpha.
        assertEquals(Arrays.asList("Beta", "Alpha"), live.getPatchNames());
        // The restored groups are kept for the next start.
        assertEquals(1, PatchGroupStore.parseGroups(
                BillingApp.getPrefs().getString(app.getString(R.string.groups), null)).size());
    }

    @Test
    public void restoreIsRefusedUnpaid() {
        startWelcomed();
        // With nothing bought, the restore screen finishes at once and starts no file picker.
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        assertTrue(restore.isFinishing());
        assertNull(shadowOf(restore).getNextStartedActivityForResult());
    }
}
