package ch.randelshofer.util;

/**
 * String utilities.
 */
public class Strings {

    /**
     * There are no instances; the class only holds static methods.
     */
    private Strings() {
    }

    /**
     * Returns the string with every occurrence of character from replaced by character to.
     */
    public static String translate(String s, char from, char to) {
        return s.replace(from, to);
    }
}
