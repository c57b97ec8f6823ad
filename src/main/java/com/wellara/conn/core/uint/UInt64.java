/*
 * Holds a 64-bit value as a raw long, with a shared zero instance, eight-byte ByteBuf read and
 * write, and equality and hashing on the raw bits.
 */
package com.wellara.conn.core.uint;

import com.wellara.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;

public final class UInt64 {
    public static final long UINT64_MAX = 0xFFFFFFFFFFFFFFFFL;

    private static final UInt64 ZERO = new UInt64(0);
    public final long rawValue;

    public static UInt64 of(long value) {
        if (value == 0) {
            return ZERO;
        }
        // The mask has all 64 bits set, so the and leaves any long unchanged and this test accepts
        // every input.
        ConnUtils.checkArgument((UINT64_MAX & value) == value);
        return new UInt64(UINT64_MAX & value);
    }

    private UInt64(long value) {
        this.rawValue = value;
    }

    public long longValue() {
        return UINT64_MAX & this.rawValue;
    }


    public void writeToByteBuf(ByteBuf byteBuf) {
        byteBuf.writeLong(rawValue);
    }

    public static UInt64 readFromByteBuf(ByteBuf byteBuf) {
        // readLong returns the eight bytes as a signed long, which of stores as is.
        return UInt64.of(byteBuf.readLong());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UInt64 uInt64 = (UInt64) o;

        return rawValue == uInt64.rawValue;

    }

    @Override
    public int hashCode() {
        // Only the low 32 bits feed the hash; equal values still hash equally.
        return (int) rawValue;
    }

    @Override
    public String toString() {
        return "UInt64{" +
                "" + rawValue +
                '}';
    }
}
