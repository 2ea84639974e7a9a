// Stand-in for QuickTime for Java (not served by any registry): the exception of the std toolbox calls.
package quicktime.std;

import quicktime.QTException;

/** A failed toolbox call. */
public class StdQTException extends QTException {
    public StdQTException(String message) {
        super(message);
    }
}
