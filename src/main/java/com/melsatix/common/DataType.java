package com.melsatix.common;

/**
 * How a value is laid out in SysEx data: the number of bytes and the bits each one carries.
 */
public enum DataType {
    INTEGER_1x7(1),
    INTEGER_2x7(2),
    INTEGER_2x4(2),
    INTEGER_4x4(4);

    private final int byteCount;

    DataType(int byteCount) {
        this.byteCount = byteCount;
    }

    public int getByteCount() {
        return byteCount;
    }

    /**
     * The four address bytes, most significant first, followed by the value's bytes.
     */
    public byte[] encode(int address, int value) {
        byte[] data = new byte[4 + byteCount];
        data[0] = (byte) (address >>> 24);
        data[1] = (byte) (address >>> 16);
        data[2] = (byte) (address >>> 8);
        data[3] = (byte) address;
        switch (this) {
            case INTEGER_2x4:
                SysexCodec.writeNibblePair(value, data, 4);
                break;
            case INTEGER_4x4:
                SysexCodec.writeNibbleQuad(value, data, 4);
                break;
            default:
                SysexCodec.write7Bit(value, data, 4, byteCount);
        }
        return data;
    }

    public int decode(byte[] data, int offset) {
        switch (this) {
            case INTEGER_2x4:
                return SysexCodec.readNibblePair(data, offset);
            case INTEGER_4x4:
                return SysexCodec.readNibbleQuad(data, offset);
            default:
                return SysexCodec.unpack7Bit(data, offset, byteCount);
        }
    }
}
