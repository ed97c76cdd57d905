/*
 * Connects to a Bluetooth LE MIDI device over GATT and moves MIDI bytes both ways through two
 * queues and two worker threads. connect() starts a chain of callbacks: services are discovered,
 * the MIDI characteristic is found, the MTU is requested, notifications are enabled and the
 * characteristic is read, and only then does onConnected() mark the device connected and start the
 * reader and writer. Notifications are copied into incomingQueue and decoded by MidiReader.
 * Outgoing messages are framed as BLE-MIDI packets and queued in outgoingQueue for MidiWriter,
 * which keeps one GATT write in flight at a time. onDisconnected() stops both threads and closes
 * the GATT handle.
 */
package com.melsatix.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import ble.WriteRequest;

public class BleMidiDevice extends MidiDevice {
    /**
     * Service and characteristic looked up in onServicesDiscovered; the one characteristic carries
     * MIDI both ways, written by MidiWriter and notified into incomingQueue.
     */
    public static final UUID midiServiceUuid = UUID.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700");
    public static final UUID midiCharacteristicUuid = UUID.fromString("7772E5DB-3868-4112-A1A9-F2669D106BF3");

    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    /**
     * Raw notification payloads, one BLE-MIDI packet each, waiting for MidiReader; cleared when
     * the reader thread stops.
     */
    private LinkedBlockingQueue<byte[]> incomingQueue = new LinkedBlockingQueue<>();
    /**
     * Packets and tasks for MidiWriter in arrival order, so a task from runOnDeviceThread runs
     * between the writes queued before and after it.
     */
    private LinkedBlockingQueue<WriteRequest> outgoingQueue = new LinkedBlockingQueue<>();
    /**
     * True while a characteristic write awaits onCharacteristicWrite; changed under writeLock,
     * except the reset when the writer thread exits.
     */
    private boolean writePending;
    private MidiReader reader = new MidiReader();
    private MidiWriter writer = new MidiWriter();
    private Object writeLock = new Object();
    /**
     * ATT MTU in bytes, the default 23 until onMtuChanged stores the negotiated value; sendSysEx
     * sizes its packets from it.
     */
    private int mtu = 23;

    /**
     * Descriptor that enableNotifications writes to switch on notifications for the MIDI
     * characteristic.
     */
    private static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public BleMidiDevice(BillingApp app, DeviceManager manager, String name, BluetoothDevice device) {
        super(app, manager);
        this.name = name;
        this.address = device.getAddress();
        this.device = device;
        this.transport = MidiDevice.Transport.BLE;
    }

    // BLE-MIDI packet: header (high 6 bits of the 13-bit timestamp), timestamp (low 7 bits), message
    private void sendProgramChange(int channel, int program) {
        // The clock is cut to 13 bits, e.g. t = 5000 gives header 0x80 | 39 = 0xA7 and timestamp
        // 0x80 | 8 = 0x88.
        long t = System.currentTimeMillis() % 8192;
        // Only the low nibble of channel and seven bits of program are kept, so a caller may pass
        // the channel already combined with a status nibble.
        enqueueBytes(new byte[]{(byte) (0x80 | (t >> 7) & 0x3F), (byte) (0x80 | t & 0x7F), (byte) (0xC0 | channel & 0x0F), (byte) (program & 0x7F)}, 0);
    }

    private void sendControlChange(int channel, int controller, int value) {
        long t = System.currentTimeMillis() % 8192;
        enqueueBytes(new byte[]{(byte) (0x80 | (t >> 7) & 0x3F), (byte) (0x80 | t & 0x7F), (byte) (0xB0 | channel & 0x0F), (byte) (controller & 0x7F), (byte) (value & 0x7F)}, 0);
    }

    private void enqueueBytes(byte[] b, int delay) {
        // Nothing is sent here; the request waits for the writer thread, and delay is the sleep
        // after its write completes.
        outgoingQueue.add(new WriteRequest(b, delay, null));
    }

    private void enableNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic char1) {
        gatt.setCharacteristicNotification(char1, true);
        BluetoothGattDescriptor descriptor = char1.getDescriptor(clientConfigUuid);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Setting notification locally is not enough; this write asks the peripheral to notify,
        // and its completion arrives in onDescriptorWrite to continue connecting.
        gatt.writeDescriptor(descriptor);
    }

    // hands this device to the manager when it is the saved auto-connect device
    @Override
    public synchronized void autoConnect() {
        // Only acts once fully connected; the saved name is compared with getName(), so with no
        // saved name nothing happens.
        if (state == MidiDevice.ConnectionState.CONNECTED) {
            String autoconnect = BillingApp.getPrefs().getString(app.getString(R.string.pref_autoconnect_device), null);
            if (getName().equals(autoconnect)) {
                MidiDevice connection = this.manager.getConnection();
                // The manager gets this device when it has no connection, or when its connection
                // is already this device but its own state is DISCONNECTED; another existing
                // connection is left alone.
                if (connection == null) {
                    this.manager.connect(this, false);
                } else if (connection == this && this.manager.getState() == AmpController.ConnectionState.DISCONNECTED) {
                    this.manager.connect(this, false);
                }
            }
        }
    }

    // opens the GATT connection to the device
    @Override
    public synchronized void connect() {
        // Set first because the later callbacks only advance the connect sequence while the state
        // is CONNECTING.
        updateState(MidiDevice.ConnectionState.CONNECTING);
        Log.d("BleMidiDevice", "Connecting to " + device);
        try {
            // A previous GATT handle is closed before a new one replaces it.
            if (gatt != null) {
                gatt.close();
            }
            // autoConnect false makes this a direct connection attempt; each call builds a fresh
            // callback, so mtuNegotiated starts false again.
            gatt = device.connectGatt(app, false, new BluetoothGattCallback() {
                // Lets a repeated service discovery on this connection skip the MTU request and go
                // straight to enabling notifications.
                private boolean mtuNegotiated;

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    // Identity comparison with the characteristic found in onServicesDiscovered
                    // filters out other characteristics.
                    if (characteristic == BleMidiDevice.this.characteristic) {
                        byte[] v = BleMidiDevice.this.characteristic.getValue();
                        try {
                            // The value is cloned so the queued packet keeps its own bytes while
                            // the reader thread parses it later.
                            BleMidiDevice.this.incomingQueue.put(v.clone());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // The read is the last step of the connect sequence; outside CONNECTING a read
                    // completion is ignored.
                    if (state == MidiDevice.ConnectionState.CONNECTING) {
                        try {
                            // High priority asks for a short connection interval, lowering MIDI
                            // latency.
                            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                            onConnected();
                        } catch (SecurityException e) {
                        }
                    }
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // Releases MidiWriter, which waits on writeLock until writePending clears;
                    // status is not checked, so a failed write also releases it.
                    if (characteristic == BleMidiDevice.this.characteristic) {
                        synchronized (writeLock) {
                            writePending = false;
                            writeLock.notify();
                        }
                    }
                }

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            Log.d("BleMidiDevice", "GATT connected");
                            try {
                                gatt.discoverServices();
                            } catch (SecurityException e) {
                            }
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            Log.d("BleMidiDevice", "GATT disconnected");
                            // Covers both a dropped link and a failed attempt; onDisconnected
                            // picks its message from the state before resetting it.
                            onDisconnected();
                            break;
                    }
                }

                @Override
                public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) { }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    // After notifications are on, the characteristic is read, and that completion
                    // finishes connecting.
                    if (state == MidiDevice.ConnectionState.CONNECTING) {
                        try {
                            gatt.readCharacteristic(characteristic);
                        } catch (SecurityException e) {
                        }
                    }
                }

                @Override
                public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                    Log.d("BleMidiDevice", mtu + "");
                    // The reported value is stored whatever the status; sendSysEx reads it when
                    // framing.
                    BleMidiDevice.this.mtu = mtu;
                    mtuNegotiated = true;
                    if (state == MidiDevice.ConnectionState.CONNECTING) {
                        enableNotifications(gatt, characteristic);      // launches onCharacteristicRead
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    Log.d("BleMidiDevice", "got services");
                    try {
                        BluetoothGattService service = gatt.getService(BleMidiDevice.midiServiceUuid);
                        // Without the MIDI service or characteristic the link is dropped, which
                        // ends in onDisconnected with the failure message.
                        if (service == null) {
                            Log.e("BleMidiDevice", "missing MIDI service");
                            gatt.disconnect();
                        } else {
                            characteristic = service.getCharacteristic(BleMidiDevice.midiCharacteristicUuid);
                            if (characteristic == null) {
                                Log.e("BleMidiDevice", "missing MIDI characteristic");
                                gatt.disconnect();
                            } else if (mtuNegotiated) {
                                enableNotifications(gatt, characteristic);
                            } else {
                                gatt.requestMtu(128);   // mtu data handled by onMtuChanged
                            }
                        }
                    } catch (SecurityException e) {
                    }
                }
            });
        } catch (SecurityException e) {
            Log.d("BleMidiDevice", "SecurityException: " + e);
        }
    }

    @Override
    public synchronized void disconnect() {
        // Only starts the disconnect; closing the handle and stopping the threads happen in
        // onDisconnected once the callback reports STATE_DISCONNECTED.
        if (gatt != null) {
            gatt.disconnect();
            SharedPreferences prefs = BillingApp.getPrefs();
            // An explicit disconnect drops this device as the saved auto-connect device, so
            // autoConnect won't hand it over again.
            if (getName().equals(prefs.getString(app.getString(R.string.pref_autoconnect_device), null))) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.remove(app.getString(R.string.pref_autoconnect_device));
                edit.apply();
            }
            listener.forgetDevice(this);
        }
    }

    @Override
    public boolean isConnected() {
        return state == MidiDevice.ConnectionState.CONNECTED;
    }

    @Override
    public void sendControlMessage(int port, int channel, int controller, int value) {
        // The channel is combined with 0xB0 here and masked back to its low nibble in
        // sendControlChange, so the status comes out the same; port is not used.
        sendControlChange(channel & 0x0F | 0xB0, controller, value);
    }

    @Override
    public void sendShortMessage(int port, int channel, int program) {
        // Same as above with 0xC0; the low nibble of channel passes through unchanged.
        sendProgramChange(channel & 0x0F | 0xC0, program);
    }

    @Override
    public void sendSysEx(int port, byte[] data, int delay) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Three bytes of the MTU are left for the ATT write header and packets are capped at 64
        // bytes: the default MTU 23 gives 20, a negotiated 128 gives 64.
        int payloadSize = Math.min(mtu, 10 + 57) - 3;
        for (int i = 0; i < data.length; i++) {
            // Each packet opens with a header byte; a timestamp is added only before F0, so
            // continuation packets carry header plus raw sysex bytes, which MidiParser appends
            // while it is collecting sysex.
            if (buffer.size() == 0) {
                buffer.write(0x80);
                if (data[i] == (byte) 0xF0) {
                    buffer.write(0x80);
                }
            }
            if (data[i] == (byte) 0xF7) {
                // The end needs two bytes, timestamp and F7; if they would not fit, the current
                // packet is flushed and they go in a new packet after its own header.
                if (buffer.size() >= payloadSize - 1) {
                    enqueueBytes(buffer.toByteArray(), delay);
                    buffer.reset();
                    buffer.write(0x80);
                }
                // E.g. with payload 20, F0, ten data bytes and F7 give one 15-byte packet: 80 80
                // F0, the ten bytes, 80 F7.
                buffer.write(0x80);
                buffer.write(data[i]);
                enqueueBytes(buffer.toByteArray(), delay);
                buffer.reset();
            } else {
                buffer.write(data[i]);
                // A full packet is queued at once; every packet gets the caller's delay, so the
                // writer sleeps that long after each one.
                if (buffer.size() == payloadSize) {
                    enqueueBytes(buffer.toByteArray(), delay);
                    buffer.reset();
                }
            }
        }
    }

    @Override
    public void runOnDeviceThread(Runnable r) {
        // The task rides the write queue, so it runs on the writer thread after every write queued
        // before it.
        outgoingQueue.add(new WriteRequest(null, 0, r));
    }

    protected synchronized void onConnected() {
        Log.d("BleMidiDevice", "onConnected: " + device);
        // Reached from onCharacteristicRead at the end of the connect sequence.
        updateState(MidiDevice.ConnectionState.CONNECTED);
        listener.rememberDevice(this);
        Handler handler = app.getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, "Connected to " + name, Toast.LENGTH_LONG).show();
                }
            });
        }
        // The threads start only now, so queued packets are not written before the link is ready;
        // autoConnect comes last because it requires state CONNECTED.
        reader.start();
        writer.start();
        autoConnect();
    }

    protected synchronized void onDisconnected() {
        String e = null;
        // The message is chosen before updateState overwrites the state: a drop from CONNECTED
        // reads as a disconnect, any other state as a failed attempt.
        if (state == MidiDevice.ConnectionState.CONNECTED) {
            e = "Disconnected from " + name;
        } else {
            e = "Connection to " + name + " failed";
        }
        updateState(MidiDevice.ConnectionState.DISCONNECTED);
        // Nulling the handle makes MidiWriter skip writes and lets connect() start fresh.
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        // Both threads are interrupted; each clears its queue on exit, dropping unsent packets.
        reader.stop();
        writer.stop();
        Handler handler = app.getHandler();
        if (handler != null) {
            String print = e;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, print, Toast.LENGTH_LONG).show();
                }
            });
        }
        manager.disconnect(this, AmpController.DisconnectReason.BLE_DISCONNECTED);
    }

    /**
     * Adapts MidiParser to this device: channel and system messages go to the listener, complete
     * sysex to the manager, fed from incomingQueue on its own thread.
     */
    private class MidiReader extends MidiParser {
        private Thread readerThread;

        @Override
        public void onMessage(int status, int data1, int data2) {
            listener.handleMidiMessage(BleMidiDevice.this, status, data1, data2);
        }

        @Override
        public void onSysex(byte[] b) {
            manager.queueData(BleMidiDevice.this, b);
        }

        public void start() {
            readerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("BleMidiDevice", "Reader start");
                    // Resetting at each start keeps a stale parse state from an earlier connection
                    // from carrying over.
                    reset();
                    for(;;) {
                        try {
                            byte[] b = incomingQueue.take();
                            if (b != null) {
                                // A rejected packet resets the parser, dropping any partial sysex,
                                // and parsing resumes with the next packet.
                                if (!parse(b)) {
                                    reset();
                                }
                            }
                        } catch (InterruptedException e) {
                            // stop() interrupts take(), which ends the loop.
                            break;
                        }
                    }
                    Log.d("BleMidiDevice", "Reader stop");
                    incomingQueue.clear();
                }
            });
            readerThread.start();
        }

        public void stop() {
            if (readerThread != null) {
                readerThread.interrupt();
            }
        }
    }

    private class MidiWriter {
        private Thread writerThread;

        public void start() {
            writerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("BleMidiDevice", "Writer start");
                    for(;;) {
                        try {
                            WriteRequest item = outgoingQueue.take();
                            // Tasks run inline, so a slow task holds back every later write.
                            if (item.task != null) {
                                item.task.run();
                            } else {
                                characteristic.setValue(item.data);
                                // Issuing the write and setting writePending in one lock hold
                                // means onCharacteristicWrite, which needs the same lock, cannot
                                // clear the flag before it is set.
                                synchronized (writeLock) {
                                    BluetoothGatt gatt = BleMidiDevice.this.gatt;
                                    if (gatt != null) {
                                        if (gatt.writeCharacteristic(characteristic)) {
                                            writePending = true;
                                        } else {
                                            // A refused write leaves writePending false, so the
                                            // loop moves on without waiting.
                                            Log.e("BleMidiDevice", "write failed");
                                        }
                                    }
                                }
                                synchronized (writeLock) {
                                    if (writePending) {
                                        try {
                                            // wait releases writeLock so the callback can clear
                                            // writePending; after five seconds without it the
                                            // write is given up and the next item goes out.
                                            writeLock.wait(5000);
                                        } catch (InterruptedException e) {
                                            break;
                                        }
                                        if (writePending) {
                                            Log.e("BleMidiDevice", "write timeout");
                                            writePending = false;
                                        }
                                    }
                                }
                                // The delay starts only after the write has completed or timed
                                // out.
                                Thread.sleep(item.delay);
                            }
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    Log.d("BleMidiDevice", "Writer stop");
                    outgoingQueue.clear();
                    writePending = false;
                }
            });
            writerThread.start();
        }

        public void stop() {
            if (writerThread != null) {
                writerThread.interrupt();
            }
        }
    }
}
