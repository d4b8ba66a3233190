package media.codec;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface OutputBufferConsumer {

  /**
   * Receives the decoder output buffer to be rendered.
   *
   * @param tempBuffer The output buffer.
   */
  void setOutputBuffer(decoder.OutputBuffer tempBuffer);
}
