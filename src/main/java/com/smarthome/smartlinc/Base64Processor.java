package com.smarthome.smartlinc;

/**
 * Base64 encoder state for Base64Encoder: the caller sizes output, process fills it and sets
 * outputLength. Pads with '='; doNewline and doCr stay off, so no line breaks are written.
 */
class Base64Processor {
    private static final byte[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    boolean doPadding = true;
    boolean doNewline = false;
    boolean doCr = false;
    byte[] output;
    int outputLength;

    void process(byte[] input, int length) {
        int op = 0;
        for (int p = 0; p < length; p += 3) {
            int left = Math.min(3, length - p);
            int v = (input[p] & 0xff) << 16;
            if (left > 1) v |= (input[p + 1] & 0xff) << 8;
            if (left > 2) v |= input[p + 2] & 0xff;
            for (int k = 0; k < 4; k++) {
                if (k <= left) {
                    output[op++] = ALPHABET[(v >> (18 - 6 * k)) & 0x3f];
                } else if (doPadding) {
                    output[op++] = '=';
                }
            }
        }
        outputLength = op;
    }
}
