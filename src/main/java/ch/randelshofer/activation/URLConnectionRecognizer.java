package ch.randelshofer.activation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * URLConnectionRecognizer uses the method
 * java.net.URLConnection.guessContentTypeFromStream
 * for implementing a Recognizer.
 */
public class URLConnectionRecognizer implements Recognizer {

    /** Creates a new instance of URLConnectionRecognizer */
    public URLConnectionRecognizer() {
    }

    public int getMinimalDeterminableDataLength() {
        return 10;
    }

    public String getContentType(byte[] dataSnippet) {
        String contentType = null;
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(dataSnippet);
            // The stream supports mark, which guessContentTypeFromStream needs. A null result,
            // meaning no match, becomes octet stream in the finally block.
            contentType = URLConnection.guessContentTypeFromStream(in);
        } catch (IOException e) {
            // should never happen
        } finally {
            if (contentType==null) contentType = Recognizer.CONTENT_TYPE_OCTET_STREAM;
        }
        return contentType;
    }
}
