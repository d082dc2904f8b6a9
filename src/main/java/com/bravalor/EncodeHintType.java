package com.bravalor;

/**
 * Hints that QRcodeUtil hands to its encoder: MODE_ENCODE_DECODE holds the Integer mode.
 */
public enum EncodeHintType {
    /**
     * A missing key or a null value means a plain, unscrambled code.
     */
    MODE_ENCODE_DECODE
}
