/*
 * Builds QuickTime atoms byte by byte, parses them with QuickTimeStructView.QTModel and checks the
 * resulting tree of QTAtom nodes: names, offsets and the rows of each atom's struct table. A movie
 * atom is read plain, then cut short, then zlib-compressed inside cmov, where the decompressed
 * movie appears as children of cmvd.
 */
package ch.randelshofer.view;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;
import static org.junit.Assert.*;

public class QuickTimeStructViewTest {

    /** A QuickTime atom: size (header included), type and data. */
    static byte[] atom(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            data.write(p);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // The size counts the data plus the 8 header bytes; writeBytes keeps only the low byte of
        // each char, so the type must be four ASCII characters.
        out.writeInt(data.size() + 8);
        out.writeBytes(type);
        data.writeTo(out);
        return buf.toByteArray();
    }

    static byte[] ints(int... v) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        for (int i = 0; i < v.length; i++) {
            out.writeInt(v[i]);
        }
        return buf.toByteArray();
    }

    static final byte[] FTYP;
    static final byte[] MOOV;
    static {
        try {
            // 8 header bytes, a brand and a minor version make 16 bytes, so the moov atom that
            // follows starts at offset 16.
            FTYP = atom("ftyp", "qt  ".getBytes(), ints(0x200));
            // mvhd up to its duration; elst with one entry.
            MOOV = atom("moov", atom("mvhd", ints(0, 0, 0, 600, 1200)),
                    atom("trak", atom("edts", atom("elst", ints(0, 1, 1200, 0, 0x10000)))));
        } catch (IOException e) {
            throw new Error(e);
        }
    }

    /**
     * Follows child indices from the root, so the path 1, 1, 0, 0 walks moov, trak, edts and elst.
     */
    static QuickTimeStructView.QTAtom atom(DefaultMutableTreeNode root, int... path) {
        DefaultMutableTreeNode n = root;
        for (int i = 0; i < path.length; i++) {
            n = (DefaultMutableTreeNode) n.getChildAt(path[i]);
        }
        return (QuickTimeStructView.QTAtom) n.getUserObject();
    }

    static DefaultMutableTreeNode model(byte[]... parts) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            buf.write(p);
        }
        return (DefaultMutableTreeNode) new QuickTimeStructView.QTModel(new ByteArrayInputStream(buf.toByteArray())).getRoot();
    }

    @Test
    public void testMovie() throws IOException {
        DefaultMutableTreeNode root = model(FTYP, MOOV);
        assertEquals(2, root.getChildCount());
        assertEquals("File Type", atom(root, 0).getName());
        assertEquals("qt  ", atom(root, 0).getStructTableModel().getValueAt(0, 1));
        QuickTimeStructView.QTAtom mvhd = atom(root, 1, 0);
        assertEquals("Movie Header", mvhd.getName());
        // 16 bytes of ftyp, 8 of the moov header and 8 of the mvhd header: 32 is where mvhd's data
        // begins.
        assertEquals(32, mvhd.getOffset());
        TableModel t = mvhd.getStructTableModel();
        // Row 4 is the fifth int of mvhd's data: the 600 written after the version and flags and
        // the two time stamps.
        assertEquals("timeScale", t.getValueAt(4, 0));
        assertEquals(600L, t.getValueAt(4, 1));
        TableModel elst = atom(root, 1, 1, 0, 0).getStructTableModel();
        assertEquals("entry[0]", elst.getValueAt(3, 0));
        // The last int, 0x10000, is 1.0 in 16.16 fixed point, so it is shown as mediaRate=1.0.
        assertEquals("trackDuration=1200, mediaTime=0, mediaRate=1.0", elst.getValueAt(3, 1));

        // A cut file shows the atoms read up to the cut.
        root = model(FTYP, Arrays.copyOf(MOOV, 40));
        // The moov header and the 28-byte mvhd take 36 bytes, so cutting at 40 keeps mvhd whole
        // and keeps only 4 bytes of trak.
        assertEquals("mvhd", atom(root, 1, 0).getID());
    }

    @Test
    public void testCompressedMovie() throws IOException {
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format that the dcom atom names.
        DeflaterOutputStream out = new DeflaterOutputStream(z);
        out.write(MOOV);
        out.close();
        DefaultMutableTreeNode root = model(FTYP, atom("moov", atom("cmov",
                atom("dcom", "zlib".getBytes()), atom("cmvd", ints(MOOV.length), z.toByteArray()))));
        assertEquals("zlib", atom(root, 1, 0, 0).getStructTableModel().getValueAt(0, 1));
        QuickTimeStructView.QTAtom cmvd = atom(root, 1, 0, 1);
        assertEquals("Compressed Movie Data", cmvd.getName());
        assertEquals((long) MOOV.length, cmvd.getStructTableModel().getValueAt(0, 1));
        // The path 1, 0, 1, 0, 0 walks moov, cmov, cmvd, then the decompressed moov and its mvhd,
        // whose time scale reads the same as in the plain movie.
        assertEquals(600L, atom(root, 1, 0, 1, 0, 0).getStructTableModel().getValueAt(4, 1));
    }
}
