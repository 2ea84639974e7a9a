/*
 * Shows a tree of structure nodes beside a detail pane. When the selected tree node carries a
 * StructNode user object, the right side lists its name, description, ID, index, size and offset.
 * It renders the node's raw bytes in a BinaryPanel, or in a table when the showStruct view
 * property is "true" and the node offers a StructTableModel. The menu check box writes showStruct
 * into the view properties, and propertyChange and updateViewProperties read it back, re-sync the
 * box and rebuild the detail pane through treeValueChanged(null). Subclasses fill the tree through
 * getTree, and the tree selection alone decides what is displayed.
 */
package ch.randelshofer.view;

import ch.randelshofer.media.binary.BinaryModel;
import ch.randelshofer.media.binary.BinaryPanel;
import ch.randelshofer.media.binary.StructTableModel;
import ch.randelshofer.util.ResourceBundleUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Implements ItemListener only to hear showStructItem; itemStateChanged ignores items from any
 * other source.
 */
public class AbstractStructView extends AbstractView implements ItemListener {
    
    /**
     * Contract for tree user objects that the detail pane can show; a selected node whose user
     * object does not implement it hides the whole right panel. getRawData may return null, which
     * hides both byte views, and getStructTableModel may return null, which falls back to the byte
     * view even in struct mode.
     */
    protected interface StructNode {
        public String getName();
        public String getID();
        public int getSize();
        public int getOffset();
        public String getDescription();
        public StructTableModel getStructTableModel();
        public byte[] getRawData();
        public int getIndexInParent();
    }
    
    /**
     * Locale-default formatter shared by every instance, used to print index, size and offset with
     * the locale's grouping, e.g. 4096 as "4,096" in an English locale.
     */
    private static NumberFormat numFormat = NumberFormat.getInstance();
    /**
     * Supplies the menu item's text, mnemonic and accelerator by key.
     */
    private ResourceBundleUtil resource = ResourceBundleUtil.getLAFBundle("ch.randelshofer.view.AbstractStructView");
    /**
     * Renders the selected node's raw bytes as the viewport of binaryScrollPane, and receives a
     * new BinaryModel on every selection shown in byte mode.
     */
    private BinaryPanel binaryPanel;
    /**
     * Shows a node's StructTableModel in struct mode; with row selection off, a click does not
     * highlight a whole row.
     */
    private JTable table;
    
    /**
     * Mirrors the showStruct view property; it is handed out through mergeViewMenuItems, so the
     * host menu decides where it appears.
     */
    private JCheckBoxMenuItem showStructItem;
    
    
    /**
     * Creates new form AbstractStructView
     */
    public AbstractStructView() {
        // Must come first: every component configured below, such as splitPane, rightPanel and
        // tree, is created there.
        initComponents();
        
        splitPane.setBorder(null);
        // Stays hidden until a StructNode is selected.
        rightPanel.setVisible(false);
        // Starts with an empty root that setRootVisible(false) hides, so the tree is blank until a
        // subclass adds nodes or installs its own model.
        tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
        
        binaryPanel = new BinaryPanel();
        binaryScrollPane.setViewportView(binaryPanel);
        // Both detail views start hidden; treeValueChanged shows one of them only when the
        // selected node has raw data.
        binaryScrollPane.setVisible(false);
        
        table = new JTable();
        table.setRowSelectionAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        tableScrollPane.setViewportView(table);
        tableScrollPane.setVisible(false);
        
        // Create menu items
        showStructItem = new javax.swing.JCheckBoxMenuItem();
        // Text, mnemonic and accelerator come from the resource bundle, so changing them needs no
        // code change.
        showStructItem.setText(resource.getString("showStruct")); // NOI18N
        showStructItem.setMnemonic(resource.getMnemonic("showStructMnem")); // NOI18N
        showStructItem.setAccelerator(resource.getKeyStroke("showStructAcc")); // NOI18N
        // Item events also fire when updateShowStruct changes the selection in code;
        // itemStateChanged then writes back the value just read, which leaves the property as it
        // was.
        showStructItem.addItemListener(this);
        
        
        
        // Called last so that any update these setters lead to finds the menu item and panels
        // already built.
        setViewProperties(null);
        setApplicationProperties(null);
    }
    
    /**
     * Adds the view menu items provided by this view to the given menu.
     */
    public void mergeViewMenuItems(JMenu m) {
        // Adds the same item instance on each call; a Swing component has one parent, so merging
        // into a second menu moves the item there.
        m.add(showStructItem);
    }
    
    /**
     * Re-syncs the check box and redisplays the current selection before storing the title
     * property.
     */
    protected void updateViewProperties() {
        updateShowStruct();
        getViewProperties().put("title", " as Struct");
    }
    /**
     * Reacts only to a showStruct change raised by this view's own properties object; other
     * sources and keys are ignored.
     */
    public void propertyChange(java.beans.PropertyChangeEvent event) {
        String key = event.getPropertyName();
        Object source = event.getSource();
        
        if (source == getViewProperties()) {
            if (key.equals("showStruct")) {
                updateShowStruct();
            }
        }
    }
    /**
     * Passing null is fine because treeValueChanged reads the tree's current selection and never
     * uses the event, so a mode change redraws the selected node at once.
     */
    private void updateShowStruct() {
        showStructItem.setSelected(isShowStruct());
        treeValueChanged(null);
    }
    public boolean isShowStruct() {
        // A missing property counts as "false", and only the exact text "true" enables struct
        // mode, so "TRUE" or "yes" keep the byte view.
        return getViewProperties().getProperty("showStruct", "false").equals("true");
    }
    
    /**
     * Always true; the view brings its own scroll panes for the tree and both detail views.
     */
    public boolean hasScrollPane() {
        return true;
    }
    
    protected JSplitPane getSplitPane() {
        return splitPane;
    }
    /**
     * Nodes added here must be DefaultMutableTreeNode instances, since treeValueChanged casts the
     * selected path's last component to that class; only those whose user object implements
     * StructNode are displayed.
     */
    protected JTree getTree() {
        return tree;
    }
    
    /**
     * Each new DropTarget registers itself on its component, so drops are accepted over every part
     * of the view, not just its background; calling this again replaces the earlier target on each
     * component.
     */
    public void addDropTargetListener(DropTargetListener listener) {
        new DropTarget(this, listener);
        
        new DropTarget(binaryPanel, listener);
        new DropTarget(table, listener);
        new DropTarget(splitPane, listener);
        new DropTarget(treeScrollPane, listener);
        new DropTarget(rightPanel, listener);
        new DropTarget(tree, listener);
        new DropTarget(headPanel, listener);
        new DropTarget(tableScrollPane, listener);
        new DropTarget(binaryScrollPane, listener);
        new DropTarget(nameLabel, listener);
        new DropTarget(idLabel, listener);
        new DropTarget(idField, listener);
        new DropTarget(sizeLabel, listener);
        new DropTarget(sizeField, listener);
        new DropTarget(offsetLabel, listener);
        new DropTarget(offsetField, listener);
        new DropTarget(indexLabel, listener);
        new DropTarget(indexField, listener);
        new DropTarget(descriptionLabel, listener);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds a one-touch split pane with the tree at left and rightPanel at right; headPanel's
        // grid puts the name on row 0, the description on row 1 and the ID, index, size and offset
        // pairs on row 2.
        java.awt.GridBagConstraints gridBagConstraints;

        splitPane = new javax.swing.JSplitPane();
        treeScrollPane = new javax.swing.JScrollPane();
        tree = new javax.swing.JTree();
        rightPanel = new javax.swing.JPanel();
        headPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        descriptionLabel = new javax.swing.JLabel();
        idLabel = new javax.swing.JLabel();
        idField = new javax.swing.JTextArea();
        indexLabel = new javax.swing.JLabel();
        indexField = new javax.swing.JTextArea();
        sizeLabel = new javax.swing.JLabel();
        sizeField = new javax.swing.JTextArea();
        offsetLabel = new javax.swing.JLabel();
        offsetField = new javax.swing.JTextArea();
        binaryScrollPane = new javax.swing.JScrollPane();
        tableScrollPane = new javax.swing.JScrollPane();

        setLayout(new java.awt.BorderLayout());

        setPreferredSize(new java.awt.Dimension(720, 480));
        splitPane.setOneTouchExpandable(true);
        // A zero minimum size lets the divider collapse the tree side completely; rightPanel gets
        // the same below.
        treeScrollPane.setMinimumSize(new java.awt.Dimension(0, 0));
        // Hiding the empty root makes its children appear as top-level entries, each with its own
        // expand handle.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Every selection change, including clearing the selection, rebuilds the detail pane.
        tree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                treeValueChanged(evt);
            }
        });

        treeScrollPane.setViewportView(tree);

        splitPane.setLeftComponent(treeScrollPane);

        rightPanel.setLayout(new java.awt.BorderLayout());

        rightPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 11, 11, 11)));
        rightPanel.setMinimumSize(new java.awt.Dimension(0, 0));
        headPanel.setLayout(new java.awt.GridBagLayout());

        headPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 0, 4, 0)));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        headPanel.add(nameLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The 10-pixel bottom inset separates the description from the ID row.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        headPanel.add(descriptionLabel, gridBagConstraints);

        idLabel.setText("ID:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        headPanel.add(idLabel, gridBagConstraints);

        // Read-only, non-opaque text areas look like labels but still let the user select and copy
        // the values.
        idField.setEditable(false);
        idField.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        headPanel.add(idField, gridBagConstraints);

        indexLabel.setText("Index:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // A 10-pixel left inset separates each label/value pair, while values sit 2 pixels from
        // their label.
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        headPanel.add(indexLabel, gridBagConstraints);

        indexField.setEditable(false);
        indexField.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        headPanel.add(indexField, gridBagConstraints);

        sizeLabel.setText("Size:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        headPanel.add(sizeLabel, gridBagConstraints);

        sizeField.setEditable(false);
        sizeField.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        headPanel.add(sizeField, gridBagConstraints);

        offsetLabel.setText("Offset:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        headPanel.add(offsetLabel, gridBagConstraints);

        offsetField.setEditable(false);
        offsetField.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        headPanel.add(offsetField, gridBagConstraints);

        rightPanel.add(headPanel, java.awt.BorderLayout.NORTH);

        // Both scroll panes are added at CENTER, and BorderLayout lays out only the last one added
        // there, so treeValueChanged removes one and re-adds the other to switch views.
        rightPanel.add(binaryScrollPane, java.awt.BorderLayout.CENTER);

        rightPanel.add(tableScrollPane, java.awt.BorderLayout.CENTER);

        splitPane.setRightComponent(rightPanel);

        add(splitPane, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents
    
    private void treeValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_treeValueChanged
        // Reads the selection from the tree rather than the event, which is why updateShowStruct
        // may pass null.
        TreePath selPath = tree.getSelectionPath();
        if (selPath == null) {
            rightPanel.setVisible(false);
        } else {
            // The wait cursor covers the model switch and relayout and is reset at the end of this
            // branch.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
            Object obj = selectedNode.getUserObject();
            // A selection whose user object is missing or not a StructNode hides the detail pane.
            if (obj == null || ! (obj instanceof StructNode)) {
                rightPanel.setVisible(false);
            } else {
                StructNode node = (StructNode) obj;
                rightPanel.setVisible(true);
                // A null name or description leaves the label empty; otherwise the text is wrapped
                // in HTML so the label renders the name as a heading.
                nameLabel.setText((node.getName() == null) ? "" : "<html><h2>"+node.getName()+"</h2>");
                idField.setText(node.getID());
                indexField.setText(numFormat.format(node.getIndexInParent()));
                // Size and offset show decimal with hex after, e.g. 4096 gives "4,096 (0x1000)" in
                // an English locale; a negative int prints as 32-bit two's complement hex, e.g. -1
                // as ffffffff.
                sizeField.setText(numFormat.format(node.getSize()) + " (0x" + Integer.toHexString(node.getSize())+")");
                offsetField.setText(numFormat.format(node.getOffset())+ " (0x" + Integer.toHexString(node.getOffset())+")");
                descriptionLabel.setText((node.getDescription() == null) ? "" : "<html>" + node.getDescription());
                byte[] rawData = node.getRawData();
                if (rawData != null) {
                    StructTableModel model;
                    // Struct mode needs both the property and a non-null model from the node; the
                    // assignment inside the condition runs only when isShowStruct() is true.
                    if (isShowStruct() && (model = node.getStructTableModel()) != null) {
                        table.setModel(model);
                        // Removing the other pane first leaves only the table in BorderLayout's
                        // CENTER slot.
                        rightPanel.remove(binaryScrollPane);
                        rightPanel.add(tableScrollPane, BorderLayout.CENTER);
                        tableScrollPane.setVisible(true);
                        tableScrollPane.invalidate();
                        
                    } else {
                        // A new BinaryModel is built from the node's array on every selection
                        // shown as bytes.
                        BinaryModel bm = new BinaryModel(rawData);
                        binaryPanel.setModel(bm);
                        rightPanel.remove(tableScrollPane);
                        rightPanel.add(binaryScrollPane, BorderLayout.CENTER);
                        binaryScrollPane.setVisible(true);
                        binaryScrollPane.invalidate();
                    }
                } else {
                    // Without raw data the header stays visible but both detail views are hidden.
                    tableScrollPane.setVisible(false);
                    binaryScrollPane.setVisible(false);
                }
            }
            // Lays rightPanel out again after the add and remove, so the swapped pane gets a size
            // before it is painted.
            rightPanel.validate();
            // Repaints whichever detail view is showing, then the panel as a whole.
            if (binaryScrollPane.isVisible()) {
                binaryScrollPane.repaint();
            } else {
                tableScrollPane.repaint();
            }
            rightPanel.repaint();
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }//GEN-LAST:event_treeValueChanged
    
    
    public void itemStateChanged(ItemEvent e) {
        // Only stores the check box state in the view properties; the display changes through
        // propertyChange or updateViewProperties.
        if (e.getSource() == showStructItem) {
            getViewProperties().put("showStruct", (showStructItem.isSelected()) ? "true" : "false");
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane binaryScrollPane;
    /**
     * Shows the node description as HTML on its own header row.
     */
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JPanel headPanel;
    private javax.swing.JTextArea idField;
    private javax.swing.JLabel idLabel;
    private javax.swing.JTextArea indexField;
    private javax.swing.JLabel indexLabel;
    /**
     * Shows the node name as an HTML heading across the header's full width.
     */
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextArea offsetField;
    private javax.swing.JLabel offsetLabel;
    /**
     * Holds the header and at most one detail view; hidden when nothing displayable is selected.
     */
    private javax.swing.JPanel rightPanel;
    private javax.swing.JTextArea sizeField;
    private javax.swing.JLabel sizeLabel;
    private javax.swing.JSplitPane splitPane;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JTree tree;
    private javax.swing.JScrollPane treeScrollPane;
    // End of variables declaration//GEN-END:variables
    
}
