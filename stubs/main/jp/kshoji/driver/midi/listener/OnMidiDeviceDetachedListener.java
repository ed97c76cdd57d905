package jp.kshoji.driver.midi.listener;

import android.hardware.usb.UsbDevice;

import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;

/**
 * Small replacement, written for this project, for the USB-MIDI driver library that no registry
 * here serves: told by MidiDeviceConnectionWatcher when a USB device and its MIDI ports go away.
 */
public interface OnMidiDeviceDetachedListener {
    void onMidiInputDeviceDetached(MidiInputDevice input);

    void onMidiOutputDeviceDetached(MidiOutputDevice output);

    void onDeviceDetached(UsbDevice usbDevice);
}
