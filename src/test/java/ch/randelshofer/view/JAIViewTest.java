/*
 * Writes a blank 5 by 3 PNG to a temporary file, opens it in a JAIView through a FileDataSource
 * and checks the info text, which reports the size and the png decoder.
 */
package ch.randelshofer.view;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.imageio.ImageIO;

import org.junit.Test;

public class JAIViewTest {

    @Test
    public void showsPNG() throws Exception {
        File f = File.createTempFile("test", ".png");
        f.deleteOnExit();
        ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", f);
        JAIView v = new JAIView();
        v.setCommandContext("view", new DataHandler(new FileDataSource(f)));
        assertEquals("Java Advanced Imaging View (JAI)\n\nImage Size: 5 x 3 pixels\n  Decoder: png", v.toString());
    }
}
