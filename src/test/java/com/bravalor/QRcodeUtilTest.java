/*
 * Checks QRcodeUtil end to end by writing image files into a JUnit temporary folder and reading
 * them back: plain QR codes, codes scrambled in a mode, the accepted image sizes, a CODE_128
 * barcode and an image holding two codes. The folder is fresh for each test, so tests can reuse
 * file names such as code or mode.
 */
package com.bravalor;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.client.j2se.MatrixToImageWriter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class QRcodeUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returned with a trailing separator, the form in which the folder is handed to QRcodeUtil
     * here and in the example program.
     */
    private String dir() {
        return folder.getRoot().getPath() + File.separator;
    }

    @Test
    public void simpleEncodeWritesWhatSimpleDecodeReadsBack() throws Exception {
        QRcodeUtil.simpleEncode("Hello, QR 42", "code", "png", dir(), null);
        assertEquals("Hello, QR 42", QRcodeUtil.simpleDecode("code", "png", dir(), null));
    }

    @Test
    public void simpleEncodeWritesTheSizeAskedOnlyWithinItsRange() throws Exception {
        QRcodeUtil.simpleEncode("sized", "code", "png", dir(), 100, null);
        BufferedImage image = ImageIO.read(new File(dir() + "code.png"));
        assertEquals(100, image.getWidth());
        assertEquals(100, image.getHeight());
        QRcodeUtil.simpleEncode("sized", "hinted", "png", dir(), 120, null, new HashMap<EncodeHintType, Object>());
        assertEquals(120, ImageIO.read(new File(dir() + "hinted.png")).getWidth());
        // 99 and 1001 throw while 100 and 120 succeed, so 100 is the lowest size accepted and the
        // upper bound lies somewhere below 1001.
        assertThrows(RuntimeException.class, () -> QRcodeUtil.simpleEncode("sized", "small", "png", dir(), 99, null));
        assertThrows(RuntimeException.class, () -> QRcodeUtil.simpleEncode("sized", "big", "png", dir(), 1001, null));
    }

    @Test
    public void encodeWritesOtherFormatsThatSimpleDecodeReads() throws Exception {
        QRcodeUtil.encode("CODE-128 42", 400, 150, "bar", "png", dir(), BarcodeFormat.CODE_128, new HashMap<EncodeHintType, Object>());
        BufferedImage image = ImageIO.read(new File(dir() + "bar.png"));
        // Row 0 and row 75, half of the 150-pixel height, must have identical pixels, showing the
        // CODE_128 bars are drawn as full-height stripes.
        assertArrayEquals(image.getRGB(0, 0, 400, 1, null, 0, 400), image.getRGB(0, 75, 400, 1, null, 0, 400));
        // With a null mode, simpleDecode also reads formats other than QR.
        assertEquals("CODE-128 42", QRcodeUtil.simpleDecode("bar", "png", dir(), null));
    }

    @Test
    public void simpleDecodeMultipleReadsEveryCodeOfAnImage() throws Exception {
        assertArrayEquals(new String[] {"left code", "right code"}, writeAndReadTwoCodes(null));
    }

    @Test
    public void generateQcode4TestGivesCharactersOfItsAlphabet() {
        assertTrue(QRcodeUtil.generateQcode4Test(40).matches("[a-zA-Z0-9]{40}"));
    }

    @Test
    public void aCodeWrittenInAModeIsReadBackInThatMode() throws Exception {
        // The long text needs a symbol version above 1, so the grid has an alignment pattern that
        // invertModules must skip on both writing and reading.
        QRcodeUtil.simpleEncode("a text long enough for a symbol with an alignment pattern", "mode", "png", dir(), 5);
        assertEquals("a text long enough for a symbol with an alignment pattern", QRcodeUtil.simpleDecode("mode", "png", dir(), 5));
    }

    @Test
    public void aCodeWrittenInAModeIsNotReadWithoutItNorInAnotherMode() throws Exception {
        QRcodeUtil.simpleEncode("a text long enough for a symbol with an alignment pattern", "mode", "png", dir(), 5);
        // An empty hint map carries no mode, so the scrambled modules are read as they stand and
        // no code is found.
        assertThrows(NotFoundException.class, () -> QRcodeUtil.decode("mode", "png", dir(), new HashMap<DecodeHintType, Object>()));
        // Mode 6 seeds a different Random, flipping other modules than mode 5 did.
        assertThrows(NotFoundException.class, () -> QRcodeUtil.simpleDecode("mode", "png", dir(), 6));
    }

    @Test
    public void aReadInAModeStillReadsAPlainCode() throws Exception {
        QRcodeUtil.simpleEncode("plain", "plain", "png", dir(), null);
        assertEquals("plain", QRcodeUtil.simpleDecode("plain", "png", dir(), 5));
    }

    @Test
    public void simpleDecodeMultipleInAModeReadsEveryCodeOfThatMode() throws Exception {
        assertArrayEquals(new String[] {"left code", "right code"}, writeAndReadTwoCodes(5));
    }

    private String[] writeAndReadTwoCodes(Integer mode) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        if (mode != null) {
            hints.put(EncodeHintType.MODE_ENCODE_DECODE, mode);
        }
        // Two 300-pixel codes are drawn side by side at x 0 and 300 on a 600 by 300 canvas, both
        // with the same hints.
        BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.drawImage(MatrixToImageWriter.toBufferedImage(QRcodeUtil.encode("left code", BarcodeFormat.QR_CODE, 300, 300, hints)), 0, 0, null);
        graphics.drawImage(MatrixToImageWriter.toBufferedImage(QRcodeUtil.encode("right code", BarcodeFormat.QR_CODE, 300, 300, hints)), 300, 0, null);
        graphics.dispose();
        ImageIO.write(image, "png", new File(dir() + "two.png"));
        String[] texts = QRcodeUtil.simpleDecodeMultiple("two", "png", dir(), mode);
        // Sorted so the result compares independently of the order in which the codes are
        // detected.
        Arrays.sort(texts);
        return texts;
    }
}
