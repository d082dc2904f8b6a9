package com.bravalor;

/**
 * Hints that QRcodeUtil hands to its decoder: MODE_ENCODE_DECODE holds the Integer mode.
 */
public enum DecodeHintType {
    /**
     * A missing key or a null value means a plain code.
     */
    MODE_ENCODE_DECODE
}
