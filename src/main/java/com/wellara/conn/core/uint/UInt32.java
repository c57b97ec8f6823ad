/*
 * Holds an unsigned 32-bit value as its raw int bit pattern, with range-checked creation, unsigned
 * widening back to long and four-byte ByteBuf read and write.
 */
package com.wellara.conn.core.uint;

import com.wellara.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;

public final class UInt32 {
    public static final long UINT32_MAX = 0xFFFFFFFFL;

    private static final UInt32 ZERO = new UInt32(0);
    public final int rawValue;

    public static UInt32 of(long value) {
        if (value == 0) {
            return ZERO;
        }
        // Rejects negatives and values above 0xFFFFFFFF with IllegalArgumentException.
        ConnUtils.checkArgument((UINT32_MAX & value) == value);
        // Keeps the low 32 bits as an int: 0xFFFFFFFFL is stored as -1, and longValue turns it
        // back into 4294967295.
        return new UInt32((int) (UINT32_MAX & (int) value));
    }

    private UInt32(int value) {
        this.rawValue = value;
    }

    public long longValue() {
        // The long mask undoes the sign extension of rawValue.
        return UINT32_MAX & this.rawValue;
    }

    public void writeToByteBuf(ByteBuf byteBuf) {
        byteBuf.writeInt(rawValue);
    }

    public static UInt32 readFromByteBuf(ByteBuf byteBuf) {
        return UInt32.of(byteBuf.readUnsignedInt());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UInt32 uInt32 = (UInt32) o;

        return rawValue == uInt32.rawValue;

    }

    @Override
    public int hashCode() {
        return rawValue;
    }

    @Override
    public String toString() {
        return "UInt32{" +
                "" + longValue() +
                '}';
    }
}
