/*
 * Shows a ZIP archive as a tree in an Explorer and acts as that explorer's view factory.
 * setCommandContext closes any earlier archive, builds a ZipTreeModel from the given data and
 * hands it to the explorer. When a node is picked, getComponent asks the same model for a
 * DataSource and builds the detail panel from its first activation command. dispose closes the
 * archive the explorer currently holds.
 */
package ch.randelshofer.view;

import ch.randelshofer.gui.Explorer;
import ch.randelshofer.gui.ViewFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.zip.ZipEntry;

import javax.activation.CommandInfo;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * ZipView.
 *
 */
public class ZipView extends AbstractView implements ViewFactory {
    /**
     * Model from the last setCommandContext call; getComponent reads entry data through it, so it
     * must be set before the explorer asks for a panel.
     */
    private ZipTreeModel treeModel;
    
    /** Creates new form ZipView */
    public ZipView() {
        initComponents();
        // Registering this view makes the explorer call getComponent for each selected node.
        explorer.setViewFactory(this);
    }
    
    private void initComponents() {
        explorer = new Explorer();
        this.setLayout(new BorderLayout());
        add(explorer, BorderLayout.CENTER);
    }
    
    protected void updateViewProperties() {
        getViewProperties().put("title", " as Zip Archive");
    }
    
    public void addDropTargetListener(DropTargetListener listener) {
        new DropTarget(this, listener);
        new DropTarget(explorer, listener);
    }
    public void dispose() {
        // Only a ZipTreeModel held by the explorer is closed; with no model set yet, nothing
        // happens.
        if (explorer.getTreeModel() instanceof ZipTreeModel) {
            ((ZipTreeModel) explorer.getTreeModel()).dispose();
        
        }
    }
    
    public void setCommandContext(final String verb, DataHandler transferData) throws IOException {
        // Closing first releases the previous archive's file or stream before the model is
        // replaced.
        dispose();
        if (transferData != null) {
            DataSource dataSource = transferData.getDataSource();
            // A file gets random access through ZipFile; any other source is read once and every
            // entry is buffered in memory.
            // A model that fails to fill is closed here, as it never reaches the explorer.
            try {
                if (dataSource instanceof FileDataSource) {
                    treeModel = new ZipTreeModel();
                    treeModel.setModel(((FileDataSource) dataSource).getFile());
                    explorer.setTreeModel(treeModel);
                } else {
                    treeModel = new ZipTreeModel();
                    treeModel.setModel(dataSource.getInputStream());
                    explorer.setTreeModel(treeModel);
                }
            } catch (IOException e) {
                treeModel.dispose();
                throw e;
            }
        }
        
    }
    
    public String toString() {
        return "ZIP Archive View";
    }
    
    /**
     * Receives the tree node itself, not its ZipNode.
     */
    public Component getComponent(Component sender, Object nodeUserValue) {
        // Create the content of the detail panel
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) nodeUserValue;
        ZipTreeModel.ZipNode zipNode = (ZipTreeModel.ZipNode) treeNode.getUserObject();
        
        // Directory nodes allow children and file nodes do not, so only files get a panel.
        if (treeNode.getAllowsChildren()) {
            return null;
        }
        
        ZipEntry zipEntry = zipNode.getZipEntry();
        DataSource dataSource = treeModel.createDataSource(zipNode);
        DataHandler dataHandler = new DataHandler(dataSource);
        // The first command known for the entry's type supplies the panel; a failure gives a label
        // with the exception text, and no commands gives a label with the entry name.
        CommandInfo[] cmdInfo = dataHandler.getAllCommands();
        if (cmdInfo.length > 0) {
            try {
                return (Component) cmdInfo[0].getCommandObject(dataHandler, getClass().getClassLoader());
            } catch (Exception e) {
                e.printStackTrace();
                return new JLabel(e.toString());
            }
        } else {
            return new JLabel(zipEntry.toString());
        }
    }
    
    public boolean hasScrollPane() {
        return true;
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private Explorer explorer;
    // End of variables declaration//GEN-END:variables
    
}
