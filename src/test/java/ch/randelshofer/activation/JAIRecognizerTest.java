/*
 * Checks that JAIRecognizer names the MIME type of images that ImageIO encodes, and that it falls
 * back to the octet-stream type for bytes it does not recognise, here the start of an IFF file.
 */
package ch.randelshofer.activation;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JAIRecognizerTest {

    private static String typeOf(String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), format, out);
        JAIRecognizer r = JAIRecognizer.getInstance();
        // Arrays.copyOf cuts the encoded bytes, or pads them with zeros, to exactly the length the
        // recognizer says it needs, so it sees the same buffer size a caller would give it.
        return r.getContentType(Arrays.copyOf(out.toByteArray(), r.getMinimalDeterminableDataLength()));
    }

    @Test
    public void recognizesImageTypes() throws Exception {
        assertEquals("image/gif", typeOf("gif"));
        assertEquals("image/jpeg", typeOf("jpeg"));
        assertEquals(Recognizer.CONTENT_TYPE_OCTET_STREAM, JAIRecognizer.getInstance().getContentType("FORM....ILBM".getBytes()));
    }
}
