package com.bravalor.multi.qrcode;

import com.bravalor.DecodeHintType;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import java.util.Map;

public class QRCodeMultiReader {
    public Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
        return new com.google.zxing.multi.qrcode.QRCodeMultiReader().decodeMultiple(image);
    }
}
