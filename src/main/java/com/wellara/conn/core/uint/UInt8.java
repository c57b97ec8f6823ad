/*
 * Wraps an unsigned byte by storing the raw byte, with cached instances for 0, 1 and 2, a
 * range-checked factory and one-byte ByteBuf read and write.
 */
package com.wellara.conn.core.uint;

import com.wellara.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;

public final class UInt8 {
  private final static UInt8[] CACHE = new UInt8[] {new UInt8((byte)0), new UInt8((byte)1), new UInt8((byte)2)};
  public static final int SIZE = Byte.SIZE >> 3;
  public static final int UINT8_MAX = 0xff;

  private final byte value;

  private UInt8(byte value) {
    this.value = value;
  }

  public static UInt8 of(int value) {
    // Only 0 to 2 come from the cache, so comparing with == cannot replace equals.
    if (value < CACHE.length && value >= 0) {
      return CACHE[value];
    }

    ConnUtils.checkArgument((UINT8_MAX & value) == value);
    // Example: 200 is stored as byte -56, and intValue masks it back to 200.
    return new UInt8((byte) ((byte) value & UINT8_MAX));
  }

  public int intValue() {
    return UINT8_MAX & value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    UInt8 uInt8 = (UInt8) o;

    return value == uInt8.value;

  }

  @Override
  public int hashCode() {
    // Hashes the signed byte, so 200 hashes to -56; this agrees with equals, which also compares
    // the raw byte.
    return value;
  }

  @Override
  public String toString() {
    return "UInt8{" +
        +intValue() +
        '}';
  }

  public void writeToByteBuf(ByteBuf byteBuf) {
    byteBuf.writeByte(this.value);
  }

  public static UInt8 readFromByteBuf(ByteBuf byteBuf) {
    return UInt8.of(byteBuf.readUnsignedByte());
  }
}
