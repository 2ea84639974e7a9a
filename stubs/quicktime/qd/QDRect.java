// Stand-in for QuickTime for Java (not served by any registry): a rectangle.
package quicktime.qd;

/** A rectangle at the origin; only its size is kept. */
public class QDRect {
    private int width, height;

    public QDRect(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
