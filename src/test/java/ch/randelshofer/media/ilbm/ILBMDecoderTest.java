/*
 * Builds IFF ILBM data in memory and checks the ARGB pixels and properties of the images that
 * ILBMDecoder produces from it. The other decoder and view tests also import the static helpers:
 * chunk nests byte arrays into chunks, bmhd fills a bitmap header, and image and grab render a
 * decoder's producer through the AWT toolkit.
 */
package ch.randelshofer.media.ilbm;

import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

public class ILBMDecoderTest {

    /** Returns an IFF chunk: the ID, the size, the data and a pad byte for an odd size. */
    public static byte[] chunk(String id, byte[]... data) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] d : data) {
            body.write(d);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(out);
        dout.writeBytes(id);
        dout.writeInt(body.size());
        body.writeTo(out);
        // An odd body gets a zero pad byte so that the next chunk starts at an even offset; a
        // 3-byte body takes 8 + 3 + 1 = 12 bytes.
        if (body.size() % 2 == 1) {
            out.write(0);
        }
        return out.toByteArray();
    }

    public static byte[] bmhd(int w, int h, int planes, int masking, int compression) {
        // Only the low byte of the width and the height is written, so both must be below 256; the
        // aspect is 1:1 and the page size equals the picture size.
        return new byte[] {0, (byte) w, 0, (byte) h, 0, 0, 0, 0, (byte) planes, (byte) masking,
            (byte) compression, 0, 0, 0, 1, 1, 0, (byte) w, 0, (byte) h};
    }

    /** Returns the ARGB pixels of the image. */
    public static int[] grab(Image image, int w, int h) throws InterruptedException {
        PixelGrabber pg = new PixelGrabber(image, 0, 0, w, h, true);
        assertTrue(pg.grabPixels(5000));
        return (int[]) pg.getPixels();
    }

    public static Image image(Object producer) {
        return Toolkit.getDefaultToolkit().createImage((ImageProducer) producer);
    }

    /** One row of 6 bitplanes, each padded to 16 bits, for at most 8 colour indices. */
    private static byte[] planes6(int... index) {
        byte[] row = new byte[12];
        for (int p = 0; p < 6; p++) {
            for (int x = 0; x < index.length; x++) {
                // Bit p of each index goes into plane p, with the leftmost pixel in the high bit
                // of the plane's first byte; e.g. index 33 as the second pixel sets bit 6 in
                // planes 0 and 5.
                row[p * 2] |= ((index[x] >> p) & 1) << (7 - x);
            }
        }
        return row;
    }

    /** A LIST whose PROP gives the colours to an EHB and a HAM6 picture. */
    @Test
    public void decodesEHBAndHAM6() throws Exception {
        byte[] cmap = {0x10, 0x20, 0x30, (byte) 0xf0, (byte) 0x80, 0x40};
        byte[] list = chunk("LIST", "ILBM".getBytes(),
            chunk("PROP", "ILBM".getBytes(), chunk("CMAP", cmap)),
            chunk("FORM", "ILBM".getBytes(), chunk("BMHD", bmhd(4, 1, 6, 0, 0)),
                chunk("CAMG", new byte[] {0, 0, 0, (byte) 0x80}), chunk("BODY", planes6(1, 33, 0, 32))),
            chunk("FORM", "ILBM".getBytes(), chunk("BMHD", bmhd(4, 1, 6, 0, 0)),
                chunk("CAMG", new byte[] {0, 0, 8, 0}), chunk("BODY", planes6(0x13, 0x01, 0x20, 0x3f))));
        Vector v = new ILBMDecoder(new ByteArrayInputStream(list)).produce();
        assertEquals(2, v.size());

        Image ehb = image(v.get(0));
        // CAMG 0x80 selects Extra Half-Brite, so index 33 is colour 1 halved to 0x78, 0x40, 0x20
        // and index 32 is colour 0 halved.
        assertArrayEquals(new int[] {0xfff08040, 0xff784020, 0xff102030, 0xff081018}, grab(ehb, 4, 1));
        assertEquals("Lores EHB", ehb.getProperty("screenMode", null));
        assertEquals(6, ehb.getProperty("nbPlanes", null));

        // Blue from colour 0, colour 1, then red and green modified.
        Image ham = image(v.get(1));
        // 0x13 sets blue to 3, scaled to 0x33; 0x01 loads colour 1; 0x20 sets red to 0; 0x3f sets
        // green to 15, scaled to 0xff.
        assertArrayEquals(new int[] {0xff102033, 0xfff08040, 0xff008040, 0xff00ff40}, grab(ham, 4, 1));
        assertEquals("Lores HAM6", ham.getProperty("screenMode", null));
    }
}
