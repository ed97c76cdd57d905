package com.melsatix.common;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * Base for a MIDI connection. address, name and transport are not set here and stay null until
 * assigned by a subclass.
 */
public abstract class MidiDevice {
    protected BillingApp app;
    protected MidiDeviceManager listener;
    protected String address;
    protected String name;
    protected MidiDevice.Transport transport;
    protected MidiDevice.ConnectionState state;
    protected AmpController manager;

    protected MidiDevice(BillingApp app, MidiDeviceManager listener) {
        this.state = MidiDevice.ConnectionState.DISCONNECTED;
        this.app = app;
        this.listener = listener;
        this.manager = BillingApp.getAmpController();
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract void reset();

    public abstract boolean isConnected();

    public abstract void sendShortMessage(int status, int channel, int data1, int data2);

    public abstract void sendControlMessage(int channel, int controller, int value);

    public abstract void sendSysEx(int channel, byte[] data, int length);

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
     * Every state change is logged and then reported to the listener.
     */
    protected void updateState(MidiDevice.ConnectionState state) {
        Log.d("MidiDevice", "state: " + state);
        this.state = state;
        this.listener.notifyDevicesChanged();
    }

    /**
     * The listener is always notified. The name is saved as the remembered device only while the
     * amp controller reports CONNECTED. apply() writes the preference asynchronously.
     */
    public void rememberDevice() {
        this.listener.notifyDevicesChanged();
        if (manager.getState() == AmpController.ConnectionState.CONNECTED) {
            SharedPreferences prefs = BillingApp.getPrefs();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(app.getString(StringIds.savedDeviceKey), this.getName());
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
