package ch.randelshofer.util;

/**
 * Thrown when a visitor or a worker abandons the work that it was given.
 */
public class AbortException extends Exception {

    /**
     * Has no cause; the message alone says why the work stopped.
     */
    public AbortException(String message) {
        super(message);
    }
}
