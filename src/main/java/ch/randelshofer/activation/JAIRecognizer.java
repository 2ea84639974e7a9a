package ch.randelshofer.activation;

import com.sun.media.jai.codec.ImageCodec;

import java.util.Enumeration;

/**
 * Recognizer for file types supported by JAI.
 */
public class JAIRecognizer implements Recognizer {

    /**
     * -1 means not yet computed. Otherwise this holds the largest header size over all codecs.
     */
    private int numHeaderBytes = -1;
    /**
     * Set this to true if an error occurs during the process of getting
     * header bytes length or the content type.
     */
    private static boolean error = false;
    private static JAIRecognizer instance = null;

    /** Creates a new instance of JAIRecognizer */
    protected JAIRecognizer() {
    }

    /**
     * Probes for the JAI codec class once. If loading fails, error stays set, and every later call
     * answers 0 or octet stream without touching ImageCodec.
     */
    public static synchronized JAIRecognizer getInstance() {
        if (instance == null) {
            instance = new JAIRecognizer();
            try {
                // Test if class ImageCodec can be loaded
                Class.forName("com.sun.media.jai.codec.ImageCodec");
            } catch (Throwable t) {
                error = true;
            }
        }
        return instance;
    }

    public int getMinimalDeterminableDataLength() {
        if (error) {
            return 0;
        }
        try {
            if (numHeaderBytes == -1) {
                Enumeration codecs = ImageCodec.getCodecs();
                while (codecs.hasMoreElements()) {
                    ImageCodec codec = (ImageCodec) codecs.nextElement();
                    numHeaderBytes = Math.max(numHeaderBytes, codec.getNumHeaderBytes());
                }
            }
            return numHeaderBytes;
        } catch (Throwable e) {
            // Any Throwable sets the static flag, which is never reset. This recognizer then stays
            // disabled for the rest of the run.
            error = true;
            return 0;
        }
    }

    /**
     * Returns the content type of a byte array of image data.
     * <br>If the JAI ImageCodec class is not available, then it
     * returns CONTENT_TYPE_OCTET_STREAM.
     * @return MIME type in the form "image/<codec-name>"
     */
    public String getContentType(byte[] dataSnippet) {
        try {
            if (error) {
                return Recognizer.CONTENT_TYPE_OCTET_STREAM;
            }
            ImageCodec codec = getCodec(dataSnippet);
            return (codec == null) ? Recognizer.CONTENT_TYPE_OCTET_STREAM : "image/" + codec.getFormatName();
        } catch (Error e) {
            error = true;
            return Recognizer.CONTENT_TYPE_OCTET_STREAM;
        }
    }

    public ImageCodec getCodec(byte[] dataSnippet) {
        try {
            if (!error) {
                Enumeration codecs = ImageCodec.getCodecs();
                while (codecs.hasMoreElements()) {
                    ImageCodec codec = (ImageCodec) codecs.nextElement();
                    // The first codec that claims the bytes wins, in the order getCodecs
                    // enumerates them.
                    if (codec.isFormatRecognized(dataSnippet)) {
                        return codec;
                    }
                }
            }
        } catch (Error e) {
            error = true;
        }
        return null;
    }
}
