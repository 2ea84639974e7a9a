/*
 * Recognizes RIFF files: when bytes 0 to 3 read "RIFF" and the ID at bytes 8 to 11 is accepted by
 * RIFFParser.isGroupType, the type is "x-riff/" plus that ID, otherwise octet-stream.
 */
package ch.randelshofer.activation;

import ch.randelshofer.riff.RIFFParser;

/**
 * Recognizes RIFF files.
 *
 */
public class RIFFRecognizer
        implements Recognizer {

    private final static RIFFRecognizer instance = new RIFFRecognizer();

    private RIFFRecognizer() {
    }

    public static RIFFRecognizer getInstance() {
        return instance;
    }

    public int getMinimalDeterminableDataLength() {
        return 12;
    }

    public String getContentType(byte[] dataSnippet) {
        // Packs bytes 0 to 3 big-endian with the lower bytes masked; the snippet needs at least 12
        // bytes.
        int fileID = dataSnippet[0] << 24 | (dataSnippet[1] & 255) << 16 | (dataSnippet[2] & 255) << 8 | (dataSnippet[3] & 255);
        int contentID = dataSnippet[8] << 24 | (dataSnippet[9] & 255) << 16 | (dataSnippet[10] & 255) << 8 | (dataSnippet[11] & 255);

        if (RIFFParser.intToID(fileID).equals("RIFF") &&
                RIFFParser.isGroupType(RIFFParser.intToID(contentID))) {
            // Spaces in the ID become underscores, so the resulting type string contains no
            // spaces.
            return "x-riff/" + RIFFParser.intToID(contentID).replace(' ', '_');
        }
        return Recognizer.CONTENT_TYPE_OCTET_STREAM;
    }
}
