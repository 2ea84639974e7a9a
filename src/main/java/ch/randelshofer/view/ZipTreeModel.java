package ch.randelshofer.view;

import ch.randelshofer.activation.FileTypeMappedURLDataSource;
import ch.randelshofer.gui.tree.DefaultMutableTreeModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * ZipTreeModel.
 *
 * @see ch.randelshofer.gui.tree.DefaultMutableTreeModel
 */
public class ZipTreeModel
        extends DefaultMutableTreeModel {
    private File file;
    private ZipFile zipFile;
    private ZipInputStream zipInputStream;
    
    /**
     * ZipEntry pro Eintrag
     */
    public static class ZipNode {
        private ZipEntry zipEntry;
        private String name;
        private byte[] data;
        
        /** Creates a new instance. */
        public ZipNode() {
        }
        
        public void setZipEntry(ZipEntry newValue) {
            zipEntry = newValue;
        }
        
        public ZipEntry getZipEntry() {
            return zipEntry;
        }
        
        public void setName(String newValue) {
            this.name = newValue;
        }
        
        public String getName() {
            return this.name;
        }
        
        public String toString() {
            return name;
        }
        
        public void setData(byte[] newValue) {
            data = newValue;
        }
        
        public byte[] getData() {
            return data;
        }
    }
    
    
    /** Creates new TreeModel. */
    public ZipTreeModel() {
        super(new DefaultMutableTreeNode());
    }
    
    public ZipFile getZipFile() {
        return zipFile;
    }
    
    /**
     * Erzeugt ein ZIP-Archiv TreeModel einer ZIP-Datei.
     */
    public void setModel(File file) throws IOException {
        
        // Every entry is hung below the root, which starts as an empty node; nodes from an
        // earlier call are not removed.
        this.file = file;
        // File mode keeps no stream, so dispose only has the ZipFile to close.
        this.zipInputStream = null;
        // The ZipFile stays open until dispose, because createDataSource falls back to reading
        // entries from it.
        zipFile = new ZipFile(file);
        Enumeration enm = zipFile.entries();
        while (enm.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) enm.nextElement();
            
            // Parse path into subpaths
            String[] path = getPathElements(zipEntry.getName());
            
            if (zipEntry.isDirectory()) {
                addDirectory(path, zipEntry);
                continue;
            }
            
            // Create parent directory nodes
            DefaultMutableTreeNode parent = createParent(path);
            
            // Create node
            ZipNode zipNode = new ZipNode();
            zipNode.setZipEntry(zipEntry);
            // Entry names need at least one character other than "/", otherwise path is empty and
            // this index fails.
            zipNode.setName(path[path.length - 1]);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(zipNode);
            // Only directory entries may have children; ZipView relies on this flag to tell
            // directories from files.
            node.setAllowsChildren(false);
            parent.add(node);
        }
    }
    /**
     * Creates a TreeModel of the ZIP-Archive. The model has nodes for directories
     */
    public void setModel(InputStream in) throws IOException {
        byte[] buf = new byte[512];

        // A null file makes createDataSource serve the bytes buffered below instead of a jar: URL.
        this.file = null;
        this.zipInputStream = new ZipInputStream(in);
        
        ZipEntry zipEntry = null;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            // Parse path into subpaths
            String[] path = getPathElements(zipEntry.getName());
            
            if (zipEntry.isDirectory()) {
                addDirectory(path, zipEntry);
                continue;
            }
            
            // Create parent directory nodes
            DefaultMutableTreeNode parent = createParent(path);
            
            // Create node
            ZipNode zipNode = new ZipNode();
            zipNode.setZipEntry(zipEntry);
            zipNode.setName(path[path.length - 1]);
            
            // Read contents of ZIP entry
            // getSize is -1 when the stream does not know the size; clamping to 0 keeps the
            // constructor from rejecting a negative capacity, and the buffer grows as needed.
            ByteArrayOutputStream bout = new ByteArrayOutputStream(
            (int) Math.max(0, zipEntry.getSize())
            );
            int read;
            // read returns -1 at the end of the current entry, not of the archive;
            // getNextEntry then moves on.
            while ((read = zipInputStream.read(buf, 0, 512)) != -1) {
                bout.write(buf, 0, read);
            }
            // The whole entry is held in memory; directory entries keep null data.
            zipNode.setData(bout.toByteArray());
            
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(zipNode);
            node.setAllowsChildren(false);
            parent.add(node);
        }
    }
    
    /**
     * Close failures are ignored, and both fields are nulled so a second call does nothing.
     */
    public void dispose() {
        
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
            }
            zipFile = null;
        }
        
        if (zipInputStream != null) {
            try {
                zipInputStream.close();
            } catch (IOException e) {
            }
            zipInputStream = null;
        }
    }
    
    /**
     * Divides a path into its subpaths (directory names + file name)
     */
    private String[] getPathElements(String path) {
        // Empty tokens are skipped, so "dir/" gives ["dir"] and "a//b" gives ["a", "b"].
        StringTokenizer scanner = new StringTokenizer(path, "/");
        String[] elements = new String[scanner.countTokens()];
        for (int i=0; i < elements.length; i++) {
            elements[i] = scanner.nextToken();
        }
        return elements;
    }
    
    /**
     * Creates directory nodes for all subpaths in the specified sequence of subpaths.
     */
    private DefaultMutableTreeNode createParent(String[] elements) {
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) getRoot();
        String path = "";
        // All elements but the last are directories; the last one is the entry itself.
        for (int i=0; i < elements.length - 1; i++) {
            Enumeration enm = parent.children();
            boolean isFound = false;
            while (enm.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) enm.nextElement();
                
                // Matching uses the ZipNode name, and the first child with that name wins.
                if (node.toString().equals(elements[i])) {
                    parent = node;
                    isFound = true;
                    break;
                }
            }
            if (! isFound) {
                // Directories created here have no ZipEntry, so getZipEntry returns null for them.
                ZipNode zipNode = new ZipNode();
                zipNode.setName(elements[i]);
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(zipNode);
                node.setAllowsChildren(true);
                parent.add(node);
                parent = node;
            }
        }
        return parent;
    }
    
    /**
     * Gives a directory entry to the node of its path. A file listed before the directory has
     * made that node already, so no second node of the same name is added.
     */
    private void addDirectory(String[] path, ZipEntry zipEntry) {
        // createParent makes nodes for all elements but the last, so one more is appended.
        String[] elements = new String[path.length + 1];
        System.arraycopy(path, 0, elements, 0, path.length);
        ((ZipNode) createParent(elements).getUserObject()).setZipEntry(zipEntry);
    }
    
    /**
     * Creates a DataSource for the ZIP-Entry.
     */
    public javax.activation.DataSource createDataSource(ZipNode zipNode) {
        
        // For example, archive /tmp/a.zip and entry x/y.txt give "jar:file:/tmp/a.zip!/x/y.txt".
        // The URL reader decodes the entry name, so its '%' and '#' are escaped.
        if (file != null) {
            try {
                return new FileTypeMappedURLDataSource(
                new java.net.URL("jar:" + file.toURI().toURL() + "!/"
                + zipNode.getZipEntry().getName().replace("%", "%25").replace("#", "%23"))
                );
            } catch (java.net.MalformedURLException e) {
                // This reads from the open ZipFile, so it only works before dispose.
                return new ZipEntryDataSource(getZipFile(),zipNode.getZipEntry());
            }
        } else {
            // In stream mode the bytes buffered by setModel are the only source of the content.
            return new ZipEntryDataSource(zipNode.getData(), zipNode.getZipEntry());
        }
    }
}
