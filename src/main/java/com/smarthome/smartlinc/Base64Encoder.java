/*
 * Sizes the output buffer for Base64Processor in advance from the input length and the processor's
 * padding and newline flags, lets the processor fill it, and returns the buffer as an ASCII
 * string.
 */
package com.smarthome.smartlinc;

import java.io.UnsupportedEncodingException;

public class Base64Encoder {

    /**
     * Encode bytes into base64.
     */
    public static String encode(byte[] bytes) {
        try {
            int length = bytes.length;
            Base64Processor encoder = new Base64Processor();
            // Each full 3-byte group becomes 4 characters, so 10 bytes give 12 before the one
            // leftover byte adds 2 (unpadded) or 4 (padded).
            int encodedLength = (length / 3) * 4;
            if (!encoder.doPadding) {
                switch (length % 3) {
                    case 0:
                        break;
                    case 1:
                        encodedLength += 2;
                        break;
                    case 2:
                        encodedLength += 3;
                        break;
                }
            } else if (length % 3 > 0) {
                encodedLength += 4;
            }
            if (encoder.doNewline && length > 0) {
                // One line break is added for each started 57-byte input block, and it takes two
                // bytes when doCr is set, so 10 bytes add 1 or 2.
                encodedLength += (((length - 1) / 57) + 1) * (encoder.doCr ? 2 : 1);
            }
            encoder.output = new byte[encodedLength];
            encoder.process(bytes, length);
            assert(encoder.outputLength == encodedLength);
            return new String(encoder.output, "US-ASCII");

        } catch (UnsupportedEncodingException e) {
          // Java requires every platform to support US-ASCII, so this is not expected to run.
          throw new AssertionError(e);
        }

    }

    private Base64Encoder() {}

}
