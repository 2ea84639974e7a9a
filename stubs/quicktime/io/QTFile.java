// Stand-in for QuickTime for Java (not served by any registry): the file of a movie.
package quicktime.io;

import java.io.File;

/** A file that QuickTime can open. */
public class QTFile extends File {
    public QTFile(String path) {
        super(path);
    }

    public QTFile(File file) {
        super(file.getPath());
    }
}
