/*
 * Checks that SysexCodec's 7-bit and nibble encoders each return the value they were given.
 */
package com.melsatix.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SysexCodecTest {
    @Test
    public void sevenBitValuesRoundTrip() {
        // 200 is 1 × 128 + 72, so its 7-bit form 0x148 keeps 1 and 72 (0x48) in separate bytes.
        assertEquals(0x00000148, SysexCodec.pack7Bit(200));
        assertEquals(200, SysexCodec.packInt(0x00000148));
        byte[] buffer = new byte[2];
        SysexCodec.write7Bit(200, buffer, 0, 2);
        assertEquals(200, SysexCodec.unpack7Bit(buffer, 0, 2));
    }

    @Test
    public void nibblesRoundTrip() {
        byte[] buffer = new byte[4];
        SysexCodec.writeNibbleQuad(0x1234, buffer, 0);
        assertEquals(0x1234, SysexCodec.readNibbleQuad(buffer, 0));
        SysexCodec.writeNibblePair(0x3C, buffer, 0);
        assertEquals(0x3C, SysexCodec.readNibblePair(buffer, 0));
    }
}
