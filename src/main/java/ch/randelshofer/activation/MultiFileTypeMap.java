/*
 * Chains FileTypeMaps in the order they were added, asking each in turn until one returns a type
 * other than content/unknown or octet-stream. If none does, the last map's answer is returned, or
 * octet-stream when no map was added.
 */
package ch.randelshofer.activation;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.activation.FileTypeMap;

public class MultiFileTypeMap extends FileTypeMap {

    private Vector fileTypeMaps = new Vector();

    public void add(FileTypeMap fileTypeMap) {
        fileTypeMaps.addElement(fileTypeMap);
    }

    public String getContentType(File file) {
        String contentType = Recognizer.CONTENT_TYPE_OCTET_STREAM;
        // The loop condition stops at the first definite answer, so later maps are not consulted.
        for (Enumeration e = fileTypeMaps.elements();
                e.hasMoreElements() &&
                (contentType.equals(Recognizer.CONTENT_TYPE_UNKNOWN) || contentType.equals(Recognizer.CONTENT_TYPE_OCTET_STREAM));) {
            FileTypeMap d = (FileTypeMap) e.nextElement();
            contentType = d.getContentType(file);
        }
        return contentType;
    }

    /**
     * Works like the File variant, passing the name to each map.
     */
    public String getContentType(String filename) {
        String contentType = Recognizer.CONTENT_TYPE_OCTET_STREAM;
        for (Enumeration e = fileTypeMaps.elements();
                e.hasMoreElements() &&
                (contentType.equals(Recognizer.CONTENT_TYPE_UNKNOWN) || contentType.equals(Recognizer.CONTENT_TYPE_OCTET_STREAM));) {
            FileTypeMap d = (FileTypeMap) e.nextElement();
            contentType = d.getContentType(filename);
        }
        return contentType;
    }
}
