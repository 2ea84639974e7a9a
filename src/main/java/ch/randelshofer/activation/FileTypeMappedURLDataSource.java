package ch.randelshofer.activation;

import java.net.URL;

import javax.activation.FileTypeMap;
import javax.activation.URLDataSource;

/**
 * FileTypeMappedURLDataSource.
 */
public class FileTypeMappedURLDataSource extends URLDataSource {

    public FileTypeMappedURLDataSource(URL url) {
        super(url);
    }

    /**
      * Return a MIME Type for this DataSource.
      * Either returns the specified type from the URLConnection
      * or if none can be ascertained requests a FileTypeMap to
      * returns the MIME type.
      * @return	the MIME Type
      */
    public String getContentType() {
        // See if we can get the content type from the URLConnection
        String type = super.getContentType();
        // Both "content/unknown" and octet stream count as no answer. The URL's file part,
        // including any query, then goes to the default FileTypeMap.
        if (type.equals("content/unknown") || type.equals(Recognizer.CONTENT_TYPE_OCTET_STREAM)) {
            // It wasn't so try and map it from the file name
            type = FileTypeMap.getDefaultFileTypeMap().getContentType(getURL().getFile());
        }
        return type;
    }
}
