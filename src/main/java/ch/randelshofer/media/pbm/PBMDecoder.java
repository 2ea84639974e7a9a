package ch.randelshofer.media.pbm;

import ch.randelshofer.media.ilbm.ILBMDecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the pictures of an IFF PBM file: one byte a pixel, each row padded to an even width,
 * uncompressed or ByteRun1. The rest is as in an ILBM file.
 */
public class PBMDecoder extends ILBMDecoder {

    public PBMDecoder(InputStream in) {
        super(in, "PBM ");
    }

    protected int[] readPixels(byte[] body, int w, int h, int nPlanes, int masking, int compression)
    throws IOException {
        // Rows are padded to an even byte count: a width of 5 reads 6 bytes a row and skips the
        // sixth.
        int rowBytes = (w + 1) & ~1;
        byte[] data = unpack(body, compression, rowBytes * h);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The mask keeps colour indexes 128 to 255 from turning negative as signed bytes.
                pixels[y * w + x] = data[y * rowBytes + x] & 255;
            }
        }
        return pixels;
    }
}
