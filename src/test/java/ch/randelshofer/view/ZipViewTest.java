/*
 * Builds a zip holding a PNG inside a folder, an HTML page and a file of unknown type, and opens
 * it in a ZipView, once from a file and once from a URL. It then selects tree nodes one by one and
 * checks which view appears on the right side of the split pane.
 */
package ch.randelshofer.view;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;
import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * A selected entry shows beside the tree in the view of its type.
 */
public class ZipViewTest {

    /**
     * Searches depth-first in component order and returns the first component of the type, or null
     * when there is none.
     */
    private static Component find(Component c, Class type) {
        if (type.isInstance(c)) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Selects the node at the indices; returns what shows beside the tree. */
    private static Component select(ZipView view, int... indices) {
        JTree tree = (JTree) find(view, JTree.class);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (int i : indices) {
            node = (DefaultMutableTreeNode) node.getChildAt(i);
        }
        tree.setSelectionPath(new TreePath(node.getPath()));
        // Reads the right component straight after setting the selection, so the test expects the
        // switch to happen while setSelectionPath runs.
        return ((JSplitPane) find(view, JSplitPane.class)).getRightComponent();
    }

    @Test
    public void showsEachEntryInTheViewOfItsType() throws Exception {
        ViewFrame.installMaps();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        File f = ZipTreeModelTest.writeZip(new String[] {"pics/dot.png", "page.html", "notes.qqq"},
                new byte[][] {png.toByteArray(), "<html><body>Hi</body></html>".getBytes("ASCII"), {1}});
        DataSource[] sources = {new FileDataSource(f), new URLDataSource(f.toURI().toURL())};
        for (DataSource source : sources) {
            ZipView view = new ZipView();
            view.setCommandContext("view", new DataHandler(source));
            // Index 0 is the pics folder and its child 0 is dot.png, whose 3-pixel width the image
            // view reports.
            Component image = select(view, 0, 0);
            assertTrue(image instanceof ImageIOView);
            assertEquals(3, ((ImageIOView) image).imagePanel.getImage().getWidth(null));
            assertTrue(select(view, 1) instanceof HTMLView);
            // An entry of unknown type shows as a label that carries its name.
            assertEquals("notes.qqq", ((JLabel) select(view, 2)).getText());
            // Selecting the folder itself leaves an empty container on the right.
            assertEquals(0, ((Container) select(view, 0)).getComponentCount());
            view.dispose();
        }
    }
}
