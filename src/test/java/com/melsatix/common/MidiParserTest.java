package com.melsatix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MidiParser splits BLE-MIDI packets (header, timestamps, messages) as BleMidiDevice's reader uses it. */
@RunWith(RobolectricTestRunner.class)
public class MidiParserTest {
    private final List<String> got = new ArrayList<>();
    private final MidiParser parser = new MidiParser() {
        @Override
        public void onMessage(int status, int data1, int data2) {
            got.add(String.format("%02X %02X %02X", status, data1, data2));
        }

        @Override
        public void onSysex(byte[] frame) {
            StringBuilder text = new StringBuilder("SysEx");
            for (byte b : frame) {
                text.append(String.format(" %02X", b & 0xFF));
            }
            got.add(text.toString());
        }
    };

    private boolean parse(int... bytes) {
        byte[] packet = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            packet[i] = (byte) bytes[i];
        }
        return parser.parse(packet);
    }

    @Test
    public void splitsPacketsIntoChannelMessagesAndSysex() {
        // A control change, running status with and without a timestamp, a program change, then
        // a SysEx frame over two packets with a realtime byte inside it.
        assertTrue(parse(0x80, 0x81, 0xB0, 0x07, 0x40, 0x08, 0x41, 0x82, 0x09, 0x42, 0x83, 0xC1, 0x05,
                0x84, 0xF0, 0x7D, 0x10));
        assertTrue(parse(0x80, 0x12, 0x34, 0x85, 0xF8, 0x56, 0x86, 0xF7));
        assertEquals(Arrays.asList("B0 07 40", "B0 08 41", "B0 09 42", "C1 05 00", "SysEx F0 7D 10 12 34 56 F7"), got);
    }

    @Test
    public void runningStatusAndQuarterFrameCarryOnOverPackets() {
        // Running status starts the packet after a control change; a time code quarter frame
        // takes one data byte.
        assertTrue(parse(0x80, 0x81, 0xB0, 0x07, 0x40));
        assertTrue(parse(0x80, 0x82, 0x08, 0x41, 0x83, 0xF1, 0x23, 0x84, 0xC1, 0x05));
        assertEquals(Arrays.asList("B0 07 40", "B0 08 41", "F1 23 00", "C1 05 00"), got);
    }

    @Test
    public void realtimeMessageBetweenMessagesIsDropped() {
        assertTrue(parse(0x80, 0x80, 0xFE));
        assertTrue(parse(0x80, 0x81, 0xB0, 0x07, 0x40));
        assertEquals(Arrays.asList("B0 07 40"), got);
    }

    @Test
    public void packetWithoutHeaderOrTimestampIsRefused() {
        assertFalse(parse(0x00, 0x80, 0xB0, 0x07, 0x40));
        assertFalse(parse(0x80, 0x07, 0x40));
        assertTrue(got.isEmpty());
    }
}
