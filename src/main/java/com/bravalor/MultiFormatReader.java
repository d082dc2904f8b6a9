/*
 * With a mode hint, decodes through the mode-aware QR multi reader and returns its first result;
 * without one, ZXing's own multi-format reader decodes the image.
 */
package com.bravalor;

import com.bravalor.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import java.util.Map;

public class MultiFormatReader {
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
        if (hints.get(DecodeHintType.MODE_ENCODE_DECODE) != null) {
            return new QRCodeMultiReader().decodeMultiple(image, hints)[0];
        }
        return new com.google.zxing.MultiFormatReader().decode(image);
    }
}
