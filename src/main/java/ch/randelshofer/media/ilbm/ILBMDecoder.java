package ch.randelshofer.media.ilbm;

import ch.randelshofer.iff.IFFChunk;
import ch.randelshofer.iff.IFFParser;
import ch.randelshofer.iff.IFFVisitor;
import ch.randelshofer.util.AbortException;
import ch.randelshofer.util.ParseException;

import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes the pictures of an IFF ILBM file: 1 to 8 bitplanes with a colour map, or EHB and HAM
 * as the CAMG chunk says; the BODY uncompressed or ByteRun1.
 */
public class ILBMDecoder implements IFFVisitor {
    /** CAMG display mode bits. */
    private final static int HAM = 0x800, EHB = 0x80, HIRES = 0x8000, LACE = 0x4;

    private InputStream in;
    /** The form type of the pictures. */
    private int type;
    /** The chunks of the PROP that applies, by ID. */
    private Hashtable props = new Hashtable();
    /** The chunks of the FORM being read, by ID; null outside a FORM. */
    private Hashtable chunks;
    /** The chunk tables of the FORMs read, in file order. */
    private Vector forms = new Vector();

    public ILBMDecoder(InputStream in) {
        this(in, "ILBM");
    }

    /**
     * The type lets a subclass read another form type that has the same chunk layout.
     */
    protected ILBMDecoder(InputStream in, String type) {
        this.in = in;
        this.type = IFFParser.stringToID(type);
    }

    /**
     * Reads the stream and returns a MemoryImageSource for each picture in it, with the image
     * properties "nbPlanes" and, when there is a CAMG chunk, "screenMode".
     */
    public Vector produce() throws IOException {
        try {
            new IFFParser().parse(in, this);
        } catch (ParseException e) {
            throw new IOException(e.getMessage());
        } catch (AbortException e) {
            throw new IOException(e.getMessage());
        } finally {
            // The stream is closed even when parsing fails.
            in.close();
        }
        Vector producers = new Vector();
        for (Enumeration i = forms.elements(); i.hasMoreElements(); ) {
            Hashtable form = (Hashtable) i.nextElement();
            byte[] bmhd = (byte[]) form.get("BMHD");
            byte[] body = (byte[]) form.get("BODY");
            // A FORM without BMHD or BODY gives no picture.
            if (bmhd == null || body == null) {
                continue;
            }
            // BMHD holds big-endian width at bytes 0-1 and height at 2-3, then planes at 8,
            // masking at 9 and compression at 10.
            int w = (bmhd[0] & 255) << 8 | bmhd[1] & 255;
            int h = (bmhd[2] & 255) << 8 | bmhd[3] & 255;
            int nPlanes = bmhd[8] & 255;
            int[] pixels = readPixels(body, w, h, nPlanes, bmhd[9], bmhd[10]);

            // 6 planes give 64 entries. Entries that CMAP does not reach stay opaque black.
            int[] colors = new int[1 << nPlanes];
            Arrays.fill(colors, 0xff000000);
            byte[] cmap = (byte[]) form.get("CMAP");
            // CMAP holds 3 bytes (R, G, B) per entry; reading stops at whichever of the map or
            // CMAP is shorter.
            for (int j = 0; cmap != null && j < colors.length && j * 3 + 2 < cmap.length; j++) {
                colors[j] |= (cmap[j * 3] & 255) << 16 | (cmap[j * 3 + 1] & 255) << 8 | cmap[j * 3 + 2] & 255;
            }
            Hashtable properties = new Hashtable();
            properties.put("nbPlanes", Integer.valueOf(nPlanes));
            byte[] camgData = (byte[]) form.get("CAMG");
            int camg = 0;
            if (camgData != null) {
                // The mode is the first 4 bytes of CAMG, big-endian.
                camg = new DataInputStream(new ByteArrayInputStream(camgData)).readInt();
                properties.put("screenMode", screenMode(camg, nPlanes));
            }
            if ((camg & HAM) != 0) {
                // The top two planes carry the HAM control bits. HAM6 leaves 4 value bits.
                toHAM(pixels, w, nPlanes - 2, colors);
            } else {
                if ((camg & EHB) != 0) {
                    // Entries 32 and up are half-brightness copies of the first 32. The 0xfefefe
                    // mask keeps each channel's low bit from shifting into the next: 0xff8040
                    // becomes 0x7f4020.
                    for (int j = 32; j < colors.length; j++) {
                        colors[j] = 0xff000000 | (colors[j - 32] & 0xfefefe) >> 1;
                    }
                }
                for (int j = 0; j < pixels.length; j++) {
                    // Each index is below 2^nPlanes, so it always lies within colors.
                    pixels[j] = colors[pixels[j]];
                }
            }
            producers.addElement(new MemoryImageSource(w, h, ColorModel.getRGBdefault(), pixels, 0, w, properties));
        }
        return producers;
    }

    /**
     * Returns the colour map index of each pixel, row after row. Each row holds a row of each
     * plane in turn, padded to 16 bits, and a mask row when masking is 1.
     */
    protected int[] readPixels(byte[] body, int w, int h, int nPlanes, int masking, int compression)
    throws IOException {
        // Rows are padded to whole 16-bit words: a width of 320 gives 40 bytes, a width of 10
        // gives 2.
        int rowBytes = (w + 15) / 16 * 2;
        // The mask row counts toward the row stride but is not read into pixels.
        int depth = nPlanes + (masking == 1 ? 1 : 0);
        byte[] data = unpack(body, compression, rowBytes * depth * h);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int p = 0; p < nPlanes; p++) {
                int offset = (y * depth + p) * rowBytes;
                for (int x = 0; x < w; x++) {
                    // Bit 7 is the leftmost pixel; shifting by x & 7 brings pixel x's bit to 0x80.
                    if ((data[offset + (x >> 3)] << (x & 7) & 0x80) != 0) {
                        // Plane p supplies bit p of the index.
                        pixels[y * w + x] |= 1 << p;
                    }
                }
            }
        }
        return pixels;
    }

    /**
     * Turns HAM codes into colours. The upper two bits of a code take a colour from the map or
     * modify the blue, red or green of the pixel to the left; each row starts from colour 0.
     */
    private static void toHAM(int[] pixels, int w, int bits, int[] colors) {
        int rgb = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (i % w == 0) {
                rgb = colors[0];
            }
            // With 4 bits, v = 0xA spreads to 0xA0 | 0x0A = 0xAA.
            int v = pixels[i] & ((1 << bits) - 1);
            // Spreads the value over 8 bits.
            int c = v << (8 - bits) | v >> (2 * bits - 8);
            // Control 1 sets blue in bits 0-7, 2 sets red in bits 16-23, 3 sets green in bits
            // 8-15; the other channels and alpha are kept.
            switch (pixels[i] >> bits) {
                case 0: rgb = colors[v]; break;
                case 1: rgb = rgb & 0xffffff00 | c; break;
                case 2: rgb = rgb & 0xff00ffff | c << 16; break;
                default: rgb = rgb & 0xffff00ff | c << 8; break;
            }
            pixels[i] = rgb;
        }
    }

    private static String screenMode(int camg, int nPlanes) {
        // Gives, e.g., "Hires Interlace HAM6" or "Lores EHB".
        String mode = ((camg & HIRES) != 0 ? "Hires" : "Lores") + ((camg & LACE) != 0 ? " Interlace" : "");
        if ((camg & HAM) != 0) {
            return mode + " HAM" + nPlanes;
        }
        return (camg & EHB) != 0 ? mode + " EHB" : mode;
    }

    /**
     * Returns the first length bytes of the body, unpacked when compression is 1 (ByteRun1).
     * A body that ends too soon throws an EOFException.
     */
    protected static byte[] unpack(byte[] body, int compression, int length) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        byte[] data = new byte[length];
        // Any compression value other than 1 is read as uncompressed.
        if (compression != 1) {
            in.readFully(data);
            return data;
        }
        for (int i = 0; i < length; ) {
            // Signed: 0 to 127 starts a literal run, -1 to -127 a repeat, and -128 does nothing.
            int n = in.readByte();
            if (n >= 0) {
                // Copies the next n + 1 bytes.
                n = Math.min(n + 1, length - i);
                in.readFully(data, i, n);
                i += n;
            } else if (n != -128) {
                // Repeats the next byte -n + 1 times.
                n = Math.min(1 - n, length - i);
                Arrays.fill(data, i, i + n, in.readByte());
                i += n;
            }
        }
        return data;
    }

    public void registerChunks(IFFParser iff) {
    }

    public void enterGroup(IFFChunk group) {
        if (group.getID() == IFFParser.ID_FORM && group.getType() == type) {
            chunks = new Hashtable(props);
        }
    }

    public void leaveGroup(IFFChunk group) {
        if (group.getID() == IFFParser.ID_FORM && group.getType() == type) {
            forms.addElement(chunks);
            chunks = null;
        } else if (group.getID() == IFFParser.ID_LIST) {
            // PROP chunks apply only inside their LIST and are dropped when any LIST ends.
            props.clear();
        }
    }

    public void visitChunk(IFFChunk group, IFFChunk chunk) {
        // A data chunk's type is that of its enclosing group, so only chunks of PROPs and FORMs of
        // this type are kept.
        if (chunk.getType() == type) {
            if (group.getID() == IFFParser.ID_PROP) {
                props.put(IFFParser.idToString(chunk.getID()), chunk.getData());
            } else if (chunks != null) {
                // Keyed by ID text; a later chunk with the same ID replaces the earlier one.
                chunks.put(IFFParser.idToString(chunk.getID()), chunk.getData());
            }
        }
    }
}
