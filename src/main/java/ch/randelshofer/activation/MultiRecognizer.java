/*
 * Combines Recognizers, trying each in the order added until one returns a type other than
 * content/unknown or octet-stream, and otherwise returning the last answer.
 */
package ch.randelshofer.activation;

import java.util.Enumeration;
import java.util.Vector;

public class MultiRecognizer implements Recognizer {

    private Vector detectors = new Vector();
    /**
     * Largest minimal length of all added recognizers, 0 while none is added, so one snippet of
     * this size serves every recognizer.
     */
    private int minimalLength;

    public void add(Recognizer detector) {
        minimalLength = Math.max(minimalLength, detector.getMinimalDeterminableDataLength());
        detectors.addElement(detector);
    }

    public int getMinimalDeterminableDataLength() {
        return minimalLength;
    }

    public String getContentType(byte[] dataSnippet) {
        String contentType = Recognizer.CONTENT_TYPE_OCTET_STREAM;
        for (Enumeration e = detectors.elements();
                e.hasMoreElements() &&
                (contentType.equals(Recognizer.CONTENT_TYPE_UNKNOWN) || contentType.equals(Recognizer.CONTENT_TYPE_OCTET_STREAM));) {
            Recognizer d = (Recognizer) e.nextElement();
            // Each recognizer receives the same snippet.
            contentType = d.getContentType(dataSnippet);
        }
        return contentType;
    }
}
