/*
 * Decodes a stream of BLE-MIDI packets into channel, system common and sysex messages, reporting
 * them through the abstract onMessage and onSysex. parse() takes one packet per call and runs a
 * state machine whose state, running status and sysex buffer survive between calls, so a message
 * or sysex may span packets. It returns false on a packet it cannot read, and BleMidiDevice's
 * reader then calls reset(), which clears the state and the buffer.
 */
package com.melsatix.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;

public abstract class MidiParser {
    /**
     * Names what the next byte may be; in states with OR the choice is made from the top bit of
     * the byte.
     */
    enum ParseState {
        TIMESTAMP_EXPECTED,
        TIMESTAMP_OR_SYSEX_EXPECTED,
        STATUS_EXPECTED,
        DATA1_OR_STATUS_EXPECTED,
        DATA1_OR_TIMESTAMP_EXPECTED,
        SYSEX_END_OR_REALTIME_EXPECTED,
        DATA1_EXPECTED,
        DATA2_EXPECTED
    }

    /**
     * Carried across parse() calls; starts at TIMESTAMP_EXPECTED, so a fresh packet must follow
     * its header with a timestamp.
     */
    private ParseState state;
    /**
     * Collects one sysex message from F0 through F7, possibly over several packets.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Kept across packets, for running status data that starts a packet.
    private int status = 0;

    public MidiParser() {
        state = ParseState.TIMESTAMP_EXPECTED;
    }

    public abstract void onMessage(int status, int data1, int data2);

    public abstract void onSysex(byte[] b);

    /**
     * Realtime bytes may appear between other bytes; the data states skip them without touching
     * the message in progress.
     */
    private boolean isRealtime(int b) {
        switch (b) {
            case 0xF8:
            case 0xF9:
            case 0xFA:
            case 0xFB:
            case 0xFC:
            case 0xFD:
            case 0xFE: // active sensing
            case 0xFF: // reset
                Log.i("BleMidiParser", "got realtime 0x" + Integer.toHexString(b));
                return true;
        }
        return false;
    }

    private void setState(ParseState state) {
        this.state = state;
    }

    public boolean parse(byte[] data) {
        int data1 = 0;
        // The header needs top bits 10, e.g. 0xA7 >> 6 is 2; the array must hold at least one
        // byte.
        int b = data[0] & 0xFF;
        if ((b >> 6) != 2) {
            Log.e("BleMidiParser", "header expected, got 0x" + Integer.toHexString(b));
            return false;
        }
        // data1 is local: set by the first data byte and used when the second completes the
        // message.
        int i = 1;
        while (i < data.length) {
            int j = i + 1;
            final byte d = data[i];
            final int v = d & 0xFF;
            switch (state) {
                // E.g. packet A7 88 B0 07 64: 88 is the timestamp, B0 sets status, 07 becomes
                // data1, 64 gives onMessage(0xB0, 7, 100) and leaves DATA1_OR_TIMESTAMP_EXPECTED.
                case TIMESTAMP_EXPECTED:
                    if ((d & 0x80) == 0) {
                        Log.e("BleMidiParser", "timestamp expected, got 0x" + Integer.toHexString(v));
                        return false;
                    }
                    setState(ParseState.STATUS_EXPECTED);
                    break;
                case DATA1_OR_STATUS_EXPECTED:
                    if ((d & 0x80) == 0) {
                        // A data byte here reuses the saved status (running status) and starts a
                        // new message.
                        setState(ParseState.DATA2_EXPECTED);
                        data1 = v;
                        break;
                    }
                    // a status byte: handled as in STATUS_EXPECTED
                case STATUS_EXPECTED:
                    if ((d & 0xf0) == 0x80 ||   // note off
                            (d & 0xf0) == 0x90 ||   // note on
                            (d & 0xf0) == 0xa0 ||   // poly aftertouch
                            (d & 0xf0) == 0xb0 ||   // cc
                            (d & 0xf0) == 0xc0 ||   // pc
                            (d & 0xf0) == 0xd0 ||   // aftertouch
                            (d & 0xf0) == 0xe0) {   // pitch bend
                        setState(ParseState.DATA1_EXPECTED);
                    } else if ((d & 0xf0) == 0xf0) {        // system message
                        if (v == 0xF0) {    // sysex start
                            if (buffer.size() != 0) {
                                Log.d("BleMidiParser", "");
                            }
                            // F0 is kept in the buffer so onSysex gets the whole message from F0
                            // to F7.
                            buffer.write(v);
                            setState(ParseState.TIMESTAMP_OR_SYSEX_EXPECTED);
                        } else if (v >= 0xF1 && v <= 0xF6) {    // system common
                            setState(ParseState.DATA1_EXPECTED);
                        } else if (isRealtime(v)) {    // dropped; a timestamp comes next
                            setState(ParseState.TIMESTAMP_EXPECTED);
                        } else {    // invalid
                            Log.e("BleMidiParser", "status expected, got 0x" + Integer.toHexString(v));
                        }
                    } else {    // invalid
                        Log.e("BleMidiParser", "unknown status 0x" + Integer.toHexString(v));
                    }
                    // Saved as running status in every branch, including realtime and invalid
                    // bytes.
                    status = v;
                    break;
                case DATA1_EXPECTED:
                    if (!isRealtime(v)) {
                        // Program change, channel pressure, F1 and F3 carry one data byte, so the
                        // message is reported at once and a timestamp is required next.
                        if ((status & 0xf0) == 0xc0 ||
                                (status & 0xf0) == 0xd0 ||
                                status == 0xF1 ||
                                status == 0xF3) {        // short message
                            setState(ParseState.TIMESTAMP_EXPECTED);
                            onMessage(status, v, 0);
                            data1 = v;
                        } else {        // long message
                            setState(ParseState.DATA2_EXPECTED);
                            data1 = v;
                        }
                    }
                    break;
                case DATA2_EXPECTED:
                    if (!isRealtime(v)) {
                        // After a two-byte message the next byte may be a timestamp or, under
                        // running status, another data1.
                        setState(ParseState.DATA1_OR_TIMESTAMP_EXPECTED);
                        onMessage(status, data1, v);
                    }
                    break;
                case DATA1_OR_TIMESTAMP_EXPECTED:
                    // A timestamp here means a status byte or running-status data follows.
                    if ((d & 0x80) != 0) {
                        setState(ParseState.DATA1_OR_STATUS_EXPECTED);
                    } else {
                        setState(ParseState.DATA2_EXPECTED);
                        data1 = v;
                    }
                    break;
                case SYSEX_END_OR_REALTIME_EXPECTED:
                    // Reached after a timestamp inside sysex: F7 closes the message, a realtime
                    // byte returns to collecting, anything else fails the packet.
                    if (v == 0xF7) {
                        buffer.write(v);
                        onSysex(buffer.toByteArray());
                        buffer.reset();
                        setState(ParseState.TIMESTAMP_EXPECTED);
                    } else if (isRealtime(v)) {
                        setState(ParseState.TIMESTAMP_OR_SYSEX_EXPECTED);
                    } else {
                        Log.e("BleMidiParser", "sysex end expected, got 0x" + Integer.toHexString(v));
                        setState(ParseState.TIMESTAMP_EXPECTED);
                        return false;
                    }
                    break;
                case TIMESTAMP_OR_SYSEX_EXPECTED:
                    // Inside sysex a byte with the top bit set is a timestamp; the rest is data,
                    // including the first bytes of a continuation packet.
                    if ((d & 0x80) != 0) {
                        setState(ParseState.SYSEX_END_OR_REALTIME_EXPECTED);
                    } else {
                        buffer.write(v);
                    }
                    break;
            }
            i = j;
        }
        return true;
    }

    public void reset() {
        // Called after parse() returns false and before the reader starts; status is left as it
        // is.
        setState(ParseState.TIMESTAMP_EXPECTED);
        buffer.reset();
    }
}
