/*
 * Parses an IFF stream in a SwingWorker and shows its group and chunk structure as a tree, with a
 * wait cursor until the result arrives. IFFModel is the parser's visitor: enterGroup, visitChunk
 * and leaveGroup build DefaultMutableTreeNodes around IFFChunkNode values, with decodeNode as the
 * current group. A StructParser, loaded from the IFFChunks.txt resource and shared by every model,
 * supplies each node's name, description and decoded fields, looked up by a magic key made from
 * the node's type and ID. Each IFFChunkNode calls back into its model for these lookups.
 */
package ch.randelshofer.view;

import ch.randelshofer.gui.SwingWorker;
import ch.randelshofer.iff.IFFChunk;
import ch.randelshofer.iff.IFFParser;
import ch.randelshofer.iff.IFFVisitor;
import ch.randelshofer.media.binary.StructParser;
import ch.randelshofer.media.binary.StructTableModel;
import ch.randelshofer.util.AbortException;
import ch.randelshofer.util.ParseException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;

import javax.activation.DataHandler;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class IFFStructView extends AbstractStructView {
    InputStream inputStream;
    
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        // Kept in a field so dispose() can close the stream while a parse is still running. The
        // worker reads its own copy, which dispose() does not null.
        final InputStream in = inputStream = new BufferedInputStream(dh.getInputStream());
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                Object result;
                try {
                    // Either the finished model or the IOException becomes the worker's result,
                    // and finished tells them apart by type.
                    result = new IFFModel(in);
                } catch (IOException e) {
                    result = e;
                }
                try {
                    in.close();
                } catch (IOException ioe) {
                }
                return result;
            }
            public void finished() {
                Object result = get();
                if (result instanceof IFFModel) {
                    getTree().setModel((IFFModel)result);
                } else {
                    // On failure the view's contents are replaced by a label showing the exception
                    // text.
                    removeAll();
                    add(new JLabel(result.toString()));
                    
                }
                // The cursor reset and the tree steps below run in both outcomes.
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                getTree().expandRow(0);
                getTree().setSelectionRow(0);
                // The divider goes 20 pixels past the tree's preferred width, so a tree 180 pixels
                // wide puts it at 200.
                getSplitPane().setDividerLocation(getTree().getPreferredSize().width + 20);
            }
        };
        worker.start();
    }
    public void dispose() {
        // Nulling the field makes a second dispose do nothing.
        if (inputStream != null) {
            try { inputStream.close(); } catch (IOException ioe) { }
            inputStream = null;
        }
    }
    public String toString() {
        return "IFF Struct View";
    }
    private void initComponents() {
        setLayout(new BorderLayout());
        
    }

    protected static class IFFModel extends DefaultTreeModel implements IFFVisitor {
        /**
         * Static, so the chunk definitions read while constructing the first model are reused by
         * later ones.
         */
        private static StructParser sp;
        /**
         * The group node that enterGroup and visitChunk add children to; it moves down on
         * enterGroup and back up on leaveGroup.
         */
        private DefaultMutableTreeNode decodeNode;
        
        public IFFModel(InputStream in) throws IOException {
            super(new DefaultMutableTreeNode());
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
            if (sp == null) {
                BufferedReader br = null;
                try {
                    // If the resource is missing, the null stream makes InputStreamReader throw
                    // the NullPointerException caught below; that and a ParseException in the
                    // definitions both become an InternalError.
                    br = new BufferedReader(new InputStreamReader(
                            IFFStructView.class.getResourceAsStream("IFFChunks.txt")
                    ));
                    sp = (br == null) ? new StructParser() : new StructParser(br);
                } catch (NullPointerException npe) {
                    throw new InternalError(npe.toString());
                } catch (ParseException pe) {
                    throw new InternalError(pe.toString());
                } finally {
                    if (br != null) {
                        br.close();
                    }
                }
            }
            try {
                IFFParser iff = new IFFParser();
                // The parser reports groups and chunks in stream order, so the tree is built
                // downward from the empty root.
                decodeNode = root;
                iff.parse(in, this);
            } catch (ParseException pe) {
                throw new IOException(pe.getMessage());
            } catch (AbortException ae) {
                throw new IOException(ae.getMessage());
            } finally {
                // The stream is closed whether parsing succeeds or not.
                try { in.close(); } catch (IOException ioe) { }
            }
        }
        public void registerChunks(IFFParser iff) {
        }
        public void enterGroup(IFFChunk group) {
            // A group node carries no data. The group's ID goes in the type slot and its type in
            // the ID slot, so a FORM of type ILBM gets type FORM and ID ILBM; size and scan
            // position are narrowed to int.
            IFFChunkNode groupNode = new IFFChunkNode(
                    this,
                    group.getID(), group.getType(),
                    (int) group.getSize(), (int) group.getScan(), null
            );
            // The index is the number of siblings already added, so a group's third child gets 2.
            groupNode.setIndexInParent(decodeNode.getChildCount());
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(groupNode);
            decodeNode.add(newNode);
            decodeNode = newNode;
        }
        
        public void leaveGroup(IFFChunk group) {
            IFFChunkNode groupNode = (IFFChunkNode) decodeNode.getUserObject();
            // The child count is only known once the group ends; toString shows it in brackets.
            groupNode.setChildCount(decodeNode.getChildCount());
            decodeNode = (DefaultMutableTreeNode) decodeNode.getParent();
        }
        
        public void visitChunk(IFFChunk group, IFFChunk chunk) {
            // A chunk node takes its enclosing group's type and keeps its data, so a BMHD chunk
            // inside a FORM ILBM gets type ILBM and ID BMHD.
            IFFChunkNode chunkNode = new IFFChunkNode(
                    this,
                    group.getType(), 
                    chunk.getID(), 
                    (int) chunk.getSize(), 
                    (int) chunk.getScan(), 
                    chunk.getData()
            );
            chunkNode.setIndexInParent(decodeNode.getChildCount());
            decodeNode.add(
            new DefaultMutableTreeNode(chunkNode)
            );
        }
        
        private String getMagic(IFFChunkNode chunkNode) {
            String type = chunkNode.getType();
            String id = chunkNode.getID();
            String magic = type + id;
            
            // When the exact key, such as ILBMBMHD, has no definition, a group falls back to its
            // type plus ????, such as FORM????, and a chunk to ???? plus its ID, such as ????BMHD.
            if (! sp.isMagicDeclared(magic)) {
                // Try generic magic
                if (IFFParser.isGroupID(IFFParser.stringToID(type))) {
                    // This is a group
                    magic = type + "????";
                } else {
                    // This is a chunk
                    magic = "????" + id;
                }
            }
            return magic;
        }
        public String getName(IFFChunkNode chunkNode) {
            String name = sp.getName(getMagic(chunkNode));
            // Without a declared name the label is the type and ID joined by a space.
            return (name == null) ? chunkNode.getType() + " " + chunkNode.getID() : name;
        }
        public String getDescription(IFFChunkNode chunkNode) {
            return sp.getDescription(getMagic(chunkNode));
        }
        public StructTableModel getStructTableModel(IFFChunkNode chunkNode) {
            try {
                byte[] data = chunkNode.getRawData();
                // Groups have no raw data and get null, as does data the parser fails to read.
                return (data == null) ? null : sp.readStruct(getMagic(chunkNode), chunkNode.getRawData());
            } catch (IOException ioe) {
                return null;
            }
        }
    }
    protected static class IFFChunkNode implements AbstractStructView.StructNode {
        /**
         * Uses the default locale, so a size of 12345 shows as 12,345 where commas group
         * thousands.
         */
        private static NumberFormat numFormat = NumberFormat.getInstance();
        private IFFModel model;
        private int type;
        private int id;
        private int size;
        private int offset;
        private byte[] data;
        private int childCount;
        private int indexInParent;
        
        public IFFChunkNode(IFFModel model, int type, int id, int size, int offset, byte[] data) {
            this.model = model;
            this.type = type;
            this.id = id;
            this.size = size;
            this.offset = offset;
            this.data = data;
        }
        public String getName() {
            return model.getName(this);
        }
        public String getType() {
            return IFFParser.idToString(type);
        }
        public String getID() {
            return IFFParser.idToString(id);
        }
        public int getSize() {
            return size;
        }
        public int getOffset() {
            return offset;
        }
        public void setChildCount(int count) {
            childCount = count;
        }
        public String getDescription() {
            return model.getDescription(this);
        }
        public StructTableModel getStructTableModel() {
            return model.getStructTableModel(this);
        }
        public byte[] getRawData() {
            return data;
        }
        public String toString() {
            // A null data array marks a group, which shows type, ID, size and child count, such as
            // FORM ILBM 1,024 (3); a chunk shows only its ID and size.
            if (data == null) {
                return IFFParser.idToString(type) + " " +
                IFFParser.idToString(id) + " " +
                numFormat.format(size) + " (" + childCount + ")"
                ;
            } else {
                return IFFParser.idToString(id) + " " +
                numFormat.format(size)
                ;
            }
        }

        public int getIndexInParent() {
            return indexInParent;
        }
        public void setIndexInParent(int index) {
            indexInParent = index;
        }
    }
}
