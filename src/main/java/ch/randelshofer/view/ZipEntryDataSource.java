package ch.randelshofer.view;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.activation.DataSource;
import javax.activation.FileTypeMap;

/**
 * A read-only DataSource over an entry of a ZIP archive: read from the open ZipFile, or from the
 * entry's bytes read before. Its content type is what the default FileTypeMap gives for its name.
 */
public class ZipEntryDataSource implements DataSource {
    private ZipFile zipFile;
    private byte[] data;
    private ZipEntry zipEntry;

    public ZipEntryDataSource(ZipFile zipFile, ZipEntry zipEntry) {
        this.zipFile = zipFile;
        this.zipEntry = zipEntry;
    }

    public ZipEntryDataSource(byte[] data, ZipEntry zipEntry) {
        this.data = data;
        this.zipEntry = zipEntry;
    }

    public InputStream getInputStream() throws IOException {
        // Each call opens a new stream at the entry's start; without a ZipFile the bytes given to
        // the constructor are read.
        return (zipFile != null) ? zipFile.getInputStream(zipEntry) : new ByteArrayInputStream(data);
    }

    public OutputStream getOutputStream() throws IOException {
        throw new IOException("ZIP entries are read only");
    }

    public String getContentType() {
        // The type follows from the entry name alone; the bytes are never examined.
        return FileTypeMap.getDefaultFileTypeMap().getContentType(getName());
    }

    public String getName() {
        return zipEntry.getName();
    }
}
