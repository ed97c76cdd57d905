/*
 * A plain stand-in for the amplifier (a device), used by the tests and the start command. It is
 * no part of the app: a USB-MIDI device on Robolectric's USB shadows that reads what the app
 * writes, checks each SysEx frame, answers the identity request and data requests from a memory
 * it keeps (seeded from the family's patch template), stores every data set and the last program
 * change, and can send a value change as the amp does when a knob moves. It speaks the frames
 * given in KatanaAmplifier's class comment.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.melsatix.common.AmpController;
import com.melsatix.common.AmpModel;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.ChannelRange;
import com.melsatix.common.SysexCodec;
import com.melsatix.katana.ControlParameter;
import com.melsatix.katana.KatanaPatch;
import com.melsatix.katana.PatchField;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Use: {@code @Config(shadows = StandInAmp.UsbShadow.class)}, then {@code StandInAmp.plugIn(context,
 * model)} before or after the app starts, and idle the main looper so that the app's USB driver
 * opens it. Addresses given to {@link #read} and {@link #turnKnob} are in the 7-bit form of the
 * frames (4 bytes of 7 bits, most significant first, as PatchField.getBaseAddress gives them).
 */
public class StandInAmp {
    // The frame header (manufacturer id, device id) and commands of KatanaAmplifier's class comment.
    private static final byte[] HEADER = {0x7D, 0x10};
    private static final int REQUEST = 0x11;
    private static final int SET = 0x12;
    private static final byte[] STOP = new byte[0];

    private static volatile StandInAmp plugged;

    private final Context context;
    private final AmpModel model;
    private final UsbDevice device;
    // Linear address (SysexCodec.packInt) -> byte; unknown addresses read as 0.
    private final Map<Integer, Byte> memory = new HashMap<>();
    // Channel -> name of the patch that a patch-write command stored there.
    private final Map<Integer, String> channels = new HashMap<>();
    private volatile boolean answering = true;
    private volatile int badFrames;
    private volatile int program = -1;
    private volatile BlockingQueue<byte[]> out;
    private Thread reader;

    /**
     * The UsbManager shadow the stand-in needs: Robolectric's opens a new connection on every
     * call, so this one hands the connection the app opens to the stand-in plugged in.
     */
    @Implements(UsbManager.class)
    public static class UsbShadow extends ShadowUsbManager {
        @Override
        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            UsbDeviceConnection connection = super.openDevice(device);
            StandInAmp amp = plugged;
            if (amp != null && amp.device.equals(device)) {
                amp.open(connection);
            }
            return connection;
        }
    }

    private StandInAmp(Context context, AmpModel model) {
        this.context = context;
        this.model = model;
        // The IN endpoint's packets are 4 bytes: the shadow's UsbRequest waits for a full buffer.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 4, 0);
        UsbEndpoint outEndpoint = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface midi = new UsbInterface(1, 0, "MIDI", UsbConstants.USB_CLASS_AUDIO, 3, 0);
        midi.setEndpoints(new Parcelable[]{in, outEndpoint});
        UsbConfiguration configuration = new UsbConfiguration(1, "MIDI", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{midi});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0, 0, 0, 0, 0, "Stand-in", model.toString(), "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, true, false, false).build(new IUsbSerialReader.Default());
        seed(model.getFamily());
    }

    /** Plugs a stand-in for model into the shadow UsbManager and tells a running app of it. */
    public static StandInAmp plugIn(Context context, AmpModel model) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (!(Shadow.extract(usbManager) instanceof UsbShadow)) {
            throw new IllegalStateException("needs @Config(shadows = StandInAmp.UsbShadow.class)");
        }
        StandInAmp amp = new StandInAmp(context, model);
        plugged = amp;
        shadowOf(usbManager).addOrUpdateUsbDevice(amp.device, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, amp.device));
        return amp;
    }

    /**
     * Pulls the plug: the device goes from the UsbManager, a running app is told, the threads end.
     * Returns once the app has dropped the amp and its main looper has handled the disconnect
     * message: handled later, in the next test, the message would reach this test's activity,
     * whose editor would then rebuild its rows through the next test's (static) controller.
     */
    public void unplug() {
        if (plugged == this) {
            plugged = null;
        }
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        stop();
        AmpController app = BillingApp.getAmpController();
        for (int i = 0; i < 500 && app.getModel() != AmpModel.NONE; i++) {
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(10_000_000);
        }
        synchronized (app) {
            // disconnect posts its message before it lets go of the controller
        }
        ShadowLooper.idleMainLooper();
    }

    /** The byte at a 7-bit address. */
    public synchronized int read(int address) {
        Byte value = memory.get(SysexCodec.packInt(address));
        return value == null ? 0 : value;
    }

    /** Sets the bytes from a 7-bit address and sends the data set, as the amp does when a knob moves. */
    public void turnKnob(int address, int... values) {
        byte[] body = {(byte) (address >>> 24), (byte) (address >>> 16), (byte) (address >>> 8), (byte) address};
        body = java.util.Arrays.copyOf(body, 4 + values.length);
        for (int i = 0; i < values.length; i++) {
            body[4 + i] = (byte) (values[i] & 0x7F);
        }
        store(SysexCodec.packInt(address), body, 4, values.length);
        send(frame(SET, body));
    }

    /** Sets the byte at a 7-bit address and tells the app nothing, as a change made on the amp unseen. */
    public void change(int address, int value) {
        store(SysexCodec.packInt(address), new byte[]{(byte) (value & 0x7F)}, 0, 1);
    }

    /** The last program change that came in, or -1. */
    public int lastProgram() {
        return program;
    }

    /** The name of the patch written to a channel (the edit buffer, stored by PATCH_WRITE), or null. */
    public synchronized String channel(int slot) {
        return channels.get(slot);
    }

    /** False: the stand-in reads what comes but answers nothing and stores nothing. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** The frames that were malformed, had a wrong header or command, or a wrong checksum. */
    public int badFrames() {
        return badFrames;
    }

    // The family's patch template at its addresses (KatanaAmplifier's patch memory) with a name,
    // and an editor communication level.
    private void seed(AmpModel2 family) {
        byte[] patch = KatanaPatch.getDefaultData(family);
        KatanaPatch.writeName(patch, family, "Stand-in");
        int base = SysexCodec.packInt(PatchField.getBaseAddress(family));
        for (ChannelRange section : KatanaPatch.getSections(family)) {
            store(base + SysexCodec.packInt(section.getAddress()), patch, section.getStart(), section.getLength());
        }
        if (ControlParameter.EDITOR_COMMUNICATION_LEVEL.indexOfModel(family) != -1) {
            byte[] level = ControlParameter.EDITOR_COMMUNICATION_LEVEL.encodeValue(family, 1);
            store(SysexCodec.packInt(address(level, 0)), level, 4, level.length - 4);
        }
    }

    // Copies the edit buffer's patch name to a channel, as the amp keeps a written patch there.
    private synchronized void storeChannel(int slot) {
        AmpModel2 family = model.getFamily();
        byte[] patch = KatanaPatch.getDefaultData(family);
        int base = SysexCodec.packInt(PatchField.getBaseAddress(family));
        for (ChannelRange section : KatanaPatch.getSections(family)) {
            for (int i = 0; i < section.getLength(); i++) {
                Byte b = memory.get(base + SysexCodec.packInt(section.getAddress()) + i);
                patch[section.getStart() + i] = b == null ? 0 : b;
            }
        }
        channels.put(slot, KatanaPatch.readName(patch, family));
    }

    private synchronized void store(int linear, byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            memory.put(linear + i, data[offset + i]);
        }
    }

    private static int address(byte[] data, int offset) {
        return (data[offset] << 24) | (data[offset + 1] << 16) | (data[offset + 2] << 8) | data[offset + 3];
    }

    private static byte checksum(byte[] data, int offset, int length) {
        int sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += data[i];
        }
        return (byte) ((128 - sum % 128) & 0x7F);
    }

    private static byte[] frame(int command, byte[] body) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xF0);
        frame.write(HEADER, 0, HEADER.length);
        frame.write(command);
        frame.write(body, 0, body.length);
        frame.write(checksum(body, 0, body.length));
        frame.write(0xF7);
        return frame.toByteArray();
    }

    // The app's driver claims the interface and sets up its reads after openDevice returns, on the
    // main thread: the stand-in starts reading and answering after that.
    private void open(final UsbDeviceConnection connection) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                start(connection);
            }
        });
    }

    private synchronized void start(final UsbDeviceConnection connection) {
        stop();
        final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        final DataInputStream in = new DataInputStream(shadowOf(connection).getOutgoingDataStream());
        // One thread reads the app's USB-MIDI packets and handles each whole SysEx frame.
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream sysex = new ByteArrayOutputStream();
                byte[] packet = new byte[4];
                try {
                    while (true) {
                        in.readFully(packet);
                        int cin = packet[0] & 0x0F;
                        if (cin >= 0x4 && cin <= 0x7) {
                            // 0x4: 3 bytes, more follow; 0x5, 0x6, 0x7: the last 1, 2 or 3 bytes.
                            sysex.write(packet, 1, cin == 0x4 ? 3 : cin - 0x4);
                            if (cin != 0x4) {
                                handle(sysex.toByteArray());
                                sysex.reset();
                            }
                        } else if (cin == 0xC) {
                            program = packet[2];
                        }
                    }
                } catch (IOException e) {
                    // The app closed the connection, or the stand-in was unplugged.
                }
                queue.add(STOP);
            }
        }, "StandInAmpIn");
        // One thread writes the replies, 4-byte packets, as the amp's IN endpoint.
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (byte[] packets = queue.take(); packets != STOP; packets = queue.take()) {
                        shadowOf(connection).writeIncomingData(packets);
                    }
                } catch (InterruptedException | IllegalStateException e) {
                    // stopped, or the app no longer reads
                }
            }
        }, "StandInAmpOut");
        reader.setDaemon(true);
        writer.setDaemon(true);
        out = queue;
        reader.start();
        writer.start();
    }

    private synchronized void stop() {
        if (reader != null) {
            reader.interrupt();
            out.add(STOP);
            reader = null;
            out = null;
        }
    }

    private void handle(byte[] f) {
        if (!answering) {
            return;
        }
        int n = f.length;
        int start = HEADER.length + 2;
        if (n == 6 && f[0] == (byte) 0xF0 && f[1] == 0x7E && (f[2] == 0x7F || f[2] == HEADER[1]) && f[3] == 0x06
                && f[4] == 0x01 && f[5] == (byte) 0xF7) {
            int family = model.getFamilyCode();
            int number = model.getModelNumber();
            send(new byte[]{(byte) 0xF0, 0x7E, HEADER[1], 0x06, 0x02, HEADER[0], (byte) (family & 0x7F), (byte) (family >> 7),
                    (byte) (number & 0x7F), (byte) (number >> 7), 1, 0, 0, 0, (byte) 0xF7});
            return;
        }
        boolean ok = n >= start + 7 && f[0] == (byte) 0xF0 && f[n - 1] == (byte) 0xF7
                && (f[start - 1] == SET || f[start - 1] == REQUEST && n == start + 10)
                && checksum(f, start, n - 2 - start) == f[n - 2];
        for (int i = 0; ok && i < HEADER.length; i++) {
            ok = f[i + 1] == HEADER[i];
        }
        if (!ok) {
            badFrames++;
            return;
        }
        int linear = SysexCodec.packInt(address(f, start));
        if (f[start - 1] == SET) {
            store(linear, f, start + 4, n - 2 - start - 4);
            byte[] write = ControlParameter.PATCH_WRITE.encodeValue(model.getFamily(), 0);
            if (address(f, start) == address(write, 0)) {
                storeChannel((f[start + 4] << 7) | f[start + 5]);
            }
            return;
        }
        byte[] body = new byte[4 + SysexCodec.packInt(address(f, start + 4))];
        System.arraycopy(f, start, body, 0, 4);
        for (int i = 4; i < body.length; i++) {
            body[i] = (byte) read(SysexCodec.pack7Bit(linear + i - 4));
        }
        send(frame(SET, body));
    }

    // Queues a frame as USB-MIDI packets on cable 0 for the writer thread; dropped when no app is
    // connected.
    private void send(byte[] frame) {
        BlockingQueue<byte[]> queue = out;
        if (queue == null) {
            return;
        }
        ByteArrayOutputStream packets = new ByteArrayOutputStream();
        for (int i = 0; i < frame.length; i += 3) {
            int count = Math.min(3, frame.length - i);
            packets.write(i + 3 < frame.length ? 0x4 : 0x4 + count);
            for (int j = 0; j < 3; j++) {
                packets.write(j < count ? frame[i + j] : 0);
            }
        }
        queue.add(packets.toByteArray());
    }
}
