/*
 * Reads every QR symbol in an image that was written in a given mode, undoing the writer's module
 * inversions on each detected grid before decoding it; with no mode it defers to ZXing's plain
 * multi reader.
 */
package com.bravalor.multi.qrcode;

import com.bravalor.DecodeHintType;
import com.bravalor.MultiFormatWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.multi.qrcode.detector.MultiDetector;
import com.google.zxing.qrcode.decoder.Decoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QRCodeMultiReader {
    public Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
        Integer mode = (Integer) hints.get(DecodeHintType.MODE_ENCODE_DECODE);
        if (mode == null) {
            return new com.google.zxing.multi.qrcode.QRCodeMultiReader().decodeMultiple(image);
        }
        List<Result> results = new ArrayList<>();
        for (DetectorResult detectorResult : new MultiDetector(image.getBlackMatrix()).detectMulti(null)) {
            BitMatrix bits = detectorResult.getBits();
            try {
                // Detector bits hold one pixel per module from (0,0), hence offsets 0, module size
                // 1 and the grid height as dimension; the same seed flips the same modules back.
                MultiFormatWriter.invertModules(bits, 0, 0, bits.getHeight(), 1, mode);
                DecoderResult decoderResult = new Decoder().decode(bits);
                results.add(new Result(decoderResult.getText(), decoderResult.getRawBytes(), detectorResult.getPoints(), BarcodeFormat.QR_CODE));
            } catch (ReaderException e) {
                // not written in this mode
            }
        }
        // Symbols that fail after inversion are skipped, so only an image with none decodable
        // throws.
        if (results.isEmpty()) {
            throw NotFoundException.getNotFoundInstance();
        }
        return results.toArray(new Result[0]);
    }
}
