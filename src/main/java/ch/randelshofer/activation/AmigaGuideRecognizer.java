/*
 * Recognizes AmigaGuide text by checking whether the first 11 bytes of a snippet are the
 * characters @database followed by a space and a double quote; the class is used through its
 * single shared instance.
 */
package ch.randelshofer.activation;

/**
 * Recognizes AmigaGuide files.
 *
 */
public class AmigaGuideRecognizer
        implements Recognizer {

    private final static AmigaGuideRecognizer instance = new AmigaGuideRecognizer();

    private AmigaGuideRecognizer() {
    }

    public static AmigaGuideRecognizer getInstance() {
        return instance;
    }

    public int getMinimalDeterminableDataLength() {
        return 11;
    }

    public String getContentType(byte[] dataSnippet) {
        // The snippet must hold at least 11 bytes, or the String constructor throws; the bytes are
        // decoded with the platform default charset.
        String magic = new String(dataSnippet, 0, 11);
        return (magic.equals("@database \"")) ? "text/x-amigaguide" : Recognizer.CONTENT_TYPE_OCTET_STREAM;
    }
}
