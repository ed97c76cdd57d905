package com.melsatix.katana;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.melsatix.common.AmpController;
import com.melsatix.common.AppDriver;
import com.melsatix.common.AmpModel;
import com.melsatix.common.BackupActivity;
import com.melsatix.common.BillingApp;
import com.melsatix.common.BleMidiDevice;
import com.melsatix.common.ConnectAmpActivity;
import com.melsatix.common.MainActivity;
import com.melsatix.common.MidiDevice;
import com.melsatix.common.MidiDevicesActivity;
import com.melsatix.common.SettingsActivity;
import com.melsatix.common.SysexCodec;
import com.melsatix.common.TextHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ble.WriteRequest;
import standin.StandInAmp;

/** Issue 8: settings, hotkeys, system settings and presets, MIDI devices and pass-through, tuner, sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInAmp.UsbShadow.class)
public class SettingsJobsTest {
    /**
     * The application under test; the shared services (amp controller, device manager, patch
     * store) come from its static getters.
     */
    private BillingApp app;
    private ActivityController<MainActivity> main;
    private AmpController amp;
    /**
     * Set only by plugIn, so tests that never plug in leave it null and the teardown skips the
     * unplug.
     */
    private StandInAmp standIn;

    @Before
    public void start() {
        app = (BillingApp) RuntimeEnvironment.getApplication();
        // The launcher intent starts MainActivity as the system would, so the amp controller
        // exists before any test uses it.
        main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        amp = BillingApp.getAmpController();
    }

    @After
    public void unplug() {
        if (standIn != null) {
            // Disconnects the amp, and idling the looper then runs the callbacks this posts so no
            // work is left pending for the next test.
            standIn.unplug();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void preferenceChangeIsReadBackAndAboutShowsTheAmp() throws Exception {
        plugIn(AmpModel.KATANA_50_MK2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) shown(settings);
        // The summary shows the app version plus the connected model and firmware; the review
        // entry stays hidden until a purchase.
        assertEquals("Version 1.0\nKatana MkII (v1.0.0.0) connected", prefs.findPreference("version_key").getSummary());
        assertFalse(prefs.findPreference("review_key").isVisible());

        ((SwitchPreferenceCompat) prefs.findPreference(app.getString(R.string.prefSwipePages))).performClick();
        // MainActivity reads the swipe preference on resume, so the pause and resume are needed
        // before the pager shows input switched off.
        main.pause().resume();
        assertFalse(((ViewPager2) main.get().findViewById(R.id.viewPager)).isUserInputEnabled());

        find(prefs.getPreferenceScreen(), "Backup").performClick();
        assertEquals(BackupActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        buy();
        // A fresh SettingsActivity is built because the review entry's visibility is only decided
        // when the screen is created.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((PreferenceFragmentCompat) shown(settings)).findPreference("review_key").isVisible());
    }

    @Test
    public void hotkeySetInHotkeySettingsSelectsItsChannel() {
        plugIn(AmpModel.KATANA_50_MK2);
        SettingsActivity settings = openPreference("Hotkeys");
        assertEquals("Hotkeys", settings.getSupportActionBar().getTitle());
        Fragment hotkeys = shown(settings);
        ListView list = hotkeys.getView().findViewById(R.id.hotkeyList);
        // Row 3 of the hotkey list is the action that selects channel A CH2; its holder is kept so
        // its value can be checked later.
        TextHolder channel2 = (TextHolder) list.getItemAtPosition(3);
        assertEquals("Select A CH2", channel2.getText());

        list.performItemClick(null, 3, 3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        KeyEvent f2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F2);
        // The open key-capture dialog records F2 from the key-up event, and the positive button
        // stores it as this action's hotkey.
        dialog.onKeyUp(KeyEvent.KEYCODE_F2, f2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(channel2.getValue().isEmpty());

        // The same F2 key-up on the main screen runs the action. The channel number is held in two
        // 7-bit bytes at the PATCH_SELECT address, so high*128+low must equal 2.
        main.get().onKeyUp(KeyEvent.KEYCODE_F2, f2);
        int select = address(ControlParameter.PATCH_SELECT.encodeValue(amp.getModelSpec(), 2));
        AppDriver.waitFor(() -> standIn.read(select) * 128 + standIn.read(select + 1) == 2);

        // Reset asks for confirmation; after the positive click the stored hotkey must be empty.
        hotkeys.onOptionsItemSelected(new RoboMenuItem(R.id.resetHotkeys));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", channel2.getValue());
    }

    @Test
    public void systemSettingReachesTheAmpAndNamedPresetsSaveLoadAndDelete() {
        plugIn(AmpModel.KATANA_50_MK2);
        buy();
        View root = shown(openPreference("Amp system settings")).getView();
        // The Air Feel selector is found through the parent row of its label text, because the
        // selectors in this list share one id.
        Spinner airFeel = (Spinner) ((ViewGroup) withText(root, "Line Out\nAir Feel").getParent()).findViewById(R.id.selector);
        int at = address(Parameter.sysLineOutMode.encode(amp.getModelSpec(), 0));
        // Choosing entry 2 must write 2 to the line-out mode address on the amp.
        select(airFeel, 2);
        AppDriver.waitFor(() -> standIn.read(at) == 2);

        root.findViewById(R.id.button_save).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) withClass(save.getWindow().getDecorView(), EditText.class)).setText("Live");
        ((AlertDialog) save).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Spinner presets = root.findViewById(R.id.spinner);
        assertEquals("Live", presets.getSelectedItem());

        select(airFeel, 0);
        AppDriver.waitFor(() -> standIn.read(at) == 0);
        // Selecting 0 first makes the following choice of 1 a real change, so picking "Live" again
        // reloads it and the amp goes back to 2.
        select(presets, 0);
        select(presets, 1);
        AppDriver.waitFor(() -> standIn.read(at) == 2);

        root.findViewById(R.id.button_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the delete only one entry is left in the spinner and the amp keeps no named system
        // presets.
        assertEquals(1, presets.getCount());
        assertTrue(((KatanaAmplifier) amp).listSystemParamNames().isEmpty());
    }

    @Test
    public void midiDevicesListShowsTheStandInAndTheScanAndConnects() {
        SettingsActivity settings = openPreference("MIDI devices");
        AlertDialog noBle = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without the Bluetooth LE feature the screen first shows this message, and confirming it
        // returns to the preference list.
        assertEquals("MIDI device support requires Bluetooth LE", ((TextView) noBle.findViewById(android.R.id.message)).getText().toString());
        noBle.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(settings) instanceof PreferenceFragmentCompat);

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With the adapter still off the screen starts another activity; a cancelled result from
        // it must make the screen finish.
        MidiDevicesActivity declined = Robolectric.buildActivity(MidiDevicesActivity.class).setup().get();
        shadowOf(declined).receiveResult(shadowOf(declined).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(declined.isFinishing());
        shadowOf(adapter).setEnabled(true);
        ActivityController<MidiDevicesActivity> shown = Robolectric.buildActivity(MidiDevicesActivity.class).setup();
        MidiDevicesActivity screen = shown.get();
        assertEquals(ConnectAmpActivity.class.getName(), NavUtils.getParentActivityName(screen));
        Dialog scanning = ShadowDialog.getLatestDialog();
        // Pausing and resuming must leave exactly one scan callback registered, not one per
        // resume.
        shown.pause().resume();
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        BluetoothDevice pedal = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pedal).setName("Pedal");
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // Each registered callback receives the same scan result, which puts the device named
            // "Pedal" into the list.
            callback.onScanResult(0, new ScanResult(pedal, null, -50, 0));
        }
        // Closing the scanning dialog lets the list screen be used.
        scanning.cancel();

        plugIn(AmpModel.KATANA_50_MK2);
        ListView list = screen.findViewById(R.id.deviceList);
        // Row 0 is the scanned pedal and row 1 is the USB amp; the amp's row has no action button
        // because its connection is not made from this screen.
        assertEquals(2, list.getCount());
        View usbRow = row(list, 1);
        assertEquals(AmpModel.KATANA_50_MK2.toString(), ((TextView) usbRow.findViewById(R.id.deviceName)).getText().toString());
        assertEquals(amp.getConnection(), list.getItemAtPosition(1));
        assertEquals(View.GONE, usbRow.findViewById(R.id.actionButton).getVisibility());

        // The pedal's action button starts a connection, so the device is CONNECTING, not yet
        // connected, and its row shows the progress spinner.
        row(list, 0).findViewById(R.id.actionButton).performClick();
        assertEquals(MidiDevice.ConnectionState.CONNECTING, ((MidiDevice) list.getItemAtPosition(0)).getState());
        assertFalse(((MidiDevice) list.getItemAtPosition(0)).isConnected());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.progressSpinner).getVisibility());
    }

    // BLE-MIDI packets: header, timestamp before F0 and before F7, continuation packets header only.
    @Test
    public void bleDeviceSendsEachSysexInPacketsOfItsOwn() throws Exception {
        // Both SysEx messages go in one call, yet they must end up as two queued writes.
        MidiDevice pedal = controller();
        pedal.sendSysEx(0, new byte[]{(byte) 0xF0, 1, (byte) 0xF7, (byte) 0xF0, 2, (byte) 0xF7}, 0);
        // The private outgoing queue is read by reflection to see the packets before anything is
        // sent.
        Field queue = BleMidiDevice.class.getDeclaredField("outgoingQueue");
        queue.setAccessible(true);
        Object[] packets = ((Collection<?>) queue.get(pedal)).toArray();
        assertEquals(2, packets.length);
        // The second write carries only the second message, each byte of it framed as the packet
        // format requires.
        assertArrayEquals(new byte[]{(byte) 0x80, (byte) 0x80, (byte) 0xF0, 2, (byte) 0x80, (byte) 0xF7}, ((WriteRequest) packets[1]).data);
    }

    @Test
    public void programChangeFromAControllerReachesTheAmpOnlyWhenUnlocked() throws InterruptedException {
        plugIn(AmpModel.KATANA_50_MK2);
        MidiDevice pedal = controller();
        // 0xC1 is a MIDI program change on channel 2 asking for program 5. Before a purchase it
        // must not reach the amp, so after 200 ms lastProgram is still -1.
        BillingApp.getDeviceManager().handleMidiMessage(pedal, 0xC1, 5, 0);
        Thread.sleep(200);
        assertEquals(-1, standIn.lastProgram());

        buy();
        BillingApp.getDeviceManager().handleMidiMessage(pedal, 0xC1, 5, 0);
        // After the purchase the same message must select program 5 on the amp.
        AppDriver.waitFor(() -> standIn.lastProgram() == 5);
    }

    @Test
    public void noteOnBoundAsHotkeyLoadsItsPatch() {
        plugIn(AmpModel.KATANA_50_MK2);
        byte[] data = KatanaPatch.getDefaultData(amp.getModelSpec());
        KatanaPatch.writeName(data, amp.getModelSpec(), "Noted");
        KatanaPatch patch = KatanaPatch.create(app, AmpModel.KATANA_50_MK2, data);
        BillingApp.getPatchStore().addPatch(patch);
        // Binds the saved patch to note 0x3C so that a note-on for that key loads it.
        BillingApp.getPatchStore().setPatchSlot(patch, "MIDI_NOTE_ON_3C");

        // A note on with velocity 0 is the key's release and fires nothing.
        MidiDevice pedal = controller();
        List<String> keys = new ArrayList<>();
        // Collects the key names the app raises, to prove the release fires none.
        app.setKeyListener(keys::add);
        BillingApp.getDeviceManager().handleMidiMessage(pedal, 0x92, 0x3C, 0);
        app.setKeyListener(null);
        assertTrue(keys.isEmpty());

        // A velocity of 100 is a real press; the patch loads, its name reaches the amp and the
        // connection settles back to CONNECTED.
        BillingApp.getDeviceManager().handleMidiMessage(pedal, 0x92, 0x3C, 100);
        AppDriver.waitFor(() -> "Noted".equals(amp.getPatchName()) && amp.getState() == AmpController.ConnectionState.CONNECTED);
        // The name's amp address is the packed patch base address plus the name field's offset;
        // its first byte must be the letter 'N'.
        int name = SysexCodec.pack7Bit(SysexCodec.packInt(PatchField.getBaseAddress(amp.getModelSpec()))
                + PatchField.PATCH_NAME.getOffset(amp.getModelSpec()));
        assertEquals('N', standIn.read(name));
    }

    @Test
    public void tunerOpensOnRunningModeShowsNoteAndPitchAndClosesAtZero() throws Exception {
        plugIn(AmpModel.KATANA_GO);
        // Running mode 1 from the amp makes the app start TunerActivity on its own, and the test
        // waits until it does.
        turn(ControlParameter.RUNNING_MODE.encodeValue(amp.getModelSpec(), 1));
        AppDriver.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TunerActivity.class.getName(), intent.getComponent().getClassName());
        TunerActivity tuner = Robolectric.buildActivity(TunerActivity.class, intent).setup().get();

        // The pitch is sent before the note, so the note text updates with a pitch already
        // present.
        turn(ControlParameter.TUNER_PITCH.encodeValue(amp.getModelSpec(), 4500));
        turn(ControlParameter.TUNER_NOTE.encodeValue(amp.getModelSpec(), 9));
        TextView note = tuner.findViewById(R.id.tuner_note);
        AppDriver.waitFor(() -> "A".contentEquals(note.getText()));
        turn(ControlParameter.TUNER_NOTE.encodeValue(amp.getModelSpec(), 12));
        AppDriver.waitFor(() -> "C".contentEquals(note.getText()));
        // The gauge has no getter, so its private "value" field is read by reflection and must
        // hold 90 after pitch 4500.
        Field value = tuner.findViewById(R.id.tuner_gauge).getClass().getDeclaredField("value");
        value.setAccessible(true);
        assertEquals(90, value.get(tuner.findViewById(R.id.tuner_gauge)));

        // Running mode 0 must close the tuner.
        turn(ControlParameter.RUNNING_MODE.encodeValue(amp.getModelSpec(), 0));
        AppDriver.waitFor(tuner::isFinishing);
    }

    @Test
    public void syncRereadsAPatchTheAmpChanged() {
        plugIn(AmpModel.KATANA_50_MK2);
        int gain = PatchField.GAIN.getValue();
        // Changes gain by +5 at the amp's gain address without the app asking for it.
        standIn.change(SysexCodec.pack7Bit(SysexCodec.packInt(PatchField.getBaseAddress(amp.getModelSpec()))
                + PatchField.GAIN.getOffset(amp.getModelSpec())), gain + 5);
        ShadowLooper.idleMainLooper();
        // After idling, the app still shows the old gain: an amp-side change is not read back by
        // itself.
        assertEquals(gain, PatchField.GAIN.getValue());

        NavigationView nav = main.get().findViewById(R.id.navView);
        // Choosing sync in the navigation menu rereads the patch, and then the new gain must
        // appear.
        main.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.navSync));
        AppDriver.waitFor(() -> PatchField.GAIN.getValue() == gain + 5);
    }

    private void plugIn(AmpModel model) {
        // Plugs in the chosen model and blocks until the controller reports CONNECTED, so the
        // tests never talk to an amp that is half connected.
        standIn = StandInAmp.plugIn(app, model);
        AppDriver.waitFor(() -> amp.getState() == AmpController.ConnectionState.CONNECTED);
    }

    /**
     * Unlocks every purchasable feature through AppDriver.
     */
    private void buy() {
        AppDriver.buyAll(app);
    }

    // A MIDI controller beside the amp: a Bluetooth device as a scan finds it.
    private MidiDevice controller() {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Registers the Bluetooth device with the device manager under the name "Pedal" and
        // returns it as a MidiDevice.
        return BillingApp.getDeviceManager().addBleDevice("Pedal", adapter.getRemoteDevice("00:11:22:33:44:55"));
    }

    // The stand-in sends the address and data bytes of an encoded value as a knob change.
    private void turn(byte[] encoded) {
        // Bytes 0 to 3 of an encoded value are the address and the rest are data, so a value of n
        // bytes gives n-4 data values.
        int[] values = new int[encoded.length - 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = encoded[4 + i];
        }
        standIn.turnKnob(address(encoded), values);
    }

    private static int address(byte[] encoded) {
        // Packs the four address bytes high byte first into one int, the form StandInAmp.read and
        // turnKnob use.
        return (encoded[0] << 24) | (encoded[1] << 16) | (encoded[2] << 8) | encoded[3];
    }

    private static SettingsActivity openPreference(String title) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Opens a preference screen by title from a fresh SettingsActivity; idling runs the
        // fragment change so the caller sees the new screen.
        find(((PreferenceFragmentCompat) shown(settings)).getPreferenceScreen(), title).performClick();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    private static Fragment shown(SettingsActivity settings) {
        // The fragment now in the settings container, whether the preference list or a sub-screen.
        return settings.getSupportFragmentManager().findFragmentById(R.id.FRAGMENT_CONTAINER);
    }

    /**
     * Depth-first search for the first non-group preference with this title; nested groups are
     * searched in order, and null means none was found.
     */
    private static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (!(preference instanceof PreferenceGroup) && title.contentEquals(preference.getTitle())) {
                return preference;
            }
            if (preference instanceof PreferenceGroup && find((PreferenceGroup) preference, title) != null) {
                return find((PreferenceGroup) preference, title);
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree for the first TextView showing exactly this text, or
     * null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree for the first view of the given class, or null.
     */
    private static View withClass(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withClass(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // As the user picks: a touch on the spinner, then the choice.
    private static void select(Spinner spinner, int position) {
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Idling the main looper runs the selection callback posted by setSelection before the
        // caller checks the result.
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private static View row(ListView list, int position) {
        // Builds the row view straight from the adapter for that position, without a recycled
        // view.
        return list.getAdapter().getView(position, null, list);
    }
}
