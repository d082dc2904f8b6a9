package com.bravalor;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import java.util.Map;

public class MultiFormatReader {
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
        return new com.google.zxing.MultiFormatReader().decode(image);
    }
}
