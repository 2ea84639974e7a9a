/*
 * Sizes and paints a hex dump of the bytes in a BinaryModel, and acts as a Scrollable client of a
 * scroll pane. The preferred size comes from the font's digit width and line height times the
 * number of lines. Painting fills the clip with the background and then draws each line it touches
 * as one char array. Scrolling moves one text line per unit or one visible extent per block.
 */
package ch.randelshofer.media.binary;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Shows the bytes of a BinaryModel as a hex dump: on each line the offset, 16 bytes in hex and
 * the same bytes as characters. Only the lines in the clip are painted.
 */
public class BinaryPanel extends JComponent implements Scrollable {
    private final static int BYTES_PER_LINE = 16;
    /** Characters per line: offset, 2 blanks, 16 bytes of "xx ", 1 blank, 16 characters. */
    private final static int CHARS_PER_LINE = 8 + 2 + BYTES_PER_LINE * 3 + 1 + BYTES_PER_LINE;
    private final static int INSET = 4;
    private final static char[] HEX = "0123456789abcdef".toCharArray();
    /**
     * Starts with an empty model so sizing and painting work before setModel is called.
     */
    private BinaryModel model = new BinaryModel(new byte[0]);

    public BinaryPanel() {
        setFont(new Font("Monospaced", Font.PLAIN, 12));
        setBackground(Color.white);
        setForeground(Color.black);
        setOpaque(true);
    }

    public void setModel(BinaryModel model) {
        this.model = model;
        revalidate();
        repaint();
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        // Rounds up to whole lines, so 33 bytes give 3 lines.
        int lines = (model.getLength() + BYTES_PER_LINE - 1) / BYTES_PER_LINE;
        return new Dimension(fm.charWidth('0') * CHARS_PER_LINE + 2 * INSET, fm.getHeight() * lines + 2 * INSET);
    }

    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        g.setColor(getForeground());
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getHeight();
        int length = model.getLength();
        int first = Math.max(0, (clip.y - INSET) / lineHeight);
        // Stops at the last line that holds data, even when the clip reaches further down.
        int last = Math.min((length - 1) / BYTES_PER_LINE, (clip.y + clip.height - INSET) / lineHeight);
        char[] line = new char[CHARS_PER_LINE];
        for (int i = first; i <= last; i++) {
            Arrays.fill(line, ' ');
            int offset = i * BYTES_PER_LINE;
            for (int j = 0; j < 8; j++) {
                // Writes the offset as 8 hex digits, highest nibble first, so offset 0x1a0 shows
                // as 000001a0.
                line[j] = HEX[(offset >>> (28 - j * 4)) & 15];
            }
            for (int j = 0; j < BYTES_PER_LINE && offset + j < length; j++) {
                int b = model.getByte(offset + j);
                // Hex columns start after the 8-digit offset and two blanks, with 3 characters per
                // byte.
                line[10 + j * 3] = HEX[b >>> 4];
                line[11 + j * 3] = HEX[b & 15];
                // The character column starts at 10 + 48 + 1 = 59; bytes outside printable ASCII
                // show as a dot.
                line[10 + BYTES_PER_LINE * 3 + 1 + j] = (b >= 0x20 && b < 0x7f) ? (char) b : '.';
            }
            // Uses the same INSET and lineHeight as the line range above, so each line is drawn at
            // the place its index was computed from.
            g.drawChars(line, 0, line.length, INSET, INSET + i * lineHeight + fm.getAscent());
        }
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return getFontMetrics(getFont()).getHeight();
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
    }

    /** Fills the viewport when the dump is narrower than it. */
    public boolean getScrollableTracksViewportWidth() {
        return getParent() instanceof JViewport && getParent().getWidth() > getPreferredSize().width;
    }

    public boolean getScrollableTracksViewportHeight() {
        return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
    }
}
