package ch.randelshofer.util;

/**
 * Thrown when data does not follow the format that a parser expects.
 */
public class ParseException extends Exception {

    /**
     * Has no cause; the message alone says what did not fit the format.
     */
    public ParseException(String message) {
        super(message);
    }
}
