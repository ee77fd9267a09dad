package xml.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Receive raw bytes, and emit Java characters to a writer. Handle UTF-8 sequences that span byte
 * buffer edges and also double-word (32-bit) code points expressed as pairs of Java UTF-16 characters.
 * <p/>
 * Note: A "Java character" is not the same as a Unicode code point.
 */
public class Utf8StreamDecoder extends OutputStream {

  private final ListenerWriter writer;
  /**
   * Only four bytes are ever used because lead bytes of 0xF8 and above are rejected.
   */
  private final byte[] utf8Bytes = new byte[6];
  /**
   * byteIndex and expectedBytes persist between writes, so a sequence split across buffers
   * completes on a later call.
   */
  private byte expectedBytes;
  private char[] chars = new char[1024];
  private byte byteIndex;
  private int charCount;

  public Utf8StreamDecoder(StreamListener listener) {
    this(new ListenerWriter(listener));
  }

  public Utf8StreamDecoder(ListenerWriter writer) {
    this.writer = writer;
  }

  /** Delegate all accumulated Java UTF-16 characters to the wrapped Writer. */
  private void flushChars()
      throws IOException {
    writer.write(chars, 0, charCount);
    charCount = 0;
  }

  /** Append one Java {@code char} to the internal char buffer. */
  private void appendChar(char c) {
    chars[charCount++] = c;
  }

  /** Ensure that there is sufficient capacity in the Java UTF-16 encoded char buffer. */
  private void ensureCapacity(int capacity) {
    // first lets double-check the capacity
    int minimumCapacity = charCount + capacity;
    if (minimumCapacity <= chars.length) {
      // we have enough capacity, no-op
      return;
    }
    // increase the buffer size so we have sufficient capacity
    char[] newbuf = new char[minimumCapacity];
    System.arraycopy(chars, 0, newbuf, 0, charCount);
    chars = newbuf;
  }

  /** Decode one byte of a Unicode code-points into the internal char buffer. */
  private void decodeByte(byte b)
      throws IOException {
    utf8Bytes[byteIndex] = b;
    if (byteIndex == 0) {
      // decode expected length from the first byte
      int firstByte = utf8Bytes[0] & 0xFF;
      if (firstByte < 0x80) {
        expectedBytes = 1;
      } else if (firstByte < 0xE0) {
        expectedBytes = 2;
      } else if (firstByte < 0xF0) {
        expectedBytes = 3;
      } else if (firstByte < 0xF8) {
        expectedBytes = 4;
      } else {
        // byteIndex stays 0 here, so decoding can resume with the next byte.
        throw new IOException("Invalid first UTF-8 byte: " + firstByte);
      }
    }
    // check if the full byte sequence is here.
    if (++byteIndex == expectedBytes) {
      // we have the full byte sequence, merge them into a single integer
      int codepoint;
      switch (expectedBytes) {
        case 1:
          codepoint = utf8Bytes[0] & 127;
          break;
        case 2:
          // Example: é arrives as C3 A9. (0xC3 & 31) << 6 = 192, then 0xA9 & 63 = 41 is OR-ed in,
          // giving 233 (U+00E9).
          codepoint = (utf8Bytes[0] & 31) << 6;
          break;
        case 3:
          codepoint = (utf8Bytes[0] & 15) << 12;
          break;
        case 4:
          codepoint = (utf8Bytes[0] & 7) << 18;
          break;
        default:
          throw new IllegalStateException();
      }
      for (int i = 1, n = expectedBytes; i < n; i++) {
        // Each continuation byte contributes six bits, most significant first. For n = 3 the
        // shifts are 6, then 0.
        codepoint |= (utf8Bytes[i] & 63) << (6 * (n - 1 - i));
      }
      // Two slots are reserved because a supplementary code point becomes two chars.
      ensureCapacity(2);
      if (codepoint < 65536) {
        appendChar((char) (codepoint));
      } else {
        // supplementary code point: emit a high and a low surrogate
        appendChar((char) (((codepoint - 0x10000) >> 10) + 0xD800));
        appendChar((char) ((codepoint & 0x03FF) + 0xDC00));
      }
      // reset the expected byte counter, we've processed our work for this character.
      byteIndex = 0;
    }
  }

  /** Decode the whole byte buffer */
  private void decodeBuffer(ByteBuffer buffer)
      throws IOException {
    final int limit = buffer.remaining();
    if (buffer.hasArray()) {
      decodeBytes(buffer.array(), buffer.arrayOffset() + buffer.position(), limit);
    } else {
      final int offset = buffer.position();
      for (int i = 0; i < limit; i++) {
        decodeByte(buffer.get(offset + i));
      }
    }
    ((Buffer) buffer).position(buffer.limit());
  }

  /** Decode the given byte array. */
  private void decodeBytes(byte[] bytes, int offset, int length)
      throws IOException {
    for (int i = 0; i < length; i++) {
      decodeByte(bytes[offset + i]);
    }
  }

  /**
   * Read a single byte and continue decoding a UTF-8 multi-byte character, where applicable. For
   * each byte that gets read, the decoded characters are flushed to the writer.
   */
  public void writeByte(byte b)
      throws IOException {
    decodeByte(b);
    // A byte that only starts a sequence leaves charCount at 0, so the writer may receive a
    // zero-length write.
    flushChars();
  }

  /**
   * Read a byte buffer, consuming all content and continuing Java string decoding.
   */
  public void writeBuffer(ByteBuffer buffer)
      throws IOException {
    // Pre-sizes the buffer: each byte yields at most one char, since four bytes produce only two.
    ensureCapacity(buffer.remaining());
    decodeBuffer(buffer);
    flushChars();
  }

  /**
   * Write a single byte... inherits the contract of {@code OutputStream.write(int)}.
   */
  @Override
  public void write(int byteValue)
      throws IOException {
    // Only the low eight bits count, as OutputStream.write(int) requires.
    writeByte((byte) (byteValue & 0xFF));
  }

  /**
   * Read a range of a byte array, consuming all content and continuing Java string decoding.
   * <p/>
   * The bytes are passed directly to the decoder.
   */
  @Override
  public void write(byte[] bytes, int offset, int length)
      throws IOException {
    ensureCapacity(length);
    decodeBytes(bytes, offset, length);
    flushChars();
  }
}
