package a4;

import android.hardware.usb.UsbDevice;

/**
 * Small replacement, written for this project, for the USB-MIDI driver library that no registry
 * here serves: told by z3.b_2 when a USB device and its MIDI ports go away.
 */
public interface b_2 {
    void onMidiInputDeviceDetached(z3.c_2 input);

    void onMidiOutputDeviceDetached(z3.d_2 output);

    void onDeviceDetached(UsbDevice usbDevice);
}
