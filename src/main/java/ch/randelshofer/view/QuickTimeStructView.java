/*
 * Parses the atom hierarchy of a QuickTime movie into a Swing tree model and shows it in the
 * inherited tree and split pane. setCommandContext gives the data stream to a worker: its
 * construct step builds a QTModel, and its finished step installs that model or shows the error
 * text in a label. QTModel.decode walks the atoms recursively. Atoms listed in compositeAtoms are
 * descended into straight from the stream, other atoms are read into byte arrays, and a
 * compressed-movie atom is inflated and decoded as children. Each QTAtom keeps a reference to its
 * model, so its name, description and struct table come from the shared, lazily loaded
 * StructParser.
 */
package ch.randelshofer.view;

import ch.randelshofer.gui.SwingWorker;
import ch.randelshofer.media.binary.StructParser;
import ch.randelshofer.media.binary.StructTableModel;
import ch.randelshofer.util.ParseException;

import java.awt.Cursor;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.zip.InflaterInputStream;

import javax.activation.DataHandler;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Displays the struct of a QuickTime movie.
 */
public class QuickTimeStructView extends AbstractStructView {
    /** The input stream. */
    InputStream inputStream;

    public void setCommandContext(String verb, final DataHandler dh)
    throws IOException {
        // Each worker reads its own stream, so that a second file does not share the first's.
        final InputStream in = inputStream = new BufferedInputStream(dh.getInputStream());
        // The wait cursor stays until finished restores the default cursor, whether parsing
        // succeeded or failed.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                Object retValue;
                try {
                    // Any exception becomes the return value, so finished can tell success from
                    // failure by the value's type alone.
                    retValue = new QTModel(in);
                } catch (Exception e) {
                    retValue = e;
                }
                try {
                    in.close();
                } catch (IOException e) {}
                return retValue;
            }

            public void finished() {
                Object retValue = get();
                if (retValue instanceof QTModel) {
                    getTree().setModel((QTModel) retValue);
                } else {
                    // On failure the view's contents are replaced by a label holding the exception
                    // text, and the tree calls below still run afterwards.
                    removeAll();
                    add(new JLabel(retValue.toString()));
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                getTree().expandRow(0);
                getTree().setSelectionRow(0);
                // The divider is set 20 pixels past the tree's preferred width, so the whole tree
                // fits left of it.
                getSplitPane().setDividerLocation(getTree().getPreferredSize().width + 20);
            }
        };
        worker.start();
    }
    
    public void dispose() {
        // Closes only the stream from the latest setCommandContext call, and nulling the field
        // makes repeated calls do nothing.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {}
            inputStream = null;
        }
    }
    
    public String toString() {
        return "QuickTime Struct View";
    }
    
    /** Initializes the layout of the view. */
    private void initComponents() {
        setLayout(new java.awt.BorderLayout());

    }
    
    /**
     * A tree model that holds the atoms of a
     * QuickTime movie.
     */
    protected static class QTModel extends DefaultTreeModel {
/**
 * Shared by all models and loaded on first construction from the QuickTimeAtoms.txt resource next
 * to this class.
 */
private static StructParser structParser;
/**
 * Atom IDs whose bodies are sequences of child atoms. Only the keys are used, and the empty values
 * carry no meaning.
 */
final static Hashtable compositeAtoms = new Hashtable();
static {
    compositeAtoms.put("moov","");
    compositeAtoms.put("cmov","");
    compositeAtoms.put("trak","");
    compositeAtoms.put("mdia","");
    compositeAtoms.put("minf","");
    compositeAtoms.put("udta","");
    compositeAtoms.put("stbl","");
    compositeAtoms.put("dinf","");
    compositeAtoms.put("edts","");
    compositeAtoms.put("clip","");
    compositeAtoms.put("matt","");
    compositeAtoms.put("rmra","");
    compositeAtoms.put("rmda","");
}

        /**
         * Creates a new instance of the tree model using the specified
         * input stream.
         */
        public QTModel(InputStream in) throws IOException {
            super(new DefaultMutableTreeNode());
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();

            // Get the structure parser for QuickTime atoms
            if (structParser == null) {
                BufferedReader parserStream = null;
                try {
                    parserStream = new BufferedReader(new InputStreamReader(
                            QuickTimeStructView.class.
                            getResourceAsStream("QuickTimeAtoms.txt")));
                    structParser = (parserStream == null) ? new StructParser()
                            : new StructParser(parserStream);
                } catch (ParseException e) {
                    // A parse error in the resource becomes an InternalError, which is an Error,
                    // so the worker's catch of Exception does not catch it.
                    throw new InternalError(e.toString());
                } finally {
                    if (parserStream != null) {
                        parserStream.close();
                    }
                }
            }

                    try {
                        // Integer.MAX_VALUE as the size keeps the top-level loop running until the
                        // stream ends, which arrives here as an EOFException and keeps the atoms
                        // read so far.
                        decode(new DataInputStream(in), root, Integer.MAX_VALUE, 0);
                    } catch (EOFException e) {
                        // caught so that the stream is closed in
                        // the finally block.
                    } catch (ParseException e) {
                        // A parse error adds one node whose ID is the error text, and its size of
                        // 8 makes it report a body size of 0.
                        root.add(new DefaultMutableTreeNode(new QTAtom(this, e.toString(), 8, null, 0)));
                    } finally {
                        try{in.close(); }catch (IOException e) {}
                    }
        }

        public String getName(QTAtom atom) {
            String id = atom.getID();
            String name = structParser.getName(id);
            // Falls back to the raw four-character ID when the parser has no name for it.
            return (name == null) ? id : name;
        }
        public String getDescription(QTAtom atom) {
            String id = atom.getID();
            return structParser.getDescription(id);
        }
        public StructTableModel getStructTableModel(QTAtom atom) {
            try {
            byte[] data = atom.getRawData();
                // Composite atoms hold no data, so they get no struct table, and read errors also
                // yield null.
                return (data == null) ? null : 
                    structParser.readStruct(atom.getID(), atom.getRawData());
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * Reads sibling atoms until size bytes of the parent's body are used up. offset tracks the
         * file position of the next atom header, and each QTAtom is given offset + 8 as its data
         * offset. Each header is a 4-byte size that counts the header itself, followed by a 4-byte
         * type.
         */
        private void decode(DataInputStream in, DefaultMutableTreeNode parent,
        int size, long offset) throws IOException, ParseException
        {


            while (size > 0) {
                int atomSize = in.readInt();
                // A size of 0 means the atom runs to the end of the enclosing body. With 100 bytes
                // left, 4 have already been read, so 96 are skipped and the loop ends.
                if (atomSize == 0) { // atom_size == 0
                    if (size > 4)
                        in.skip(size - 4);
                    offset += size;
                    size = 0;
                    continue;
                }

                String atomID = typeToString(in.readInt());
                if (atomSize == 1) {
                    // The size is the 64-bit value after the type. Its 8 bytes are counted here,
                    // so the atom reads on as one with an 8-byte header.
                    long extendedSize = in.readLong() - 8;
                    // Sizes beyond Integer.MAX_VALUE become -1 and are rejected below. Example: a
                    // 64-bit size of 24 gives 16 here. size drops by 8 here and by 16 below, 24 in
                    // all, and the body read is 16 - 8 = 8 bytes.
                    atomSize = (extendedSize <= Integer.MAX_VALUE) ? (int) extendedSize : -1;
                    size -= 8;
                    offset += 8;
                }

                // Sizes below 8, including negative sizes and the -1 set above, cannot even hold
                // the header, so decoding stops with an IOException.
                if (atomSize < 8) {
                    throw new IOException("Illegal atom size: " + atomSize);
                }

                // Subtracted before descending, because the child call consumes exactly atomSize -
                // 8 body bytes from the same stream.
                size -= atomSize;

                if (compositeAtoms.containsKey(atomID)) {
                    QTAtom atom = new QTAtom(this, atomID, atomSize, null, offset + 8);
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(atom);
                    // The child count before add equals the new node's index in its parent.
                    atom.setIndexInParent(parent.getChildCount());
                    parent.add(node);
                    decode(in, node, atomSize - 8, offset + 8);
                } else {
                    // Read data into a byte buffer, so that we can construct
                    // the atom's descendants from the byte buffer.
                    byte[] data = readData(in, atomSize - 8);
                    QTAtom atom = new QTAtom(this, atomID, atomSize, data, offset + 8);

                    atom.setIndexInParent(parent.getChildCount());
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(atom);
                    parent.add(node);

                    // Create descendant atoms from the compressed movie data
                    if ("cmvd".equals(atomID)) {
                        // The cmvd body is a 4-byte big-endian inflated length followed by zlib
                        // data. Inflation stops at that length or at the end of the data,
                        // whichever comes first. The children's offsets are this atom's data
                        // offset plus their positions in the inflated bytes.
                        int expandedSize = new DataInputStream(
                                new ByteArrayInputStream(data)).readInt();
                        InputStream cin = new InflaterInputStream(
                                new ByteArrayInputStream(data, 4, data.length - 4));
                        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
                        int c;
                        while (tmp.size() < expandedSize && (c = cin.read()) != -1) {
                            tmp.write(c);
                        }
                        cin.close();
                        tmp.close();
                        byte[] cdata = tmp.toByteArray();
                        decode(new DataInputStream(new ByteArrayInputStream(cdata)), node,
                        cdata.length, offset + 8);
                    }
                }

                // Moves past the whole atom including its header; for an extended atom, the extra
                // 8 header bytes were added above.
                offset += atomSize;
            }

        }
    
    /**
     * Reads exactly length bytes in chunks of at most 8192, looping because read may return fewer
     * bytes. Reaching the end of the stream first throws an EOFException. A length of 0 yields an
     * empty, non-null array.
     */
    private static byte[] readData(DataInputStream in, int length) throws IOException {
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n == -1) {
                throw new EOFException();
            }
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    /**
     * The high byte comes first, so the first byte read from the file becomes the first character.
     * The string is decoded with the platform default charset.
     */
    private String typeToString(int type) {
        byte[] b = new byte[4];
        b[0] = (byte) (type >>> 24);
        b[1] = (byte) (type >>> 16);
        b[2] = (byte) (type >>> 8);
        b[3] = (byte) (type >>> 0);
        return new String(b);
    }
    }
    
    /**
     * An atom of a QuickTime movie.
     */
    protected static class QTAtom implements AbstractStructView.StructNode {
        /**
         * A default-locale number format shared by all atoms, used by toString for the body size.
         */
        private static NumberFormat numFormat = NumberFormat.getInstance();
        private QTModel model;
        private String id;
        private int size;
        private int offset;
        private byte[] data;
        private int indexInParent;
        
        public QTAtom(QTModel model, String id, int size,
        byte[] data, long offset) {
            this.model = model;
            this.id = id;
            this.size = size;
            this.data = data;
            this.offset = (int) offset;
        }
        /**
         * Atom specific data.
         * @return Returns a byte array with the atom specific data or null.
         */
        public byte[] getData() {
            return data;
        }
        /**
         * Atom size, without atom header.
         */
        public int getSize() {
            // The stored size includes the 8-byte header, so a 1040-byte atom reports 1032.
            return size - 8;
        }
        /**
         * Offset of the atom data in the QuickTime file.
         */
        public int getOffset() {
            return offset;
        }

        /**
         * Returns the typeName of the atom.
         */
        public String getName() {
            return model.getName(this);
        }
        /**
         * Returns the ID of the atom class.
         */
        public String getID() {
            return id;
        }
        /**
         * Returns the description of the atom type.
         */
        public String getDescription() {
            return model.getDescription(this);
        }

        public StructTableModel getStructTableModel() {
            return model.getStructTableModel(this);
        }

        public byte[] getRawData() {
            // Returns the same array as getData.
            return data;
        }

        public String toString() {
            StringBuffer b = new StringBuffer();
            // Example: a moov atom of size 1040 prints as "moov 1,032" under an English locale.
            b.append(id); b.append(' '); b.append(numFormat.format(size - 8));
            return b.toString();
        }


        /**
         * Returns the index of this node in its parent.
         */
        public int getIndexInParent() {
            return indexInParent;
        }

        /**
         * Sets the index of this node in its parent.
         */
        public void setIndexInParent(int index) {
            indexInParent = index;
        }
    }
}
