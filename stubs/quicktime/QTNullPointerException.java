// Stand-in for QuickTime for Java (not served by any registry): the unchecked exception for a missing object.
package quicktime;

/** A QuickTime call on a missing object. */
public class QTNullPointerException extends RuntimeException {
}
