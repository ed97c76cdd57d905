/*
 * Base class for a MIDI connection to the amp over BLE or USB. Subclasses supply connecting,
 * disconnecting and sending. This class keeps the device's address, name, transport and connection
 * state and tells the DeviceManager listener when they change.
 */
package com.melsatix.common;

import android.content.SharedPreferences;
import android.util.Log;

public abstract class MidiDevice {
    protected BillingApp app;
    protected DeviceManager listener;
    protected String address;
    protected String name;
    protected MidiDevice.Transport transport;
    protected MidiDevice.ConnectionState state;
    protected AmpController manager;

    /**
     * A new device starts DISCONNECTED, and the amp controller is fetched once here.
     */
    protected MidiDevice(BillingApp app, DeviceManager listener) {
        this.state = MidiDevice.ConnectionState.DISCONNECTED;
        this.app = app;
        this.listener = listener;
        this.manager = BillingApp.getAmpController();
    }

    public abstract void autoConnect();

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract void sendControlMessage(int cable, int channel, int controller, int value);

    public abstract void sendShortMessage(int cable, int channel, int program);

    public abstract void sendSysEx(int cable, byte[] data, int delay);

    public abstract void runOnDeviceThread(Runnable task);

    public String getAddress() {
        return this.address;
    }

    public String getName() {
        return this.name;
    }

    public MidiDevice.ConnectionState getState() {
        return this.state;
    }

    public MidiDevice.Transport getTransport() {
        return this.transport;
    }

    /**
     * Subclasses route state changes through here so the listener hears of each one.
     */
    protected void updateState(MidiDevice.ConnectionState state) {
        Log.d("MidiDevice", "state: " + state);
        this.state = state;
        this.listener.notifyDevicesChanged();
    }

    /**
     * The listener is told in every case. The name is saved as the auto-connect device only while
     * the amp controller reports CONNECTED.
     */
    public void rememberDevice() {
        this.listener.notifyDevicesChanged();
        if (manager.getState() == AmpController.ConnectionState.CONNECTED) {
            SharedPreferences prefs = BillingApp.getPrefs();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(app.getString(R.string.pref_autoconnect_device), this.getName());
            editor.apply();
        }

    }

    public static enum ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED;
    }

    public static enum Transport {
        BLE,
        USB;
    }
}
