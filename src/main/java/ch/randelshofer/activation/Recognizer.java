package ch.randelshofer.activation;

/**
 * A recognizer determines the content type from a prefix of a data stream.
 */
public interface Recognizer {

    /**
     * "content/unknown" is the content type which is returned by Java Activation Framework's
     * MimetypesFileTypeMap and by java.net.URLConnection.guessContentTypeFromStream if the
     * content type could not be determined.
     */
    public final static String CONTENT_TYPE_UNKNOWN = "content/unknown";
    /**
     * "application/octet-stream" is the content type which is returned by
     * the Java Activation Framework's MimetypesFileTypeMap and by the
     * java.net.URLConnection.guessContentTypeFromStream if the
     * content type could not be determined.
     */
    public final static String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";

    /**
     * Returns the minimal length of the data snippet that is required for
     * determining the content type.
     */
    public int getMinimalDeterminableDataLength();

    /**
     * Returns the content type of the data in the provided buffer.
     * @return The content type of the data. If it cannot be determined,
     * the value CONTENT_TYPE_OCTET_STREAM is returned.
     */
    public String getContentType(byte[] dataSnippet);
}
