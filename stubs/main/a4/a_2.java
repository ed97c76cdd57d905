package a4;

import android.hardware.usb.UsbDevice;

/**
 * Small replacement, written for this project, for the USB-MIDI driver library that no registry
 * here serves: told by z3.b_2 when a USB device and its MIDI input and output ports are attached.
 */
public interface a_2 {
    void onDeviceAttached(UsbDevice usbDevice);

    void onMidiInputDeviceAttached(z3.c_2 input);

    void onMidiOutputDeviceAttached(z3.d_2 output);
}
