package com.sybase.afx.util;

import com.sybase.collections.ByteList;
import com.sybase.collections.StringList;

/**
 * 
 * Class providing methods to encode to/from base 64
 */
public abstract class Base64Encoding {
  /**
   * Decode a base 64 string int a byte array.
   * 
   * @param text
   *          The text to decode
   * @return The decoded byte array
   * @throws Base64EncodingException
   */
  public static byte[] decode(String text) {
    // Rejects any length that is not a multiple of 4, and a null text throws before that. An empty
    // string decodes to an empty array. Padding is only checked in the last two characters of each
    // group, so "=" inside the text is not caught.
    int n = text.length();

    // the length of base64 encoded text must be a multiple of 4
    if ((n % 4) != 0) {
      throw new Base64EncodingException();
    }

    // The initial capacity counts groups, not bytes; the list grows as bytes are added.
    ByteList b = new ByteList(n / 4);

    // decode 4 bytes at a time
    for (int i = 0; i < n; i += 4) {
      // the 4 bytes to decode
      char c0 = text.charAt(i);
      char c1 = text.charAt(i + 1);
      char c2 = text.charAt(i + 2);
      char c3 = text.charAt(i + 3);

      // if no bits to decode
      if (c2 == '=') {
        // if c3 also has no bits to decode
        if (c3 != '=') {
          throw new Base64EncodingException();
        }

        // 6 bits per base 64 char, c0 is first 6 bits
        int bx = getCharAsInt(c0) * 256 * 256 * 4; // left justify to 24 bits

        // c1 is second 6 bits
        bx += getCharAsInt(c1) * 256 * 16;

        // we want last 8 bits of decoded bits
        bx = bx / (256 * 256);

        // just a byte
        b.add((byte) bx);
      } else if (c3 == '=') {
        // 6 bits per base 64 char, c0 is first 6 bits
        int bx = getCharAsInt(c0) * 256 * 256 * 4; // left justify to 24 bits

        // c1 is second 6 bits
        bx += getCharAsInt(c1) * 256 * 16;

        // c2 is third 6 bits
        bx += getCharAsInt(c2) * 64;

        // we want last 16 bits of decoded bits
        bx = bx / 256; // now 16 bits

        // get last byte
        int b1 = bx % 256;

        // get first byte
        bx = bx / 256; // now 8 bits

        // add first byte
        b.add((byte) bx);

        // then second byte
        b.add((byte) b1);
      } else {
        // 6 bits per base 64 char, c0 is first 6 bits
        int bx = getCharAsInt(c0) * 256 * 256 * 4; // left justify to 24 bits

        // c1 is second 6 bits
        bx += getCharAsInt(c1) * 256 * 16;

        // c2 is third 6 bits
        bx += getCharAsInt(c2) * 64;

        // c3 is last 6 bits
        bx += getCharAsInt(c3);

        // we want last 8 bits of decoded bits
        int b2 = bx % 256;

        // get last 16 bits
        bx = bx / 256;

        // get first 16 bits byte
        int b1 = bx % 256;

        // get first byte
        bx = bx / 256; // now 8 bits

        // add first byte
        b.add((byte) bx);

        // then second byte
        b.add((byte) b1);

        // then final byte
        b.add((byte) b2);
      }
    }

    return b.concat();
  }

  /**
   * Encode a byte array into base 64.
   * 
   * @param data
   *          The data to encode
   * @return The encoded data
   */
  public static String encode(byte[] data) {
    // Each 3 input bytes become 4 characters; the last group is padded with "=" or "==". Example:
    // 2 bytes 0x4D 0x61 give bx = 0x4D6100, which yields 3 characters and one "=".
    int n = data.length;
    StringList s = new StringList(((n * 4) / 3) + 1);

    // encode 3 bytes at a time
    for (int i = 0; i < n; i += 3) {
      // if at least 3 bytes left to encode
      if (i < n - 2) {
        // get 3 unsigned bytes
        int b0 = NumberUtil.getUnsignedByte(data[i]);
        int b1 = NumberUtil.getUnsignedByte(data[i + 1]);
        int b2 = NumberUtil.getUnsignedByte(data[i + 2]);

        // unsigned int
        int bx = (b0 * 256 * 256) + (b1 * 256) + b2;

        // last 6 bits
        char c3 = getIntAsChar(bx % 64);

        // get next 6 bits
        bx = bx / 64;
        char c2 = getIntAsChar(bx % 64);

        // get next 6 bits
        bx = bx / 64;
        char c1 = getIntAsChar(bx % 64);

        // get next 6 bits
        bx = bx / 64;
        char c0 = getIntAsChar(bx % 64);

        // add to b64 string
        s.add(StringUtil.toString_char(c0));
        s.add(StringUtil.toString_char(c1));
        s.add(StringUtil.toString_char(c2));
        s.add(StringUtil.toString_char(c3));
      } else // if only 2 bytes left
      if (i < n - 1) {
        // get 2 unsigned bytes
        int b0 = NumberUtil.getUnsignedByte(data[i]);
        int b1 = NumberUtil.getUnsignedByte(data[i + 1]);

        // unsigned int left justified to 24 bits
        int bx = (b0 * 256 * 256) + (b1 * 256);

        // get next 6 bits
        bx = bx / 64;
        char c2 = getIntAsChar(bx % 64);

        // get next 6 bits
        bx = bx / 64;
        char c1 = getIntAsChar(bx % 64);

        // get next 6 bits
        bx = bx / 64;
        char c0 = getIntAsChar(bx % 64);

        // add to b64 string
        s.add(StringUtil.toString_char(c0));
        s.add(StringUtil.toString_char(c1));
        s.add(StringUtil.toString_char(c2));

        // add padding
        s.add("="); //$NON-NLS-1$
      } else {
        // get the 1 unsigned byte
        int b0 = NumberUtil.getUnsignedByte(data[i]);

        // unsigned int left justified to 24 bits
        int bx = b0 * 256 * 256;

        // get next 6 bits
        bx = bx / 64;
        // Together with the division above, this drops 12 bits, so c1 holds the low 2 bits of the
        // byte shifted into place.
        bx = bx / 64;
        char c1 = getIntAsChar(bx % 64);

        // get next 6 bits
        bx = bx / 64;
        char c0 = getIntAsChar(bx % 64);

        // add to b64 string
        s.add(StringUtil.toString_char(c0));
        s.add(StringUtil.toString_char(c1));

        // add padding
        s.add("=="); //$NON-NLS-1$
      }
    }

    return s.concat();
  }

  /**
   * Get an integer encoded as a base 64 character as an integer.
   * 
   * @param c
   *          The base 64 character to convert to an integer
   * @return The integer decoded from the base 64 character
   * @throws Base64EncodingException
   */
  private static int getCharAsInt(char c) {
    // Any character outside the 64-character alphabet, including whitespace or line breaks,
    // throws.
    if (c >= 'A' && c <= 'Z') {
      return c - 'A';
    }

    if (c >= 'a' && c <= 'z') {
      return c - 'a' + 26;
    }

    if (c >= '0' && c <= '9') {
      return c - '0' + 52;
    }

    if (c == '+') {
      return 62;
    }

    if (c == '/') {
      return 63;
    }

    throw new Base64EncodingException();
  }

  /**
   * Get an integer as a base 64 character.
   * 
   * @param i
   *          The integer to encode as base 64
   * @return The base 64 character
   */
  private static char getIntAsChar(int i) {
    if (i < 26) {
      return (char) ('A' + i);
    }

    if (i < 52) {
      return (char) ('a' + (i - 26));
    }

    if (i < 62) {
      return (char) ('0' + (i - 52));
    }

    if (i == 62) {
      return '+';
    }

    // Any value of 63 or more, or below 0, maps to '/'; callers only pass values from % 64.
    return '/';
  }

  /**
   * Finish initialization
   * 
   * @return this object
   */
  public Object finishInit() {
    return this;
  }
}
