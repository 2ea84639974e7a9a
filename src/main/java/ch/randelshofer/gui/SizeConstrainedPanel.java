package ch.randelshofer.gui;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A panel whose preferred width, once set, replaces the width its layout asks for.
 */
public class SizeConstrainedPanel extends JPanel {
    private int preferredWidth = -1;

    public void setPreferredWidth(int width) {
        preferredWidth = width;
        // Lays the parent out again so the new width takes effect.
        revalidate();
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // -1 means no width was set. The height always comes from the layout.
        if (preferredWidth != -1) {
            d.width = preferredWidth;
        }
        return d;
    }
}
