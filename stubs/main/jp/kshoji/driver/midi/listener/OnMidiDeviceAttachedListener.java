package jp.kshoji.driver.midi.listener;

import android.hardware.usb.UsbDevice;

import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;

/**
 * Small replacement, written for this project, for the USB-MIDI driver library that no registry
 * here serves: told by MidiDeviceConnectionWatcher when a USB device and its MIDI input and output
 * ports are attached.
 */
public interface OnMidiDeviceAttachedListener {
    void onDeviceAttached(UsbDevice usbDevice);

    void onMidiInputDeviceAttached(MidiInputDevice input);

    void onMidiOutputDeviceAttached(MidiOutputDevice output);
}
