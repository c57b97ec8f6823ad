/*
 * Wraps an unsigned 16-bit value held in an int, with a factory that rejects anything outside
 * 0..0xFFFF, two-byte ByteBuf read and write, and Android Parcel support that writes and reads the
 * int as is.
 */
package com.wellara.conn.core.uint;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellara.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;

public final class UInt16 implements Parcelable {

  /**
   * 16 bits shifted right by 3 gives 2 bytes.
   */
  public static final int SIZE = Short.SIZE >> 3;
  public static final int UINT16_MAX = 0xFFFF;
  private static final UInt16 ZERO = new UInt16(0);
  private final int value;

  public static UInt16 of(int value) {
    if (value == 0) {
      return ZERO;
    }
    // The mask test fails for negatives and for values above 0xFFFF, throwing
    // IllegalArgumentException; for example, 0x10000 & 0xFFFF is 0.
    ConnUtils.checkArgument((UINT16_MAX & value) == value);
    // Narrowing to short and masking back keeps the same bits: 0x8000 becomes short -32768, then
    // 0x8000 again.
    return new UInt16(UINT16_MAX & (short) value);
  }

  private UInt16(int value) {
    this.value = value;
  }

  public int intValue() {
    return UINT16_MAX & value;
  }

  public void writeToByteBuf(ByteBuf byteBuf) {
    // writeShort sends the low 16 bits, so values above 0x7FFF go out as the same two bytes.
    byteBuf.writeShort(value);
  }

  public static UInt16 readFromByteBuf(ByteBuf byteBuf) {
    return UInt16.of(byteBuf.readUnsignedShort());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    UInt16 uInt16 = (UInt16) o;

    return value == uInt16.value;

  }

  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return "UInt16{" +
        "0x" + Integer.toHexString(value) +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.value);
  }

  /**
   * Rebuilds the value from the int written by writeToParcel without going through the range check
   * in of.
   */
  protected UInt16(Parcel in) {
    this.value = in.readInt();
  }

  public static final Creator<UInt16> CREATOR = new Creator<UInt16>() {
    @Override
    public UInt16 createFromParcel(Parcel source) {
      return new UInt16(source);
    }

    @Override
    public UInt16[] newArray(int size) {
      return new UInt16[size];
    }
  };
}
