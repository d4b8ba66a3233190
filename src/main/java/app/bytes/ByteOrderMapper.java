package app.bytes;

import java.nio.ByteOrder;

/**
 * Utility used to map ByteOrder to Endianness.
 */
public abstract class ByteOrderMapper {

  public static final Endianness fromByteOrder(final ByteOrder byteOrder) {
    // Any order other than BIG_ENDIAN, including null, maps to LITTLE_ENDIAN.
    return byteOrder == ByteOrder.BIG_ENDIAN ? Endianness.BIG_ENDIAN : Endianness.LITTLE_ENDIAN;
  }

}
