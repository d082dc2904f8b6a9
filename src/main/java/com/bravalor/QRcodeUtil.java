/*
 * Reads QR codes from image files and writes QR codes to image files, using ZXing readers, writers
 * and binarizers. Every path is built as filePath + filName + "." + format, so a directory in
 * filePath needs its trailing separator. Decoding first binarizes with a global histogram and, if
 * that yields no result, tries again with a hybrid binarizer. The simpleDecode wrappers add an
 * outer retry that sets the MODE_ENCODE_DECODE hint to the given mode. Encoding requires both
 * sides to be within 100..1000 pixels, builds a BitMatrix and writes it using the format string as
 * the image type.
 */
package com.bravalor;

import com.bravalor.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class QRcodeUtil {
    private static String codePath = "src/";
    /**
     * Default side length used by the simpleEncode overload that takes no size, giving a 300x300
     * image.
     */
    private static Integer width = 300;
    private static Integer height = 300;
    /**
     * Inclusive bounds for both width and height, checked before any encoding or file output.
     */
    private static Integer WH_MIN = 100;
    private static Integer WH_MAX = 1000;
    private static String dot = ".";

    /**
     * With a mode, the first attempt runs without the mode hint. If it returns null or an empty
     * string, or throws, the decode is repeated with MODE_ENCODE_DECODE set to that mode. Only an
     * exception from the second attempt reaches the caller. With a null mode, there is a single
     * attempt without the hint.
     */
    public static String simpleDecode(String filName, String format, String filePath, Integer mode) throws Exception{
        System.out.println("################# start decode #################");
        long start = System.currentTimeMillis();
        HashMap<DecodeHintType, Object> decodeHints = new HashMap<>();
        if (mode != null){
            try {
                String result = decode(filName, format, filePath, decodeHints);
                if (result == null || result.isEmpty()){
                    decodeHints.put(DecodeHintType.MODE_ENCODE_DECODE, mode);
                    result = decode(filName, format, filePath, decodeHints);
                    System.out.println("################# decode cost: "+(System.currentTimeMillis()-start)+" #################");
                }else {
                    System.out.println("################# decode cost: "+(System.currentTimeMillis()-start)+" #################");
                }
                return result;
            }catch (Exception e){
                // Any failure of the plain attempt leads here, including an unreadable file. That
                // same file error then recurs and propagates.
                decodeHints.put(DecodeHintType.MODE_ENCODE_DECODE, mode);
                String result = decode(filName, format, filePath, decodeHints);
                System.out.println("################# decode cost: "+(System.currentTimeMillis()-start)+" #################");
                return result;
            }
        }else {
            System.out.println("################# decode cost: "+(System.currentTimeMillis()-start)+" #################");
            return decode(filName, format, filePath, decodeHints);
        }
    }
    /**
     * Works like the timed overload, but uses the caller's map. On the retry path it puts the mode
     * entry into that map, so the map still holds the entry after the call returns.
     */
    public static String simpleDecode(String filName, String format, String filePath, Integer mode, HashMap<DecodeHintType, Object> decodeHints) throws Exception{
        if (mode != null){
            try {
                String result = decode(filName, format, filePath, decodeHints);
                if (result == null || result.isEmpty()){
                    decodeHints.put(DecodeHintType.MODE_ENCODE_DECODE, mode);
                    result = decode(filName, format, filePath, decodeHints);
                }
                return result;
            }catch (Exception e){
                decodeHints.put(DecodeHintType.MODE_ENCODE_DECODE, mode);
                return decode(filName, format, filePath, decodeHints);
            }
        }else {
            return decode(filName, format, filePath, decodeHints);
        }
    }

    /**
     * An empty array counts as a failure, the same as null, and triggers the retry with the mode
     * hint.
     */
    public static String[] simpleDecodeMultiple(String filName, String format, String filePath, Integer mode) throws Exception{
        System.out.println("################# start decode multiple #################");
        long start = System.currentTimeMillis();
        HashMap<DecodeHintType, Object> decodeHints = new HashMap<>();
        if (mode != null){
            try {
                String[] result = decodeMultiple(filName, format, filePath, decodeHints);
                if (result == null || result.length <= 0){
                    decodeHints.put(DecodeHintType.MODE_ENCODE_DECODE, mode);
                    result = decodeMultiple(filName, format, filePath, decodeHints);
                    System.out.println("################# decode multiple cost: "+(System.currentTimeMillis()-start)+" #################");
                }else {
                    System.out.println("################# decode multiple cost: "+(System.currentTimeMillis()-start)+" #################");
                }
                return result;
            }catch (Exception e){
                decodeHints.put(DecodeHintType.MODE_ENCODE_DECODE, mode);
                String[] result = decodeMultiple(filName, format, filePath, decodeHints);
                System.out.println("################# decode multiple cost: "+(System.currentTimeMillis()-start)+" #################");
                return result;
            }
        }else {
            System.out.println("################# decode multiple cost: "+(System.currentTimeMillis()-start)+" #################");
            return decodeMultiple(filName, format, filePath, decodeHints);
        }
    }

    /**
     * Always encodes at the default 300x300 size. The mode hint is added only when mode is
     * non-null.
     */
    public static void simpleEncode(String content, String filName, String format, String filePath, Integer mode)
            throws WriterException, IOException {
        long start = System.currentTimeMillis();
        Map<EncodeHintType, Object> encodeHints = new HashMap<>();
        if (mode != null){
            encodeHints.put(EncodeHintType.MODE_ENCODE_DECODE, mode);
        }
        QRcodeUtil.encode(content, width, height, filName, format, filePath, BarcodeFormat.QR_CODE, encodeHints);
        System.out.println("################# encode ["+mode+"] cost: "+(System.currentTimeMillis()-start)+" #################");
    }
    public static void simpleEncode(String content, String filName, String format, String filePath, Integer widthHeight, Integer mode)
            throws WriterException, IOException {
        // Bounds are inclusive. For example, 100 and 1000 pass, while 99 throws a RuntimeException
        // before anything is written.
        if (widthHeight <= WH_MAX && widthHeight >= WH_MIN){
            long start = System.currentTimeMillis();
            Map<EncodeHintType, Object> encodeHints = new HashMap<>();
            if (mode != null){
                encodeHints.put(EncodeHintType.MODE_ENCODE_DECODE, mode);
            }
            QRcodeUtil.encode(content, widthHeight, widthHeight, filName, format, filePath, BarcodeFormat.QR_CODE, encodeHints);
            System.out.println("################# encode ["+mode+"] cost: "+(System.currentTimeMillis()-start)+" #################");
        }else {
            throw new RuntimeException("长宽未在范围内");
        }
    }
    /**
     * This overload has no range check of its own; the size is checked inside encode. A non-null
     * mode is put into encodeHints, so the caller's map must be mutable and keeps the entry
     * afterwards.
     */
    public static void simpleEncode(String content, String filName, String format, String filePath, Integer widthHeight, Integer mode, Map<EncodeHintType, Object> encodeHints)
            throws WriterException, IOException {
        if (mode != null){
            encodeHints.put(EncodeHintType.MODE_ENCODE_DECODE, mode);
        }
        QRcodeUtil.encode(content, widthHeight, widthHeight, filName, format, filePath, BarcodeFormat.QR_CODE, encodeHints);
    }

    public static String decode(String filName, String format, String filePath, HashMap<DecodeHintType, Object> decodeHints) throws Exception{
        // For example, filePath "out/", filName "a" and format "png" give "out/a.png".
        String path = filePath + filName + dot + format;
        BufferedImage bufferedImage;
        try (FileInputStream inputStream = new FileInputStream(path)) {
            bufferedImage = ImageIO.read(inputStream);
        }
        LuminanceSource source = new BufferedImageLuminanceSource(bufferedImage);
        Binarizer binarizer = new GlobalHistogramBinarizer(source);
        BinaryBitmap bitmap = new BinaryBitmap(binarizer);
        Result result = null;
        // A failure with the global histogram binarizer is swallowed here, so the hybrid attempt
        // still runs.
        try {
            result = new MultiFormatReader().decode(bitmap, decodeHints);
        } catch (Exception e) {
            // retried below with the hybrid binarizer
        }
        if (result== null) {
            binarizer = new HybridBinarizer(source);
            bitmap = new BinaryBitmap(binarizer);
            // Unlike the first attempt, an exception here is not caught and propagates to the
            // caller.
            result = new MultiFormatReader().decode(bitmap, decodeHints);
            return result == null ? null : result.getText();
        }
        return result.getText();
    }
    public static String[] decodeMultiple(String filName, String format, String filePath, HashMap<DecodeHintType, Object> decodeHints) throws Exception{
        String path = filePath + filName + dot + format;
        BufferedImage bufferedImage;
        try (FileInputStream inputStream = new FileInputStream(path)) {
            bufferedImage = ImageIO.read(inputStream);
        }
        LuminanceSource source = new BufferedImageLuminanceSource(bufferedImage);
        Binarizer binarizer = new GlobalHistogramBinarizer(source);
        BinaryBitmap bitmap = new BinaryBitmap(binarizer);
        Result[] result = null;
        try {
            result = new QRCodeMultiReader().decodeMultiple(bitmap, decodeHints);
        } catch (Exception e) {
            // retried below with the hybrid binarizer
        }
        // Only a null result triggers the hybrid pass. An empty array from the first pass is
        // returned as an empty String array.
        if (result== null) {
            binarizer = new HybridBinarizer(source);
            bitmap = new BinaryBitmap(binarizer);
            result = new QRCodeMultiReader().decodeMultiple(bitmap, decodeHints);
            return result == null ? null : processResults(result);
        }
        return processResults(result);
    }

    /**
     * Maps each Result to its text and keeps the order given by the reader.
     */
    private static String[] processResults(Result[] result) {
        if (result.length <= 0){
            return new String[0];
        }
        String[] strResults = new String[result.length];
        for (int i = 0; i < result.length; i++) {
            strResults[i] = result[i].getText();
        }
        return strResults;
    }

    public static String encode(String content, int width, int height, String filName, String format, String filePath, BarcodeFormat barcodeFormat, Map<EncodeHintType, ?> hints)
            throws WriterException, IOException {
        // Range check against WH_MIN and WH_MAX. The BitMatrix overload repeats the same check, so
        // direct callers of that overload are also covered.
        if (width <= WH_MAX && width >= WH_MIN && height <= WH_MAX && height >= WH_MIN){
            BitMatrix bitMatrix =  QRcodeUtil.encode(content, barcodeFormat, width, height, hints);
            String filepath = filePath + filName + dot + format;
            Path path = FileSystems.getDefault().getPath(filepath);
            // The format string is used both as the file extension and as the image type passed to
            // MatrixToImageWriter.
            MatrixToImageWriter.writeToPath(bitMatrix, format, path);
            // The returned path has no extension. For example, "out/" plus "a" returns "out/a",
            // while the file written is "out/a.png".
            return filePath + filName;
        }else {
            throw new RuntimeException("长宽未在范围内");
        }
    }
    public static BitMatrix encode(String content, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> hints)
            throws WriterException, IOException {
        if (width <= WH_MAX && width >= WH_MIN && height <= WH_MAX && height >= WH_MIN){
            // The hints map is passed to MultiFormatWriter as given and may be null or empty.
            return new MultiFormatWriter().encode(content, barcodeFormat, width, height, hints);
        }else {
            throw new RuntimeException("长宽未在范围内");
        }
    }

    /**
     * Builds a random string of the requested length for tests. A size of zero or less returns an
     * empty string.
     */
    public static String generateQcode4Test(int size) {
        // The alphabet has 62 characters: 26 lowercase letters, 26 uppercase letters and 10
        // digits.
        String base = "wqetryuioplkjhgfdsazxcvbmnABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer sb = new StringBuffer();
        // The Random is unseeded, so each call produces a different sequence.
        Random rd = new Random();
        for (int i = 0; i < size; i++) {
            sb.append(base.charAt(rd.nextInt(base.length())));
        }
        return sb.toString();
    }
}
