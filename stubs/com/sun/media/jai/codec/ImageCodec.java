// Stands in for the JAI codec class of the same name (com.sun.media.jai.codec), which no
// registry serves. Decoding is handed on to javax.imageio.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * A codec for an image format, which it recognizes by the leading bytes of a file.
 */
public class ImageCodec {
    private final static ImageCodec[] CODECS = {
        new ImageCodec("png", new String[] {"\u0089PNG\r\n\u001a\n"}),
        new ImageCodec("gif", new String[] {"GIF87a", "GIF89a"}),
        new ImageCodec("jpeg", new String[] {"\u00ff\u00d8\u00ff"}),
        new ImageCodec("bmp", new String[] {"BM"}),
        new ImageCodec("tiff", new String[] {"II*\0", "MM\0*"}),
    };

    private String formatName;
    /** The leading bytes of the format's files, a char a byte. */
    private String[] magics;

    private ImageCodec(String formatName, String[] magics) {
        this.formatName = formatName;
        this.magics = magics;
    }

    /**
     * Returns the codecs of the formats that javax.imageio reads.
     */
    public static Enumeration getCodecs() {
        Vector codecs = new Vector();
        for (int i = 0; i < CODECS.length; i++) {
            if (ImageIO.getImageReadersByFormatName(CODECS[i].formatName).hasNext()) {
                codecs.addElement(CODECS[i]);
            }
        }
        return codecs.elements();
    }

    /**
     * Returns the names of the codecs that recognize the first bytes of the stream, and leaves
     * the stream at its start. The stream must support mark and reset.
     */
    public static String[] getDecoderNames(InputStream in) throws IOException {
        Vector names = new Vector();
        for (Enumeration i = getCodecs(); i.hasMoreElements(); ) {
            ImageCodec codec = (ImageCodec) i.nextElement();
            in.mark(codec.getNumHeaderBytes());
            byte[] header = in.readNBytes(codec.getNumHeaderBytes());
            in.reset();
            if (codec.isFormatRecognized(header)) {
                names.addElement(codec.formatName);
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * Returns a decoder that reads the stream with the javax.imageio reader of the named format.
     * The parameter is not used.
     */
    public static ImageDecoder createImageDecoder(final String name, final InputStream in, Object param) {
        return new ImageDecoder() {
            public RenderedImage decodeAsRenderedImage() throws IOException {
                // A name with no javax.imageio reader throws NoSuchElementException here, at
                // decode time. JAI's createImageDecoder gives null for a name with no codec.
                ImageReader reader = (ImageReader) ImageIO.getImageReadersByFormatName(name).next();
                ImageInputStream iin = ImageIO.createImageInputStream(in);
                try {
                    reader.setInput(iin);
                    return reader.read(0);
                } finally {
                    reader.dispose();
                    iin.close();
                }
            }
        };
    }

    public String getFormatName() {
        return formatName;
    }

    /**
     * Returns the length of the longest leading byte sequence that the codec looks at.
     */
    public int getNumHeaderBytes() {
        int n = 0;
        for (int i = 0; i < magics.length; i++) {
            n = Math.max(n, magics[i].length());
        }
        return n;
    }

    /**
     * Returns true if the data starts with the leading bytes of the format.
     */
    public boolean isFormatRecognized(byte[] header) {
        for (int i = 0; i < magics.length; i++) {
            int j = 0;
            while (j < magics[i].length() && j < header.length && (header[j] & 255) == magics[i].charAt(j)) {
                j++;
            }
            if (j == magics[i].length()) {
                return true;
            }
        }
        return false;
    }
}
