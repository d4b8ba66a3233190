package app.bytes;

/**
 * The two byte orders ByteOrderMapper maps to.
 */
public enum Endianness {
  BIG_ENDIAN,
  LITTLE_ENDIAN
}
