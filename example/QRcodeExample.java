import com.bravalor.QRcodeUtil;

import java.io.File;

/**
 * Writes a text as a QR code image into a folder, reads it back and prints both:
 * java -cp "target/classes:target/dependency/*" example/QRcodeExample.java FOLDER TEXT [MODE]
 */
public class QRcodeExample {
    public static void main(String[] args) throws Exception {
        // File names are appended to the folder directly, so it must end in a separator, as the
        // tests' dir() does.
        String folder = args[0] + File.separator;
        // Without a third argument the code is plain; reading back needs the same mode.
        Integer mode = args.length > 2 ? Integer.valueOf(args[2]) : null;
        QRcodeUtil.simpleEncode(args[1], "example", "png", folder, mode);
        System.out.println("file: " + folder + "example.png");
        System.out.println("text: " + QRcodeUtil.simpleDecode("example", "png", folder, mode));
    }
}
