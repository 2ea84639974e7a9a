/*
 * Builds nested IFF data in memory and checks the tree that IFFStructView.IFFModel reads from it:
 * group nodes with descriptive names, data chunks with their offsets, sizes and field tables, and
 * the errors raised on truncated or malformed input. The test file is a CAT that holds a LIST,
 * whose PROP gives a CMAP to its FORM ILBM, followed by a FORM PBM. The last test checks which
 * four-character form types IFFRecognizer accepts.
 */
package ch.randelshofer.view;

import ch.randelshofer.activation.IFFRecognizer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;
import static ch.randelshofer.media.ilbm.ILBMDecoderTest.chunk;
import static org.junit.Assert.*;

public class IFFStructViewTest {

    /**
     * Takes ints so that values above 127 need no casts; each one is cut to its low byte.
     */
    static byte[] bytes(int... b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = (byte) b[i];
        }
        return r;
    }

    static byte[] file() throws IOException {
        // Width 1 * 256 + 64 = 320, height 200, 5 planes and compression 1, over all 20 bytes of a
        // bitmap header.
        byte[] bmhd = bytes(1, 64, 0, 200, 0, 0, 0, 0, 5, 0, 1, 0, 0, 0, 10, 11, 1, 64, 0, 200);
        // Offsets follow from this layout: each group header takes 12 bytes and each chunk header
        // 8, so the CAT, LIST and PROP headers, the CMAP header and its 6 colour bytes bring the
        // FORM ILBM to 50 and NAME's data to 62 + 8 = 70.
        return chunk("CAT ", "    ".getBytes(),
                chunk("LIST", "ILBM".getBytes(),
                        chunk("PROP", "ILBM".getBytes(), chunk("CMAP", bytes(0, 0, 0, 255, 255, 255))),
                        chunk("FORM", "ILBM".getBytes(), chunk("NAME", "abc".getBytes()), chunk("BMHD", bmhd))),
                chunk("FORM", "PBM ".getBytes(), chunk("BMHD", bytes(0, 16, 0, 8))));
    }

    /**
     * Follows child indices down from the given node and returns the chunk node stored as the user
     * object of the node it reaches.
     */
    static IFFStructView.IFFChunkNode node(DefaultMutableTreeNode root, int... path) {
        DefaultMutableTreeNode n = root;
        for (int i = 0; i < path.length; i++) {
            n = (DefaultMutableTreeNode) n.getChildAt(path[i]);
        }
        return (IFFStructView.IFFChunkNode) n.getUserObject();
    }

    @Test
    public void testModelOfNestedGroups() throws IOException {
        IFFStructView.IFFModel model = new IFFStructView.IFFModel(new ByteArrayInputStream(file()));
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        DefaultMutableTreeNode cat = (DefaultMutableTreeNode) root.getChildAt(0);
        // The root holds only the CAT, and the CAT holds the LIST and the FORM PBM.
        assertEquals(1, root.getChildCount());
        assertEquals(2, cat.getChildCount());
        assertEquals("Concatenation", node(root, 0).getName());
        assertEquals("List", node(root, 0, 0).getName());
        assertEquals("Properties", node(root, 0, 0, 0).getName());

        IFFStructView.IFFChunkNode name = node(root, 0, 0, 1, 0);
        IFFStructView.IFFChunkNode bmhd = node(root, 0, 0, 1, 1);
        assertEquals("NAME", name.getID());
        assertEquals(70, name.getOffset());
        assertEquals(3, name.getSize());
        // The pad byte after NAME's odd size moves BMHD to 74; its data starts 8 bytes later.
        assertEquals("BMHD", bmhd.getID());
        assertEquals(82, bmhd.getOffset());
        assertEquals(1, bmhd.getIndexInParent());
        assertEquals("Bitmap Header", bmhd.getName());
        TableModel t = bmhd.getStructTableModel();
        assertEquals("width", t.getValueAt(0, 0));
        assertEquals(320, t.getValueAt(0, 1));
        assertEquals(5, t.getValueAt(4, 1));
        // One row for each bitmap header field, from width to page height.
        assertEquals(13, t.getRowCount());

        TableModel cmap = node(root, 0, 0, 0, 0).getStructTableModel();
        // The 6-byte CMAP gives two colour rows of three bytes each.
        assertEquals(2, cmap.getRowCount());
        assertEquals("red=255, green=255, blue=255", cmap.getValueAt(1, 1));

        // PBM shares ????BMHD; its data ends after the height.
        IFFStructView.IFFChunkNode pbm = node(root, 0, 1, 0);
        assertEquals("PBM", pbm.getType());
        // The FORM PBM begins at 102, where the LIST ends, so its BMHD data starts at 102 + 12 + 8
        // = 122.
        assertEquals(122, pbm.getOffset());
        assertEquals("Bitmap Header", pbm.getName());
        // Only 4 data bytes, so only the width and height rows.
        assertEquals(2, pbm.getStructTableModel().getRowCount());
        // A group node has no field table.
        assertNull(node(root, 0, 1).getStructTableModel());
    }

    /**
     * Returns the message of the IOException the model throws, or null when the data parses.
     */
    private static String error(byte[] data) {
        try {
            new IFFStructView.IFFModel(new ByteArrayInputStream(data));
            return null;
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    @Test
    public void testMalformedFiles() throws IOException {
        byte[] f = file();
        // A cut at 90 falls 8 bytes into BMHD's data, which starts at 82, so the message names
        // both the offset and the chunk.
        assertTrue(error(Arrays.copyOf(f, 90)), error(Arrays.copyOf(f, 90)).startsWith("Unexpected end of file at offset 90 in chunk BMHD"));
        // Six bytes end inside the CAT's own header.
        assertTrue(error(Arrays.copyOf(f, 6)).startsWith("Unexpected end of file"));
        // A RIFF header is not taken as IFF.
        assertTrue(error("RIFF0000WAVE".getBytes()).startsWith("Not an IFF file"));
        // A chunk size beyond its group fails at once, without reading or allocating it.
        byte[] big = chunk("FORM", "ILBM".getBytes(), chunk("BODY", bytes(1, 2)));
        // Byte 16 is the high byte of BODY's size field (the 12-byte FORM header plus the 4-byte
        // ID), so the size becomes 0x7f000002, far beyond the FORM.
        big[16] = (byte) 0x7f;
        assertTrue(error(big).contains("larger"));
        // PROP belongs only into a LIST; a LIST holds no data chunks.
        assertTrue(error(chunk("FORM", "ILBM".getBytes(), chunk("PROP", "ILBM".getBytes()))).contains("not allowed in FORM"));
        assertTrue(error(chunk("LIST", "ILBM".getBytes(), chunk("BODY", bytes(1, 2)))).contains("not allowed in LIST"));
    }

    @Test
    public void testFormTypes() {
        IFFRecognizer r = IFFRecognizer.getInstance();
        // Three letters and a trailing space make a valid form type.
        assertEquals("x-iff/PBM", r.getContentType("FORM0000PBM ".getBytes()));
        // A leading space makes the type invalid.
        assertEquals("application/octet-stream", r.getContentType("FORM0000 ILB".getBytes()));
        // A group ID such as FORM is not accepted as the contents type of a CAT.
        assertEquals("application/octet-stream", r.getContentType("CAT 0000FORM".getBytes()));
        // A control character such as a tab makes the type invalid.
        assertEquals("application/octet-stream", r.getContentType("FORM0000IL\tM".getBytes()));
    }
}
