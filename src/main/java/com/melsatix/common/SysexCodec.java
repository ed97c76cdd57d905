/*
 * Static helpers convert integers to and from two byte layouts used in SysEx data: 4-bit nibbles,
 * one per byte, and 7-bit groups, one per byte or one per byte of an int. Each read and write pair
 * mirrors the other, and packInt reverses pack7Bit.
 */
package com.melsatix.common;

/**
 * Encoding/decoding functions for nibble-packed and 7-bit values.
 */
public abstract class SysexCodec {
    public static int readNibblePair(byte[] msg, int pos) {
        // Expects each byte to be a nibble from 0 to 15; bytes 0x03 and 0x0A give 0x3A, which is
        // 58.
        int result = (msg[pos] << 4);
        result += msg[pos+1];
        return result;
    }

    public static int readNibbleQuad(byte[] msg, int pos) {
        int result = (msg[pos] << 12) + (msg[pos+1] << 8) + (msg[pos+2] << 4) + msg[pos+3];
        return result;
    }

    /* Combines the four 7-bit bytes held in an int into one value. */
    public static int packInt(int value) {
        // Each byte is weighted by a power of 128, so 0x00010203 gives 1*16384 + 2*128 + 3 =
        // 16643.
        return (((byte) (value >>> 24)) * 0x200000) +
                (((byte) (value >>> 16)) * 0x4000) +
                (((byte) (value >>> 8)) * 0x80) + ((byte) value);
    }

    /* Unpacks a number from 7-bit bytes. */
    public static int unpack7Bit(byte[] msg, int pos, int length) {
        int result = 0;
        // Most significant group first: bytes 1 and 2 with length 2 give 1*128 + 2 = 130.
        for (int i = length - 1; i >= 0; i--) {
            result += msg[pos++] * (1 << i * 7);
        }
        return result;
    }

    public static void writeNibblePair(int value, byte[] buffer, int pos) {
        buffer[pos] = (byte) ((value >>> 4) & 0x0F);
        buffer[pos+1] = (byte) (value & 0x0F);
    }

    public static void writeNibbleQuad(int value, byte[] buffer, int pos) {
        buffer[pos] = (byte) ((value >>> 12) & 0x0F);
        buffer[pos+1] = (byte) ((value >>> 8) & 0x0F);
        buffer[pos+2] = (byte) ((value >>> 4) & 0x0F);
        buffer[pos+3] = (byte) (value & 0x0F);
    }

    public static int pack7Bit(int value) {
        byte i0 = (byte) (value & 127);
        byte i1 = (byte) ((value >>> 7) & 127);
        byte i2 = (byte) ((value >>> 14) & 127);
        byte i3 = (byte) ((value >>> 21) & 127);
        // 16643 splits into the groups 1, 2 and 3 and is returned as 0x00010203.
        return (i3 << 24) | (i2 << 16) | (i1 << 8) | i0;
    }

    public static void write7Bit(int value, byte[] buffer, int pos, int length) {
        // With length 2 the high group is written first; any other length writes only the low 7
        // bits at pos.
        if (length == 2) {
            buffer[pos] = (byte) ((value >>> 7) & 127);
            buffer[pos+1] = (byte) (value & 127);
        } else {
            buffer[pos] = (byte) (value & 127);
        }
    }
}
