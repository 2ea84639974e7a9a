/*
 * Recognizes IFF files from the four-byte ID at offset 0 and the four-byte type ID at offset 8.
 * FORM and LIST yield "x-iff/" plus the type ID, and CAT yields "x-iff/cat"; anything else yields
 * octet-stream.
 */
package ch.randelshofer.activation;

import ch.randelshofer.iff.IFFParser;

/**
 * Recognizes IFF files.
 *
 */
public class IFFRecognizer
        implements Recognizer {

    private final static IFFRecognizer instance = new IFFRecognizer();

    private IFFRecognizer() {
    }

    public static IFFRecognizer getInstance() {
        return instance;
    }

    public int getMinimalDeterminableDataLength() {
        return 12;
    }

    public String getContentType(byte[] dataSnippet) {
        // Builds a big-endian int from bytes 0 to 3; masking the lower three bytes stops sign
        // extension from overwriting higher bits. The snippet needs at least 12 bytes.
        int fileID = dataSnippet[0] << 24 | (dataSnippet[1] & 255) << 16 | (dataSnippet[2] & 255) << 8 | (dataSnippet[3] & 255);
        int contentID = dataSnippet[8] << 24 | (dataSnippet[9] & 255) << 16 | (dataSnippet[10] & 255) << 8 | (dataSnippet[11] & 255);

        // The type ID must pass IFFParser.isFormType before the file ID is checked at all.
        if (IFFParser.isFormType(contentID)) {
            if (fileID == IFFParser.ID_FORM) {
                return "x-iff/" + IFFParser.idToString(contentID);
            } else if (fileID == IFFParser.ID_CAT) {
                return "x-iff/cat";
            } else if (fileID == IFFParser.ID_LIST) {
                return "x-iff/" + IFFParser.idToString(contentID);
            }
        }
        return Recognizer.CONTENT_TYPE_OCTET_STREAM;
    }
}
