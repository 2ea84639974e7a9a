/*
 * Checks that PBMDecoder reads a chunky PBM body, one byte per pixel, using the chunk and bmhd
 * builders of the ILBM test.
 */
package ch.randelshofer.media.pbm;

import static ch.randelshofer.media.ilbm.ILBMDecoderTest.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class PBMDecoderTest {

    /** Rows of an odd width are padded to an even one. */
    @Test
    public void decodesOddWidth() throws Exception {
        byte[] cmap = {(byte) 0xff, 0, 0, 0, (byte) 0xff, 0, 0, 0, (byte) 0xff};
        // Each 4-byte row holds three colour indices and a 0x7f pad byte, which must not appear in
        // the 3 x 2 image: indices 0, 1, 2 map to red, green and blue.
        byte[] pbm = chunk("FORM", "PBM ".getBytes(), chunk("BMHD", bmhd(3, 2, 8, 0, 0)), chunk("CMAP", cmap),
            chunk("BODY", new byte[] {0, 1, 2, 0x7f, 2, 1, 0, 0x7f}));
        Object p = new PBMDecoder(new ByteArrayInputStream(pbm)).produce().get(0);
        assertArrayEquals(new int[] {0xffff0000, 0xff00ff00, 0xff0000ff, 0xff0000ff, 0xff00ff00, 0xffff0000},
            grab(image(p), 3, 2));
    }
}
