package jp.kshoji.driver.midi.device;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import jp.kshoji.driver.midi.listener.OnMidiInputEventListener;

/**
 * Small replacement, written for this project, for the USB-MIDI driver library that no registry
 * here serves: a MIDI input port. A reader thread queues requests on the bulk IN endpoint of the
 * MIDI streaming interface and splits what arrives into 4-byte USB-MIDI event packets: byte 0 is
 * the cable number (high nibble) and the code index number (low nibble), bytes 1-3 the MIDI
 * bytes. CIN 0x4 starts or continues a system exclusive message, 0x5, 0x6 and 0x7 end it with 1,
 * 2 or 3 bytes; 0x9, 0xB and 0xC are note on, control change and program change.
 */
public class MidiInputDevice {
    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private final UsbEndpoint endpoint;
    private final ByteArrayOutputStream[] sysex = new ByteArrayOutputStream[16];
    private volatile OnMidiInputEventListener listener;
    private volatile boolean running;
    private Thread reader;

    MidiInputDevice(UsbDevice device, UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.device = device;
        this.connection = connection;
        this.endpoint = endpoint;
    }

    public UsbDevice getUsbDevice() {
        return device;
    }

    /** The product name, or the device name when the device reports none. */
    public String getProductName() {
        return MidiDeviceConnectionWatcher.productName(device);
    }

    public void setMidiEventListener(OnMidiInputEventListener listener) {
        this.listener = listener;
    }

    void start() {
        // The request is set up before the reader runs, so that nothing sent at once is missed.
        final UsbRequest request = new UsbRequest();
        if (!request.initialize(connection, endpoint)) {
            return;
        }
        running = true;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                int size = Math.max(4, endpoint.getMaxPacketSize());
                ByteBuffer buffer = ByteBuffer.allocate(size);
                byte[] data = buffer.array();
                while (running) {
                    buffer.clear();
                    // Below API 26 a queued request does not report its length: read directly.
                    int n = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? connection.bulkTransfer(endpoint, data, size, 0)
                            : request.queue(buffer) && connection.requestWait() == request ? buffer.position() : -1;
                    if (n < 0) {
                        // The device is gone or the pipe broke: retry until the port is stopped.
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    for (int i = 0; i + 4 <= n; i += 4) {
                        receive(data[i] & 0xFF, data[i + 1] & 0xFF, data[i + 2] & 0xFF, data[i + 3] & 0xFF);
                    }
                }
                request.close();
            }
        }, "UsbMidiInput");
        reader.setDaemon(true);
        reader.start();
    }

    void stop() {
        running = false;
        if (reader != null) {
            reader.interrupt();
        }
    }

    private void receive(int header, int b1, int b2, int b3) {
        int cable = header >> 4;
        OnMidiInputEventListener l = listener;
        switch (header & 0x0F) {
            case 0x4:
                if (b1 == 0xF0) {
                    sysex(cable).reset();
                }
                sysex(cable).write(b1);
                sysex(cable).write(b2);
                sysex(cable).write(b3);
                break;
            case 0x5:
                // One byte: the end of a system exclusive message, or a one-byte system common.
                if (sysex(cable).size() > 0) {
                    endSysex(l, cable, b1, -1, -1);
                }
                break;
            case 0x6:
                endSysex(l, cable, b1, b2, -1);
                break;
            case 0x7:
                endSysex(l, cable, b1, b2, b3);
                break;
            case 0x9:
                if (l != null) {
                    l.onMidiNoteOn(this, cable, b1 & 0x0F, b2, b3);
                }
                break;
            case 0xB:
                if (l != null) {
                    l.onMidiControlChange(this, cable, b1 & 0x0F, b2, b3);
                }
                break;
            case 0xC:
                if (l != null) {
                    l.onMidiProgramChange(this, cable, b1 & 0x0F, b2);
                }
                break;
        }
    }

    private ByteArrayOutputStream sysex(int cable) {
        if (sysex[cable] == null) {
            sysex[cable] = new ByteArrayOutputStream();
        }
        return sysex[cable];
    }

    private void endSysex(OnMidiInputEventListener l, int cable, int b1, int b2, int b3) {
        ByteArrayOutputStream buffer = sysex(cable);
        for (int b : new int[]{b1, b2, b3}) {
            if (b >= 0) {
                buffer.write(b);
            }
        }
        byte[] frame = buffer.toByteArray();
        buffer.reset();
        if (l != null && frame.length > 1 && (frame[0] & 0xFF) == 0xF0 && (frame[frame.length - 1] & 0xFF) == 0xF7) {
            l.onMidiSystemExclusive(this, cable, frame);
        }
    }
}
