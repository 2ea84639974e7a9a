// Stand-in for QuickTime for Java (not served by any registry): a width and a height.
package quicktime.qd;

/** A size in pixels. */
public class QDDimension {
    private int width, height;

    public QDDimension(int width, int height) {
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
