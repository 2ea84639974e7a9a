// Stand-in for QuickTime for Java (not served by any registry): the exception of its file calls.
package quicktime.io;

import quicktime.QTException;

/** A failed file call. */
public class QTIOException extends QTException {
    public QTIOException(String message) {
        super(message);
    }
}
