/*
 * Writes IFF ILBM files built with ILBMDecoderTest's chunk and bmhd helpers to temporary files and
 * opens each in an ILBMView. One test checks every pixel and the info text of a two-plane ByteRun1
 * picture. The other checks that files cut short end in an IOException.
 */
package ch.randelshofer.view;

import static ch.randelshofer.media.ilbm.ILBMDecoderTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.junit.Test;

public class ILBMViewTest {
    /**
     * Twelve bytes, which the CMAP chunk reads as four RGB entries: enough for the four colours
     * that two planes can index.
     */
    private static final byte[] CMAP = {(byte) 0xff, 0, 0, 0, (byte) 0xff, 0, 0, 0, (byte) 0xff, -1, -1, -1};

    /**
     * Decoding happens inside setCommandContext, so a broken file shows up as an IOException
     * thrown from here.
     */
    private static ILBMView view(byte[] data) throws IOException {
        File f = File.createTempFile("test", ".ilbm");
        f.deleteOnExit();
        Files.write(f.toPath(), data);
        ILBMView v = new ILBMView();
        v.setCommandContext("view", new DataHandler(new FileDataSource(f)));
        return v;
    }

    /** 2 planes and a mask plane, ByteRun1 with literal, repeat and no-op runs. */
    private static byte[] ilbm(byte[] bmhd, byte[] body) throws IOException {
        return chunk("FORM", "ILBM".getBytes(), chunk("BMHD", bmhd), chunk("CMAP", CMAP),
            chunk("CAMG", new byte[] {0, 0, (byte) 0x80, 4}), chunk("BODY", body));
    }

    private static final byte[] BODY = {2, 0x50, 0, 0x30, -2, 0, -128, 2, (byte) 0xa0, 0, (byte) 0xc0, -2, 0};

    @Test
    public void showsByteRun1Picture() throws Exception {
        ILBMView v = view(ilbm(bmhd(4, 2, 2, 1, 1), BODY));
        assertArrayEquals(new int[] {0xffff0000, 0xff00ff00, 0xff0000ff, -1, -1, 0xff0000ff, 0xff00ff00, 0xffff0000},
            grab(v.imagePanel.getImage(), 4, 2));
        assertEquals("IFF ILBM View\n\nImage Size: 4 x 2 pixels\n\nILBM:\n   Screen Mode: Hires Interlace"
            + "\n   Number of Planes: 2", v.toString());
    }

    /** A file cut short, and a BODY shorter than the BMHD says. */
    @Test(timeout = 5000)
    public void truncatedFileFails() throws Exception {
        // The first copy stops after 70 bytes of the FORM; the second keeps only 8 of the 13 BODY
        // bytes.
        byte[][] files = {Arrays.copyOf(ilbm(bmhd(4, 2, 2, 1, 1), BODY), 70),
            ilbm(bmhd(4, 2, 2, 1, 1), Arrays.copyOf(BODY, 8))};
        for (byte[] f : files) {
            try {
                view(f);
                fail("no exception");
            } catch (IOException e) {
            }
        }
    }
}
