package ch.randelshofer.riff;

/**
 * Helpers for the IDs of RIFF files.
 */
public class RIFFParser {

    /** Returns the four characters of the ID, trailing blanks included. */
    public static String intToID(int id) {
        char[] c = new char[4];
        for (int i = 0; i < 4; i++) {
            // The first character comes from the top byte, so 0x41564920 gives "AVI ".
            c[i] = (char) ((id >>> (24 - i * 8)) & 0xff);
        }
        return new String(c);
    }

    /**
     * A group type, such as "AVI " or "WAVE", is four printable characters that do not start
     * with a blank, and is neither RIFF nor LIST.
     */
    public static boolean isGroupType(String type) {
        // The length is checked first, so charAt is never called on a shorter string.
        if (type.length() != 4 || type.charAt(0) == ' ' || type.equals("RIFF") || type.equals("LIST")) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (type.charAt(i) < 0x20 || type.charAt(i) > 0x7e) {
                return false;
            }
        }
        return true;
    }
}
