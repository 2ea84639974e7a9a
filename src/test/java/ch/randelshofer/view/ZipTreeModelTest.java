/*
 * Writes zip files from given entries and checks a ZipTreeModel built from a File against one
 * built from an InputStream. Both must give the same folder tree and the same bytes for an entry
 * read through createDataSource. dump turns a tree into text, so a single string compares the
 * whole structure.
 */
package ch.randelshofer.view;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * Directories come from the entries' paths; an empty directory is still a folder.
 */
public class ZipTreeModelTest {

    /**
     * Entries go in the order given; a name ending in a slash, such as "a/d/", is written as a
     * directory entry with no data.
     */
    static File writeZip(String[] names, byte[][] data) throws Exception {
        File f = File.createTempFile("test", ".zip");
        f.deleteOnExit();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        for (int i = 0; i < names.length; i++) {
            out.putNextEntry(new ZipEntry(names[i]));
            out.write(data[i]);
            out.closeEntry();
        }
        out.close();
        return f;
    }

    /** Writes the tree as name(children) for folders and name for leaves, as the model sees them. */
    private static String dump(ZipTreeModel model, Object node) {
        StringBuilder buf = new StringBuilder(node.toString());
        // Folders are told apart by isLeaf, not by child count, so an empty folder still prints as
        // d().
        if (!model.isLeaf(node)) {
            buf.append('(');
            for (int i = 0; i < model.getChildCount(node); i++) {
                buf.append(i == 0 ? "" : " ").append(dump(model, model.getChild(node, i)));
            }
            buf.append(')');
        }
        return buf.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            buf.write(b);
        }
        in.close();
        return buf.toString("ASCII");
    }

    @Test
    public void fileModeAndStreamModeGiveTheSameTreeAndData() throws Exception {
        // a/b/e.txt comes after a/d/ in the file, yet it lands under b beside c.txt, so the tree
        // groups entries by path rather than by file order.
        File f = writeZip(new String[] {"a/b/c.txt", "a/d/", "a/b/e.txt", "top.html"},
                new byte[][] {"hello".getBytes("ASCII"), {}, {}, {}});
        ZipTreeModel fileModel = new ZipTreeModel();
        fileModel.setModel(f);
        ZipTreeModel streamModel = new ZipTreeModel();
        streamModel.setModel(new FileInputStream(f));
        for (ZipTreeModel model : new ZipTreeModel[] {fileModel, streamModel}) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
            assertEquals("(a(b(c.txt e.txt) d()) top.html)", dump(model, root));
            // The first leaf, reached by following the first children a and b, is c.txt, the only
            // entry that holds data.
            DefaultMutableTreeNode c = (DefaultMutableTreeNode) root.getFirstLeaf();
            assertEquals("hello", read(model.createDataSource((ZipTreeModel.ZipNode) c.getUserObject())
                    .getInputStream()));
            model.dispose();
        }
    }
}
