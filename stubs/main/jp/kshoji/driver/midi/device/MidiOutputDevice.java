package jp.kshoji.driver.midi.device;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small replacement, written for this project, for the USB-MIDI driver library that no registry
 * here serves: a MIDI output port. Messages become 4-byte USB-MIDI event packets (cable number in
 * the high nibble of byte 0, code index number in the low one) and one writer thread sends them,
 * in order, with bulk transfers on the OUT endpoint of the MIDI streaming interface. A system
 * exclusive frame goes as CIN 0x4 packets of 3 bytes, ended by a CIN 0x5, 0x6 or 0x7 packet
 * holding the last 1, 2 or 3 bytes (padded with zeros). Tasks given to queueTask run on the same
 * thread after everything queued before them.
 */
public class MidiOutputDevice {
    private static final Object STOP = new Object();

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private final UsbEndpoint endpoint;
    private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();
    private final AtomicInteger pending = new AtomicInteger();

    /** One queued write: the packets, then a pause of delay ms. */
    private static final class Packets {
        final byte[] data;
        final int delay;

        Packets(byte[] data, int delay) {
            this.data = data;
            this.delay = delay;
        }
    }

    MidiOutputDevice(UsbDevice device, UsbDeviceConnection connection, UsbEndpoint endpoint) {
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

    /** The manufacturer name; may be null. */
    public String getManufacturerName() {
        return device.getManufacturerName();
    }

    /** True while nothing is queued or being written. */
    public boolean isIdle() {
        return pending.get() == 0;
    }

    /** Control change. */
    public void sendMidiControlChange(int cable, int channel, int controller, int value) {
        enqueue(new Packets(new byte[]{(byte) (cable << 4 | 0xB), (byte) (0xB0 | channel & 0x0F), (byte) (controller & 0x7F), (byte) (value & 0x7F)}, 0));
    }

    /** Program change. */
    public void sendMidiProgramChange(int cable, int channel, int program) {
        enqueue(new Packets(new byte[]{(byte) (cable << 4 | 0xC), (byte) (0xC0 | channel & 0x0F), (byte) (program & 0x7F), 0}, 0));
    }

    /** A whole F0...F7 frame, followed by a pause of delay ms before the next write. */
    public void sendMidiSystemExclusive(int cable, byte[] frame, int delay) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frame.length; i += 3) {
            int n = Math.min(3, frame.length - i);
            // CIN 0x4 while more bytes follow; the last packet holds 1, 2 or 3 bytes (0x5-0x7).
            out.write(cable << 4 | (i + 3 < frame.length ? 0x4 : 0x4 + n));
            for (int j = 0; j < 3; j++) {
                out.write(j < n ? frame[i + j] : 0);
            }
        }
        enqueue(new Packets(out.toByteArray(), delay));
    }

    public void queueTask(Runnable task) {
        enqueue(task);
    }

    private void enqueue(Object item) {
        pending.incrementAndGet();
        queue.add(item);
    }

    void start() {
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                int chunk = Math.max(4, endpoint.getMaxPacketSize() / 4 * 4);
                try {
                    for (Object item = queue.take(); item != STOP; item = queue.take()) {
                        if (item instanceof Runnable) {
                            ((Runnable) item).run();
                        } else {
                            Packets packets = (Packets) item;
                            for (int i = 0; i < packets.data.length; i += chunk) {
                                connection.bulkTransfer(endpoint, packets.data, i, Math.min(chunk, packets.data.length - i), 1000);
                            }
                            Thread.sleep(packets.delay);
                        }
                        pending.decrementAndGet();
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
                queue.clear();
                pending.set(0);
            }
        }, "UsbMidiOutput");
        writer.setDaemon(true);
        writer.start();
    }

    void stop() {
        queue.add(STOP);
    }
}
