/*
 * Keeps the app's list of MIDI devices. USB devices come and go through the MIDI driver's attach
 * and detach callbacks. BLE devices are restored from a JSON list saved in preferences, or added
 * by callers. savedDevicesJson is the in-memory copy of that saved list; rememberDevice,
 * forgetDevice and clearDevices change it and write it back through saveDevicesToPrefs. Every
 * change to the devices list holds the list's own monitor and then fires the
 * DevicesChangedListener callbacks. handleMidiMessage turns incoming messages into hotkey names
 * and otherwise forwards control and program changes to the amp controller.
 */
package com.melsatix.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.kshoji.driver.midi.device.MidiDeviceConnectionWatcher;
import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;
import jp.kshoji.driver.midi.listener.OnMidiDeviceAttachedListener;
import jp.kshoji.driver.midi.listener.OnMidiDeviceDetachedListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    /**
     * Fired with no arguments after a device is added to or removed from the list, on the thread
     * that made the change.
     */
    interface DevicesChangedListener {
        void onDevicesChanged();
    }

    /**
     * Routes the driver's attach callbacks. A whole device becomes a new UsbMidiDevice, and its
     * input and output endpoints go to the wrapper holding the same UsbDevice. An endpoint that
     * arrives before its device was added finds no wrapper and is dropped.
     */
    final class UsbAttachListener implements OnMidiDeviceAttachedListener {
        @Override
        public void onMidiInputDeviceAttached(MidiInputDevice input) {
            UsbMidiDevice midiDevice = findUsbDevice(input.getUsbDevice());
            if (midiDevice != null) {
                midiDevice.attachInput(input);
            }
        }

        @Override
        public void onMidiOutputDeviceAttached(MidiOutputDevice output) {
            UsbMidiDevice midiDevice = findUsbDevice(output.getUsbDevice());
            if (midiDevice != null) {
                midiDevice.attachOutput(output);
            }
        }

        @Override
        public void onDeviceAttached(UsbDevice usbDevice) {
            Log.d("MidiDeviceManager", "Device attached: " + usbDevice);
            addUsbDevice(usbDevice);
        }
    }

    /**
     * Endpoint callbacks are ignored; only detaching the whole device tells the wrapper and
     * removes it from the list.
     */
    final class UsbDetachListener implements OnMidiDeviceDetachedListener {
        @Override
        public void onMidiInputDeviceDetached(MidiInputDevice input) {
            // ignore.
        }

        @Override
        public void onMidiOutputDeviceDetached(MidiOutputDevice output) {
            // ignore.
        }

        @Override
        public void onDeviceDetached(UsbDevice usbDevice) {
            Log.d("MidiDeviceManager", "Device detached: " + usbDevice);
            UsbMidiDevice midiDevice = findUsbDevice(usbDevice);
            if (midiDevice != null) {
                midiDevice.onDeviceDetached();
                synchronized (devices) {
                    devices.remove(midiDevice);
                }
                // Listeners are notified after the lock is released, and only when a wrapper was
                // actually removed.
                notifyDevicesChanged();
            }
        }
    }

    /**
     * Plain list of callbacks; notifyDevicesChanged walks it in insertion order.
     */
    private ArrayList<DevicesChangedListener> listeners = new ArrayList<>();
    private MidiDeviceConnectionWatcher usbMidiDriver;
    private BillingApp app;
    /**
     * Every known MIDI device of either transport; each change made to it in this class holds its
     * monitor.
     */
    private ArrayList<MidiDevice> devices;
    /**
     * Remembered BLE list as a JSON array of objects with "name" and "addr"; rememberDevice,
     * forgetDevice and clearDevices update it and then write it to preferences.
     */
    private String savedDevicesJson;

    public DeviceManager(final BillingApp application, SharedPreferences preferences) {
        this.app = application;
        UsbManager usbManager = (UsbManager) app.getApplicationContext().getSystemService(Context.USB_SERVICE);
        // Creating the watcher hooks the two listeners above into USB attach and detach events.
        usbMidiDriver = new MidiDeviceConnectionWatcher(
                app.getApplicationContext(),
                usbManager,
                new UsbAttachListener(),
                new UsbDetachListener());
        // Read from the preferences passed in, while saveDevicesToPrefs writes through
        // BillingApp.getPrefs() under the same key.
        savedDevicesJson = preferences.getString(app.getString(R.string.saved_devices_key), "");
        devices = new ArrayList<>();
        BluetoothAdapter bleAdapter;
        // Bluetooth devices are restored only on API 23 and later; below that the adapter stays
        // null and every saved entry is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bleAdapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        } else {
            bleAdapter = null;
        }
        // A JSONException from parsing or from a missing field ends restoration at that entry;
        // devices added before it stay in the list.
        try {
            if (savedDevicesJson != null) {
                JSONArray devicesArray = new JSONArray(savedDevicesJson);
                for (int i = 0; i < devicesArray.length(); i++) {
                    JSONObject deviceJson = devicesArray.getJSONObject(i);
                    String deviceName = deviceJson.getString("name");
                    String deviceAddr = deviceJson.getString("addr");
                    // Entries with an empty address are skipped; each restored device is
                    // registered under its saved name.
                    if (deviceAddr != null && deviceAddr.length() > 0 && bleAdapter != null) {
                        BluetoothDevice device = bleAdapter.getRemoteDevice(deviceAddr);
                        addBleDevice(deviceName, device);
                    }
                }
            }
        } catch (JSONException ex) {
        }
    }

    /**
     * Compares by the UsbDevice's device name; when a matching entry is found, nothing is added
     * and no listener is notified.
     */
    private void addUsbDevice(UsbDevice usbDevice) {
        String deviceName = usbDevice.getDeviceName();
        synchronized (devices) {
            for (MidiDevice device : devices) {
                if (device.getTransport() == MidiDevice.Transport.USB &&
                        device.getName() == null || device.getName().equals(deviceName)) {
                    return;  // Device already exists.
                }
            }
            // The new wrapper is added and listeners are notified while the devices lock is still
            // held.
            UsbMidiDevice newDevice = new UsbMidiDevice(app, this, usbDevice);
            devices.add(newDevice);
            notifyDevicesChanged();
        }
    }

    /**
     * Looks the wrapper up by UsbDevice equality rather than by name; returns null when the device
     * was never added.
     */
    private UsbMidiDevice findUsbDevice(UsbDevice usbDevice) {
        synchronized (devices) {
            for (Object obj : devices) {
                if (obj instanceof UsbMidiDevice) {
                    UsbMidiDevice device = (UsbMidiDevice) obj;
                    if (device.getUsbDevice().equals(usbDevice)) {
                        return device;
                    }
                }
            }
            return null;
        }
    }

    /**
     * apply writes to storage in the background, while savedDevicesJson already holds the new
     * value.
     */
    private void saveDevicesToPrefs() {
        SharedPreferences.Editor prefsEditor = BillingApp.getPrefs().edit();
        prefsEditor.putString(app.getString(R.string.saved_devices_key), savedDevicesJson);
        prefsEditor.apply();
    }

    /**
     * Returns the new BleMidiDevice, or null below API 23 or when a matching device is already
     * listed. The wrapper's name is deviceName when one is given, otherwise the Bluetooth address.
     */
    public MidiDevice addBleDevice(String deviceName, BluetoothDevice device) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String addr = deviceName != null ? deviceName : device.getAddress();
            synchronized (devices) {
                for (MidiDevice existingDevice : devices) {
                    if (existingDevice.getTransport() == MidiDevice.Transport.BLE &&
                            addr.equals(existingDevice.getName()) ||
                            addr.equals(existingDevice.getAddress())) {
                        return null;  // Device already exists.
                    }
                }
                BleMidiDevice newDevice = new BleMidiDevice(app, this, addr, device);
                devices.add(newDevice);
                notifyDevicesChanged();
                return newDevice;
            }
        }
        return null;
    }

    public void addListener(DevicesChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Appends the device's name and address to the saved list unless an entry with the same name
     * exists. Preferences are written only when the serialized text differs. Below API 23 nothing
     * is stored.
     */
    public void rememberDevice(MidiDevice device) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                JSONArray devicesArray;
                // An empty saved string starts a fresh array instead of being parsed.
                if (savedDevicesJson.length() == 0) {
                    devicesArray = new JSONArray();
                } else {
                    devicesArray = new JSONArray(savedDevicesJson);
                    for (int i = 0; i < devicesArray.length(); i++) {
                        JSONObject deviceJson = devicesArray.getJSONObject(i);
                        String deviceName = deviceJson.getString("name");
                        if (deviceName.equals(device.getName())) {
                            return;
                        }
                    }
                }
                JSONObject newDeviceJson = new JSONObject();
                newDeviceJson.put("name", device.getName());
                newDeviceJson.put("addr", device.getAddress());
                devicesArray.put(newDeviceJson);
                String newDevicesJson = devicesArray.toString();
                if (!newDevicesJson.equals(savedDevicesJson)) {
                    savedDevicesJson = newDevicesJson;
                    saveDevicesToPrefs();
                }
            } catch (JSONException ex) {
            }
        }
    }

    /**
     * A malformed saved list only skips the first pass. The auto-connect pass over every listed
     * device always runs, whether the device is remembered or not.
     */
    public void reconnectSavedDevices() {
        synchronized (devices) {
            if (savedDevicesJson != null) {
                try {
                    JSONArray devicesArray = new JSONArray(savedDevicesJson);
                    for (int i = 0; i < devicesArray.length(); i++) {
                        JSONObject deviceJson = devicesArray.getJSONObject(i);
                        String deviceName = deviceJson.getString("name");
                        for (MidiDevice device : devices) {
                            // Only devices currently DISCONNECTED are connected, so one already
                            // connecting or connected is left alone. Every listed device whose
                            // name matches is connected.
                            if (device.getName().equals(deviceName) && device.getState() == MidiDevice.ConnectionState.DISCONNECTED) {
                                device.connect();
                            }
                        }
                    }
                } catch (JSONException ex) {
                }
            }
            // Offer every listed device for auto-connect.
            for (MidiDevice device : devices) {
                device.autoConnect();
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and removals.
     */
    public List<MidiDevice> getDevices() {
        return devices;
    }

    public void notifyDevicesChanged() {
        for (DevicesChangedListener listener : listeners) {
            listener.onDevicesChanged();
        }
    }

    /**
     * The high nibble of the status byte selects the message type and the low nibble is the
     * channel. Hotkey names carry the first data byte as two uppercase hex digits; for example,
     * note 60 gives MIDI_NOTE_ON_3C.
     */
    public void handleMidiMessage(MidiDevice device, int command, int arg1, int arg2) {
        if ((command & 0xF0) == 0x90 && arg2 > 0) { // Note on; velocity 0 is a release.
            String key = "MIDI_NOTE_ON_" + String.format("%02X", arg1);
            app.handleHotkey(key);
        } else if ((command & 0xF0) == 0xB0) { // Control change.
            String key = "MIDI_CC_" + String.format("%02X", arg1);
            // Control values of 64 or more skip the hotkey lookup, so handleHotkey is never called
            // for them. Example: status 0xB3, controller 0x4A, value 100 builds MIDI_CC_4A, skips
            // the lookup and, with the editor unlocked, forwards on channel 3.
            boolean handled = arg2 < 64 && app.handleHotkey(key);
            // Unhandled messages reach the amp only while the editor is unlocked.
            if (handled || !app.isEditorUnlocked()) {
                return;
            }
            BillingApp.getAmpController().forwardControlChange(device, 0, command & 0x0F, arg1, arg2);
        } else if ((command & 0xF0) == 0xC0) { // Program change.
            String key = "MIDI_PC_" + String.format("%02X", arg1);
            // Program changes always try the hotkey first, whatever their number.
            boolean handled = app.handleHotkey(key);
            if (handled || !app.isEditorUnlocked()) {
                return;
            }
            BillingApp.getAmpController().forwardProgramChange(device, 0, command & 0x0F, arg1);
        }
    }

    /**
     * Removes only the first saved entry whose name matches, then writes preferences if the text
     * changed. A saved string that fails to parse leaves everything as it was.
     */
    public void forgetDevice(MidiDevice device) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                JSONArray devicesArray = new JSONArray(savedDevicesJson);
                for (int i = 0; i < devicesArray.length(); i++) {
                    JSONObject deviceJson = devicesArray.getJSONObject(i);
                    String deviceName = deviceJson.getString("name");
                    if (deviceName.equals(device.getName())) {
                        devicesArray.remove(i);
                        break;
                    }
                }
                String newDevicesJson = devicesArray.toString();
                if (!newDevicesJson.equals(savedDevicesJson)) {
                    savedDevicesJson = newDevicesJson;
                    saveDevicesToPrefs();
                }
            } catch (JSONException ex) {
            }
        }
    }

    public void removeListener(DevicesChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Connected BLE devices and all USB devices are kept. Connecting BLE devices are disconnected,
     * then dropped like disconnected ones.
     */
    public void clearDevices() {
        boolean devicesChanged = false;
        synchronized (devices) {
            for (Iterator<MidiDevice> iter = devices.iterator(); iter.hasNext(); ) {
                MidiDevice device = iter.next();
                if (device.getTransport() != MidiDevice.Transport.BLE) {
                    continue;
                }
                if (device.getState() == MidiDevice.ConnectionState.CONNECTING) {
                    device.disconnect();
                } else if (device.getState() != MidiDevice.ConnectionState.DISCONNECTED) {
                    continue;
                }
                iter.remove();
                devicesChanged = true;
            }
        }
        // The remembered list is wiped and saved even when no device was removed from the list.
        savedDevicesJson = "";
        saveDevicesToPrefs();
        // Listeners hear only about removals from the device list.
        if (devicesChanged) {
            notifyDevicesChanged();
        }
    }
}
