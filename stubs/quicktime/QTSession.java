// Stand-in for QuickTime for Java (not served by any registry): the session that must be open around QuickTime calls.
package quicktime;

/**
 * No QuickTime runs here: the session needs no opening or closing, and the versions of QuickTime
 * and of QuickTime for Java read 0.0.
 */
public class QTSession {
    /**
     * Never throws; QuickTime's fails without QuickTime.
     */
    public static void open() throws QTException {
    }

    public static void close() {
    }

    public static int getQTMajorVersion() {
        return 0;
    }

    public static int getQTMinorVersion() {
        return 0;
    }

    /** Returns the major version in the high 16 bits and the minor version in the low 16 bits. */
    public static int getJavaVersion() {
        return 0;
    }
}
