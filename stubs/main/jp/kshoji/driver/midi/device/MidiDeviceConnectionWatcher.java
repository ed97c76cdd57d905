package jp.kshoji.driver.midi.device;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.kshoji.driver.midi.listener.OnMidiDeviceAttachedListener;
import jp.kshoji.driver.midi.listener.OnMidiDeviceDetachedListener;
import usb.midi.UsbDeviceFilter;

/**
 * Small replacement, written for this project, for the USB-MIDI driver library that no registry
 * here serves: watches the UsbManager for devices that match res/xml/device_filter (read through
 * usb.midi.UsbDeviceFilter). Devices already plugged in are looked at once, posted to the main
 * thread; later ones arrive with the USB_DEVICE_ATTACHED / USB_DEVICE_DETACHED broadcasts. For a
 * matching device it asks for permission when needed, tells the attach listener of the device,
 * opens it, claims its MIDI streaming interface (USB audio class, subclass 3) and reports one
 * MidiInputDevice per bulk IN endpoint (its reader started after the listener has been told),
 * then one MidiOutputDevice per bulk OUT endpoint. On detach the ports are stopped, the
 * interface released, the connection closed and the detach listener told.
 */
public class MidiDeviceConnectionWatcher {
    private static final String ACTION_USB_PERMISSION = "jp.kshoji.driver.midi.USB_PERMISSION";

    private final Context context;
    private final UsbManager usbManager;
    private final OnMidiDeviceAttachedListener attachListener;
    private final OnMidiDeviceDetachedListener detachListener;
    private final Map<UsbDevice, Attached> attached = new HashMap<>();

    /** An opened device with its ports. */
    private static final class Attached {
        UsbDeviceConnection connection;
        UsbInterface usbInterface;
        final List<MidiInputDevice> inputs = new ArrayList<>();
        final List<MidiOutputDevice> outputs = new ArrayList<>();
    }

    public MidiDeviceConnectionWatcher(Context context, UsbManager usbManager,
            OnMidiDeviceAttachedListener attachListener, OnMidiDeviceDetachedListener detachListener) {
        this.context = context;
        this.usbManager = usbManager;
        this.attachListener = attachListener;
        this.detachListener = detachListener;
        if (usbManager == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                    detach(device);
                } else if (!ACTION_USB_PERMISSION.equals(intent.getAction())
                        || intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    attach(device);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (UsbDevice device : new ArrayList<>(MidiDeviceConnectionWatcher.this.usbManager.getDeviceList().values())) {
                    attach(device);
                }
            }
        });
    }

    static String productName(UsbDevice device) {
        String name = device.getProductName();
        return name != null ? name : device.getDeviceName();
    }

    private synchronized void attach(UsbDevice device) {
        if (attached.containsKey(device) || !isMidiDevice(device)) {
            return;
        }
        if (!usbManager.hasPermission(device)) {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
            return;
        }
        UsbInterface usbInterface = findMidiInterface(device);
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (usbInterface == null || connection == null || !connection.claimInterface(usbInterface, true)) {
            if (connection != null) {
                connection.close();
            }
            return;
        }
        Attached a = new Attached();
        a.connection = connection;
        a.usbInterface = usbInterface;
        attached.put(device, a);
        attachListener.onDeviceAttached(device);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                MidiInputDevice input = new MidiInputDevice(device, connection, endpoint);
                a.inputs.add(input);
                attachListener.onMidiInputDeviceAttached(input);
                input.start();
            }
        }
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                MidiOutputDevice output = new MidiOutputDevice(device, connection, endpoint);
                a.outputs.add(output);
                output.start();
                attachListener.onMidiOutputDeviceAttached(output);
            }
        }
    }

    private synchronized void detach(UsbDevice device) {
        Attached a = attached.remove(device);
        if (a == null) {
            return;
        }
        for (MidiInputDevice input : a.inputs) {
            input.stop();
            detachListener.onMidiInputDeviceDetached(input);
        }
        for (MidiOutputDevice output : a.outputs) {
            output.stop();
            detachListener.onMidiOutputDeviceDetached(output);
        }
        a.connection.releaseInterface(a.usbInterface);
        a.connection.close();
        detachListener.onDeviceDetached(device);
    }

    private boolean isMidiDevice(UsbDevice device) {
        for (UsbDeviceFilter filter : UsbDeviceFilter.readDeviceFilters(context)) {
            if (filter.matches(device)) {
                return true;
            }
        }
        return false;
    }

    /** The MIDI streaming interface: audio class, subclass 3, with bulk endpoints. */
    private static UsbInterface findMidiInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO && usbInterface.getInterfaceSubclass() == 3
                    && usbInterface.getEndpointCount() > 0) {
                return usbInterface;
            }
        }
        return null;
    }
}
