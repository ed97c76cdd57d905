package com.melsatix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.melsatix.katana.KatanaPatch;
import com.melsatix.katana.PatchField;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInAmp;

/** The start and library jobs, through MainActivity and the screens it opens, with the stand-in amp. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInAmp.UsbShadow.class, LibraryJobsTest.AssetListShadow.class})
public class LibraryJobsTest {
    /**
     * Robolectric lists every file below an asset folder with its path (patches gives
     * "Demo/Demo Clean.kat"); Android lists the folder's own entries ("Demo"), as PatchLibrary
     * expects. This keeps the first part of each name, once.
     */
    @Implements(value = AssetManager.class, minSdk = 34)
    public static class AssetListShadow extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            Set<String> names = new LinkedHashSet<>();
            for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
                names.add(name.split("/")[0]);
            }
            return names.toArray(new String[0]);
        }
    }

    private BillingApp app;
    private PatchLibrary library;

    @Before
    public void setUp() {
        app = (BillingApp) RuntimeEnvironment.getApplication();
        library = BillingApp.getPatchStore();
    }

    private MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    // Starts the main screen with the welcome dialog accepted before, and the stand-in plugged in.
    private MainActivity startConnected(AmpModel model) {
        BillingApp.getPrefs().edit().putBoolean(app.getString(R.string.prefWelcomeShown), true).commit();
        MainActivity activity = start();
        amp = StandInAmp.plugIn(app, model);
        waitFor(() -> BillingApp.getAmpController().getState() == AmpController.ConnectionState.CONNECTED
                && !BillingApp.getAmpController().getModelName().isEmpty());
        return activity;
    }

    private StandInAmp amp;

    private static void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    // The name in the stand-in amp's patch memory.
    private String ampName(AmpModel model) {
        AmpModel2 family = model.getFamily();
        byte[] patch = KatanaPatch.getDefaultData(family).clone();
        int base = SysexCodec.packInt(PatchField.getBaseAddress(family));
        for (ChannelRange section : KatanaPatch.getSections(family)) {
            for (int i = 0; i < section.getMaxValue(); i++) {
                patch[section.getMinValue() + i] = (byte) amp.read(
                        SysexCodec.pack7Bit(base + SysexCodec.packInt(section.getDefaultValue()) + i));
            }
        }
        return KatanaPatch.readName(patch, family).trim();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Patch userPatch(String name) {
        Patch patch = library.findPatchByName("Demo Clean").copyTo(app, name);
        assertTrue(library.addPatch(patch));
        return patch;
    }

    // ---- start ----

    @Test
    public void welcomeNeedsAgreementAndIsShownOnce() {
        start();
        AlertDialog welcome = dialog();
        assertTrue(welcome.isShowing());
        assertFalse(welcome.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        ((CheckBox) welcome.findViewById(R.id.welcomeAgree)).setChecked(true);
        assertTrue(welcome.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        click(Dialog.BUTTON_POSITIVE);
        assertFalse(welcome.isShowing());

        start();
        assertSame(welcome, dialog());
    }

    @Test
    public void termsScreenShowsTheTermsAsset() throws Exception {
        MainActivity activity = start();
        activity.onTermsClick(null);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        TermsActivity screen = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/TermsofUse.html", url);
        app.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    // ---- connect ----

    @Test
    public void connectScreenClosesWhenTheAmpConnects() {
        BillingApp.getPrefs().edit().putBoolean(app.getString(R.string.prefWelcomeShown), true).commit();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        ConnectAmpActivity connect = Robolectric.buildActivity(ConnectAmpActivity.class).setup().get();
        assertEquals(View.VISIBLE, connect.findViewById(R.id.usbSection).getVisibility());
        assertFalse(connect.isFinishing());
        amp = StandInAmp.plugIn(app, AmpModel.KATANA_MK1);
        waitFor(connect::isFinishing);
        waitFor(() -> BillingApp.getAmpController().getModel() == AmpModel.KATANA_MK1);
    }

    @Test
    public void usbAttachStartsTheMainScreen() {
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        UsbAttachedActivity activity = Robolectric.buildActivity(UsbAttachedActivity.class, attached).setup().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    // ---- library ----

    @Test
    public void tappedPatchIsLoadedAndNextPreviousFollow() {
        MainActivity activity = startConnected(AmpModel.KATANA_MK1);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        int row = activity.getPatchList().getPatch(0).getName2().equals("Demo Clean") ? 0 : 1;
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        waitFor(() -> ampName(AmpModel.KATANA_MK1).equals("Demo Clean"));

        activity.downButtonClicked(null);
        waitFor(() -> ampName(AmpModel.KATANA_MK1).equals(activity.getPatchList().getPatch(row + 1).getName2().trim()));
        activity.upButtonClicked(null);
        waitFor(() -> ampName(AmpModel.KATANA_MK1).equals("Demo Clean"));
    }

    @Test
    public void savingTheAmpPatchNeedsThePurchase() {
        MainActivity activity = startConnected(AmpModel.KATANA_MK1);
        activity.currentPatchClicked(null);
        ShadowLooper.idleMainLooper();
        assertEquals("The product must be purchased to " + app.getString(R.string.actionSavePatch) + ".",
                message());
        assertNull(library.findPatchByName("Saved"));

        app.billing.recordPurchase("unlock_all");
        app.updatePurchases();
        ShadowLooper.idleMainLooper();
        activity.currentPatchClicked(null);
        EditText name = dialog().findViewById(R.id.patchNameEdit);
        assertEquals("Stand-in", name.getText().toString().trim());
        name.setText("Saved");
        click(Dialog.BUTTON_POSITIVE);
        Patch saved = library.findPatchByName("Saved");
        assertFalse(saved.hasGroup());
        assertTrue(new File(app.getFilesDir(), "Saved.kat").exists() || app.getFilesDir().list().length == 1);
    }

    @Test
    public void renameAndDeleteAUserPatch() {
        MainActivity activity = startConnected(AmpModel.KATANA_MK1);
        Patch patch = userPatch("Mine");
        activity.onPatchMenuItem(R.id.renamePatch, 0, patch);
        AlertDialog rename = dialog();
        ((EditText) findEditText(rename.getWindow().getDecorView())).setText("Renamed");
        click(Dialog.BUTTON_POSITIVE);
        assertNull(library.findPatchByName("Mine"));
        Patch renamed = library.findPatchByName("Renamed");
        assertNotNull(renamed);
        assertEquals(1, app.getFilesDir().list().length);

        activity.onPatchMenuItem(R.id.deletePatch, 0, renamed);
        click(Dialog.BUTTON_POSITIVE);
        assertNull(library.findPatchByName("Renamed"));
        assertEquals(0, app.getFilesDir().list().length);
    }

    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void patchHotkeyLoadsThePatch() {
        MainActivity activity = startConnected(AmpModel.KATANA_MK1);
        Patch lead = library.findPatchByName("Demo Lead");
        activity.onPatchMenuItem(R.id.setHotkey, 1, lead);
        assertTrue(app.handleHotkey("F5"));
        ShadowLooper.idleMainLooper();
        assertEquals("F5", ((TextView) dialog().findViewById(R.id.hotkeyText)).getText().toString());
        click(Dialog.BUTTON_POSITIVE);

        assertTrue(app.handleHotkey("F5"));
        waitFor(() -> ampName(AmpModel.KATANA_MK1).equals("Demo Lead"));
    }

    @Test
    public void writeToAmpChannel() {
        MainActivity activity = startConnected(AmpModel.KATANA_50_MK2);
        Patch lead = library.findPatchByName("Demo Lead");
        activity.onPatchMenuItem(R.id.writeToAmp, 1, lead);
        ((Spinner) dialog().findViewById(R.id.choiceSpinner)).setSelection(2);
        click(Dialog.BUTTON_POSITIVE);
        waitFor(() -> amp.read(0x7F000105) == 3);
        assertEquals("Demo Lead", ampName(AmpModel.KATANA_50_MK2));
        waitFor(() -> "\"Demo Lead\" written to A:CH3".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void upgradeOfferStaysUnpaid() {
        MainActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.navView);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.navUpgrade));
        ShadowLooper.idleMainLooper();
        assertEquals("Upgrade", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        click(Dialog.BUTTON_POSITIVE);
        assertEquals("The store's billing service is not available", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isLibraryUnlocked() || app.isEditorUnlocked());
        assertTrue(nav.getMenu().findItem(R.id.navUpgrade).isVisible());
    }
}
