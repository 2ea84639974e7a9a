// Stand-in for QuickTime for Java (not served by any registry): the checked exception of its calls.
package quicktime;

/** A failed QuickTime call. */
public class QTException extends Exception {
    public QTException(String message) {
        super(message);
    }
}
