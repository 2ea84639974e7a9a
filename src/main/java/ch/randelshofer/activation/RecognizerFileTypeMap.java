package ch.randelshofer.activation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.FileTypeMap;

/**
 * This file type map uses a Recognizer to determine the content type of
 * a file.
 *
 * You instantiate RecognizerFileTypeMap with a fully configured Recognizer as follows:
 *
 * <pre>
 * RecognizerFileTypeMap typeMap = new RecognizerFileTypeMap();
 * MultiRecognizer recognizer = new MultiRecognizer();
 * typeMap.setRecognizer(recognizer);
 * recognizer.add(IFFRecognizer.getInstance());
 * recognizer.add(RIFFRecognizer.getInstance());
 * recognizer.add(JAIRecognizer.getInstance());
 * recognizer.add(AmigaGuideRecognizer.getInstance());
 *
 * FileTypeMap.setDefaultFileTypeMap(typeMap);
 * </pre>
 *
 *
 *
 * <hr>
 * <b>Design Patterns</b>
 * <p>
 * <em>Strategy</em><br>
 * RecognizerFileTypeMap uses a Recognizer to recognize the type of a file.
 * </p>
 */
public class RecognizerFileTypeMap extends FileTypeMap {

    private Recognizer detector;

    /**
     * Creates a new instance without a recognizer.
     */
    public RecognizerFileTypeMap() {
    }

    /**
     * Creates a new instance.
     * @param detector If null, CONTENT_TYPE_OCTET_STREAM is always returned.
     */
    public RecognizerFileTypeMap(Recognizer detector) {
        this.detector = detector;
    }

    public void setRecognizer(Recognizer detector) {
        this.detector = detector;
    }
    public Recognizer getRecognizer() {
        return detector;
    }

    /**
     * Determines the content type by reading the start of the file
     * and passing it to the Recognizer.
     */
    public String getContentType(File file) {
        InputStream in = null;
        Recognizer d = getRecognizer();
        String contentType = Recognizer.CONTENT_TYPE_OCTET_STREAM;

        // Without a recognizer, the file is never opened.
        if (d==null) return contentType;

        try {
            byte[] snippet = new byte[d.getMinimalDeterminableDataLength()];
            in = new FileInputStream(file);
            // A single read may return fewer bytes than asked for, and the unread tail stays zero.
            // A short file therefore reaches the recognizer padded with zeros.
            in.read(snippet);
            // A missing or unreadable file leaves the result at octet stream, because the
            // IOException is swallowed below.
            contentType = d.getContentType(snippet);
        } catch (IOException e) {
            // ignore
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) { }
        }

        return contentType;
    }

    public String getContentType(String filename) {
        return getContentType(new File(filename));
    }
}
