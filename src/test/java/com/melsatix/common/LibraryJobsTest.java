/*
 * Drives the app's start-up and patch-library flows under Robolectric through MainActivity and the
 * screens and dialogs it opens, with a StandInAmp plugged in through its USB shadow where a test
 * needs an amp. Tests reach a state through startWelcomed or startConnected, and through userPatch
 * when they need an entry of their own. They then act through activity handlers, dialog buttons or
 * hotkeys. Results are checked in the PatchLibrary, in the app's files directory, in the amp's
 * memory through ampName or read, or in the latest toast. The amp answers on its own threads, so
 * every check on it goes through a waitFor condition.
 */
package com.melsatix.common;

import static com.melsatix.common.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInAmp;

/** The start and library jobs, through MainActivity and the screens it opens, with the stand-in amp. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInAmp.UsbShadow.class)
public class LibraryJobsTest {
    /**
     * Cast to BillingApp so tests can reach billing, updatePurchases, handleHotkey and the files
     * directory.
     */
    private BillingApp app;
    /**
     * The shared patch store that findPatchByName and addPatch act on; tests rely on it holding
     * "Demo Clean" first and "Demo Lead" next.
     */
    private PatchLibrary library;
    /**
     * Set only by tests that plug an amp in; it stays null otherwise.
     */
    private StandInAmp amp;

    @Before
    public void setUp() {
        // Robolectric builds a new application for each test, so this is looked up again in every
        // setUp.
        app = (BillingApp) RuntimeEnvironment.getApplication();
        library = BillingApp.getPatchStore();
    }

    @After
    public void unplug() {
        // Tests without an amp leave the field null, so nothing is unplugged for them.
        if (amp != null) {
            amp.unplug();
        }
    }

    // The main screen with the stand-in amp plugged in and its patch read.
    private MainActivity startConnected(AmpModel model) {
        MainActivity activity = startWelcomed();
        amp = StandInAmp.plugIn(app, model);
        // Waiting for a non-empty patch name as well as CONNECTED makes sure the amp's current
        // patch has been read before the caller compares against it or saves it.
        waitFor(() -> BillingApp.getAmpController().getState() == AmpController.ConnectionState.CONNECTED
                && !BillingApp.getAmpController().getPatchName().isEmpty());
        return activity;
    }

    // The patch is on the amp and its upload has ended, so the amp takes the next one.
    private void waitLoaded(String name) {
        waitFor(() -> ampName(amp).equals(name)
                && BillingApp.getAmpController().getState() == AmpController.ConnectionState.CONNECTED);
    }

    /**
     * Copies "Demo Clean" under a new name and adds the copy. The rename, delete and overwrite
     * tests count on each such patch having its own file in getFilesDir, named after the patch.
     */
    private Patch userPatch(String name) {
        Patch patch = library.findPatchByName("Demo Clean").copyTo(app, name);
        // Fails the test here, at once, if the library refuses the copy, rather than at a later
        // lookup.
        assertTrue(library.addPatch(patch));
        return patch;
    }

    @Test
    public void welcomeNeedsAgreementAndIsShownOnce() {
        start();
        AlertDialog welcome = dialog();
        // The positive button starts disabled and is enabled only once the agreement box is
        // ticked.
        assertFalse(welcome.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        ((CheckBox) welcome.findViewById(R.id.welcomeAgree)).setChecked(true);
        assertTrue(welcome.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        click(Dialog.BUTTON_POSITIVE);
        assertFalse(welcome.isShowing());

        // A second start must show no new welcome: dialog() still returns the one dismissed above.
        start();
        assertSame(welcome, dialog());
    }

    @Test
    public void termsScreenShowsTheTermsAsset() throws Exception {
        MainActivity activity = start();
        // A null view is passed, so the handler must not use its view argument; it only has to
        // start TermsActivity, which is then built from the captured intent.
        activity.onTermsClick(null);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        TermsActivity screen = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        // Expects the WebView to be the first child of the content frame, which is what setting it
        // directly as the content view gives.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/TermsofUse.html", url);
        // AssetManager.open throws if the file is absent, so this proves the loaded URL names an
        // asset that really ships with the app.
        app.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    @Test
    public void connectScreenClosesWhenTheAmpConnects() {
        // USB host support is switched on before the screen is built, so the visibility of its USB
        // section can be asserted.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        ConnectAmpActivity connect = Robolectric.buildActivity(ConnectAmpActivity.class).setup().get();
        // NavUtils reads the parent from the manifest entry, which is what the screen's Up
        // navigation uses.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(connect));
        assertEquals(View.VISIBLE, connect.findViewById(R.id.usbSection).getVisibility());
        assertFalse(connect.isFinishing());
        amp = StandInAmp.plugIn(app, AmpModel.KATANA_MK1);
        // The screen finishes itself once the amp connects; the controller then reports the
        // plugged-in model.
        waitFor(connect::isFinishing);
        waitFor(() -> BillingApp.getAmpController().getModel() == AmpModel.KATANA_MK1);
    }

    @Test
    public void connectScreenTakesAConnectedBluetoothAdapterAsTheAmp() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Registers a BLE device and marks it CONNECTED before the screen opens; building the
        // screen must then hand it to the controller as the amp's connection.
        MidiDevice widi = BillingApp.getDeviceManager().addBleDevice("WIDI Uhost", adapter.getRemoteDevice("00:11:22:33:44:55"));
        widi.updateState(MidiDevice.ConnectionState.CONNECTED);
        Robolectric.buildActivity(ConnectAmpActivity.class).setup();
        assertSame(widi, BillingApp.getAmpController().getConnection());
        BillingApp.getAmpController().disconnect(widi, AmpController.DisconnectReason.BLE_DISCONNECTED);
    }

    @Test
    public void connectingAnAmpWithoutTheGafcDropsItsPage() {
        MainActivity activity = startWelcomed();
        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        // Lets the pager create and attach the fragment before it is looked up.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("f2"));
        amp = StandInAmp.plugIn(app, AmpModel.KATANA_GO);
        waitFor(() -> BillingApp.getAmpController().getState() == AmpController.ConnectionState.CONNECTED
                && !BillingApp.getAmpController().getPatchName().isEmpty());
        // The model plugged in here has no such page, so once it has connected the page's fragment
        // must be gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("f2"));
    }

    @Test
    public void usbAttachStartsTheMainScreen() {
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        UsbAttachedActivity activity = Robolectric.buildActivity(UsbAttachedActivity.class, attached).setup().get();
        // The attach screen finishes at once and forwards to MainActivity. With
        // FLAG_ACTIVITY_SINGLE_TOP, a main screen already on top receives the intent instead of a
        // second copy being started.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    @Test
    public void tappedPatchIsLoadedAndNextPreviousFollow() {
        MainActivity activity = startConnected(AmpModel.KATANA_MK1);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list is measured and laid out at 1000 by 2000 pixels, so row 0 has a bound view
        // holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Demo Clean", activity.getPatchList().getPatch(0).getName());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitLoaded("Demo Clean");

        // Down moves to the next library entry and up moves back. Each step waits until the amp
        // holds that patch and is CONNECTED before the next button is pressed.
        activity.downButtonClicked(null);
        waitLoaded("Demo Lead");
        activity.upButtonClicked(null);
        waitLoaded("Demo Clean");
    }

    @Test
    public void savingTheAmpPatchNeedsThePurchase() {
        MainActivity activity = startConnected(AmpModel.KATANA_MK1);
        activity.currentPatchClicked(null);
        ShadowLooper.idleMainLooper();
        // Without a purchase, tapping the current patch gives a message naming the save action
        // instead of the save dialog.
        assertEquals("The product must be purchased to " + app.getString(R.string.actionSavePatch) + ".", message());

        app.billing.recordPurchase("unlock_all");
        // The purchase is recorded and then taken up through updatePurchases; the looper is idled
        // before the second tap.
        app.updatePurchases();
        ShadowLooper.idleMainLooper();
        activity.currentPatchClicked(null);
        EditText name = dialog().findViewById(R.id.patchNameEdit);
        // The name box starts out holding the amp's current patch name.
        assertEquals("Stand-in", name.getText().toString());
        name.setText("Saved");
        click(Dialog.BUTTON_POSITIVE);
        assertFalse(library.findPatchByName("Saved").hasGroup());
        // The saved patch gets a file in the files directory whose name starts with the patch name
        // and a dot.
        assertTrue(app.getFilesDir().list()[0].startsWith("Saved."));
    }

    @Test
    public void renamingAUserPatchRenamesItsFile() {
        MainActivity activity = startWelcomed();
        activity.onPatchMenuItem(R.id.renamePatch, 0, userPatch("Mine"));
        textBox().setText("Renamed");
        click(Dialog.BUTTON_POSITIVE);
        assertNull(library.findPatchByName("Mine"));
        assertNotNull(library.findPatchByName("Renamed"));
        // The patch's file follows the new name.
        assertTrue(app.getFilesDir().list()[0].startsWith("Renamed."));
    }

    @Test
    public void deletingAUserPatchRemovesItsFile() {
        MainActivity activity = startWelcomed();
        activity.onPatchMenuItem(R.id.deletePatch, 0, userPatch("Mine"));
        click(Dialog.BUTTON_POSITIVE);
        assertNull(library.findPatchByName("Mine"));
        // Deleting the only user patch leaves the files directory empty, which shows the demo
        // entries have no file there.
        assertEquals(0, app.getFilesDir().list().length);
    }

    @Test
    public void patchHotkeyLoadsThePatch() {
        MainActivity activity = startConnected(AmpModel.KATANA_MK1);
        activity.onPatchMenuItem(R.id.setHotkey, 1, library.findPatchByName("Demo Lead"));
        // The first F5 goes to the open hotkey dialog, which records it in hotkeyText instead of
        // loading anything.
        assertTrue(app.handleHotkey("F5"));
        ShadowLooper.idleMainLooper();
        assertEquals("F5", ((TextView) dialog().findViewById(R.id.hotkeyText)).getText().toString());
        click(Dialog.BUTTON_POSITIVE);

        // Once the dialog is accepted, the same key loads "Demo Lead" on the amp.
        assertTrue(app.handleHotkey("F5"));
        waitLoaded("Demo Lead");
    }

    @Test
    public void writeToAmpChannel() {
        MainActivity activity = startConnected(AmpModel.KATANA_50_MK2);
        activity.onPatchMenuItem(R.id.writeToAmp, 1, library.findPatchByName("Demo Lead"));
        ((Spinner) dialog().findViewById(R.id.choiceSpinner)).setSelection(2);
        click(Dialog.BUTTON_POSITIVE);
        // PATCH_WRITE (0x7F000104, two 7-bit bytes) holds channel 3.
        waitFor(() -> amp.read(0x7F000105) == 3);
        assertEquals("Demo Lead", ampName(amp));
        waitFor(() -> "\"Demo Lead\" written to A:CH3".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void upgradeOfferStaysUnpaid() {
        MainActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.navView);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.navUpgrade));
        ShadowLooper.idleMainLooper();
        assertEquals("Upgrade", title());
        click(Dialog.BUTTON_POSITIVE);
        // Accepting the upgrade dialog ends in the billing-unavailable toast. Nothing is unlocked
        // and the Upgrade item stays in the menu.
        assertEquals("The store's billing service is not available", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isLibraryUnlocked() || app.isEditorUnlocked());
        assertTrue(nav.getMenu().findItem(R.id.navUpgrade).isVisible());
    }

    // The rules and branches the jobs rest on.

    @Test
    public void withoutAnAmpLoadingOffersToConnect() {
        MainActivity activity = startWelcomed();
        activity.loadPatchChecked(library.findPatchByName("Demo Lead"));
        // Loading without an amp shows a dialog whose positive button opens ConnectAmpActivity.
        assertEquals("Connect the amplifier first.", message());
        click(Dialog.BUTTON_POSITIVE);
        assertEquals(ConnectAmpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Tapping the current patch without an amp opens ConnectAmpActivity directly, with no
        // dialog in between.
        activity.currentPatchClicked(null);
        assertEquals(ConnectAmpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherFamilyPatchLoadsOnlyAfterTheWarning() {
        MainActivity activity = startConnected(AmpModel.KATANA_50_MK2);
        // On this model "Demo Lead" counts as another family's patch, so a load first shows a
        // warning.
        activity.loadPatchChecked(library.findPatchByName("Demo Lead"));
        assertTrue(message().startsWith("Loading a "));
        click(Dialog.BUTTON_NEGATIVE);
        // Declining leaves the amp's own patch in place; only the positive button loads the patch.
        assertEquals("Stand-in", ampName(amp));
        activity.loadPatchChecked(library.findPatchByName("Demo Lead"));
        click(Dialog.BUTTON_POSITIVE);
        waitLoaded("Demo Lead");
    }

    @Test
    public void renameOntoAnExistingNameAsksFirst() {
        MainActivity activity = startWelcomed();
        Patch mine = userPatch("Mine");
        userPatch("Other");
        activity.onPatchMenuItem(R.id.renamePatch, 0, mine);
        textBox().setText("Other");
        click(Dialog.BUTTON_POSITIVE);
        // Renaming onto the name of an existing patch asks to overwrite first.
        assertEquals("Overwrite patch?", title());
        click(Dialog.BUTTON_NEGATIVE);
        assertNotNull(library.findPatchByName("Mine"));
        // Declining keeps both patches and both of their files.
        assertEquals(2, app.getFilesDir().list().length);
    }

    @Test
    public void cancelledHotkeyDialogLeavesTheKeysFree() {
        MainActivity activity = startWelcomed();
        activity.onPatchMenuItem(R.id.setHotkey, 1, library.findPatchByName("Demo Lead"));
        click(Dialog.BUTTON_NEGATIVE);
        // Cancelling the dialog assigns no key, so F5 is reported as unhandled.
        assertFalse(app.handleHotkey("F5"));
    }

    @Test
    public void withTheEditorBoughtOnlyTheLibraryIsOffered() {
        MainActivity activity = startConnected(AmpModel.KATANA_MK1);
        app.billing.recordPurchase("unlock_editor");
        app.updatePurchases();
        ShadowLooper.idleMainLooper();
        activity.currentPatchClicked(null);
        ShadowLooper.idleMainLooper();
        // Buying only "unlock_editor" leaves saving locked, and the message names the library
        // feature as the one still needed.
        assertTrue(message().startsWith("The library feature must be purchased to "));
    }
}
