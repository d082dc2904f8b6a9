package com.bravalor;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.Version;

import java.util.Map;
import java.util.Random;

public class MultiFormatWriter {
    /**
     * hints must not be null. Modes apply to QR_CODE only; other formats come back unchanged.
     */
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
            throws WriterException {
        BitMatrix matrix = new com.google.zxing.MultiFormatWriter().encode(contents, format, width, height);
        Integer mode = (Integer) hints.get(EncodeHintType.MODE_ENCODE_DECODE);
        if (mode == null || format != BarcodeFormat.QR_CODE) {
            return matrix;
        }
        // The top row of the enclosing rectangle starts with a finder pattern, which is 7 modules
        // wide. For example, an 84-pixel finder run gives 12-pixel modules, and a 252-pixel-wide
        // rectangle then gives 21 modules.
        int[] rectangle = matrix.getEnclosingRectangle();
        int finderWidth = 0;
        while (matrix.get(rectangle[0] + finderWidth, rectangle[1])) {
            finderWidth++;
        }
        int moduleSize = finderWidth / 7;
        try {
            invertModules(matrix, rectangle[0], rectangle[1], rectangle[2] / moduleSize, moduleSize, mode);
        } catch (FormatException e) {
            throw new WriterException(e);
        }
        return matrix;
    }

    /**
     * Inverts the modules of a QR code that {@code new Random(mode)} picks, one nextBoolean() a module, row by row,
     * leaving out the finder patterns with their separators and the alignment patterns. Writing and reading in a
     * mode both call it: the symbol's top-left module starts at (left, top), each module moduleSize pixels square.
     */
    public static void invertModules(BitMatrix matrix, int left, int top, int dimension, int moduleSize, int mode)
            throws FormatException {
        int[] centers = Version.getProvisionalVersionForDimension(dimension).getAlignmentPatternCenters();
        // The same seed yields the same draws, and flipping twice restores a module, so a second
        // call undoes the first.
        Random random = new Random(mode);
        for (int y = 0; y < dimension; y++) {
            for (int x = 0; x < dimension; x++) {
                // nextBoolean is drawn first, for every module, including skipped ones. Swapping
                // the operands would change which modules a mode flips, and codes already written
                // would no longer read.
                if (random.nextBoolean() && !isFunctionPattern(x, y, dimension, centers)) {
                    for (int i = 0; i < moduleSize * moduleSize; i++) {
                        matrix.flip(left + x * moduleSize + i % moduleSize, top + y * moduleSize + i / moduleSize);
                    }
                }
            }
        }
    }

    private static boolean isFunctionPattern(int x, int y, int dimension, int[] centers) {
        // Each 8×8 corner holds a 7×7 finder pattern plus its one-module separator. The fourth
        // corner has no finder.
        if (x < 8 && y < 8 || x >= dimension - 8 && y < 8 || x < 8 && y >= dimension - 8) {
            return true;
        }
        // Every pairing of centers is tested, each covering the 5×5 alignment pattern around it.
        // Version 1 has no centers.
        for (int centerX : centers) {
            for (int centerY : centers) {
                if (Math.abs(x - centerX) <= 2 && Math.abs(y - centerY) <= 2) {
                    return true;
                }
            }
        }
        return false;
    }
}
