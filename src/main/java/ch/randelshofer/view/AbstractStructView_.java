/*
 * Displays a tree beside a detail pane for the selected structure node. A node whose user object
 * implements StructNode shows its name, description, ID, size and offset in a header, and its raw
 * bytes in a BinaryPanel or, in struct mode, in a table built from its StructTableModel. Struct
 * mode is the showStruct view property: the menu check box sets it through actionPerformed, and
 * updateViewProperties reads it back to tick the box and redraw the current selection with
 * treeValueChanged(null). Subclasses supply content through getTree, and the tree selection alone
 * decides what is shown.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * Listens for the menu item's "showStruct" action command rather than its item state.
 */
public abstract class AbstractStructView_ extends AbstractView implements ActionListener {
    
    /**
     * Contract for displayable tree user objects; getRawData may return null to hide the byte
     * views, and getStructTableModel may return null to keep the byte view even in struct mode.
     */
    protected interface StructNode {
        public String getName();
        public String getID();
        public int getSize();
        public int getOffset();
        public String getDescription();
        public StructTableModel getStructTableModel();
        public byte[] getRawData();
    }
    
    /**
     * Locale-default formatter shared by every instance, e.g. 65536 prints as "65,536" in an
     * English locale; size and offset are shown in decimal only.
     */
    private static NumberFormat numFormat = NumberFormat.getInstance();
    /**
     * Menu text, mnemonic and accelerator are looked up by key in this bundle.
     */
    private ResourceBundleUtil resource = ResourceBundleUtil.getLAFBundle("ch.randelshofer.view.AbstractStructView");
    /**
     * Viewport of binaryScrollPane; it gets a new BinaryModel for each selection shown as bytes.
     */
    private BinaryPanel binaryPanel;
    /**
     * Viewport of tableScrollPane in struct mode, with row selection off.
     */
    private JTable table;
    
    /**
     * Check box reflecting showStruct; its action command is the one matched in actionPerformed.
     */
    private JCheckBoxMenuItem showStructItem;
    
    
    /**
     * Creates new form AbstractStructView_
     */
    public AbstractStructView_() {
        // Creates every component the lines below configure, so it must come first.
        initComponents();
        
        splitPane.setBorder(null);
        // Hidden until the selection holds a StructNode.
        rightPanel.setVisible(false);
        // An empty, hidden root means the tree shows nothing until content is added.
        tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
        
        binaryPanel = new BinaryPanel();
        binaryScrollPane.setViewportView(binaryPanel);
        // Both detail views start hidden; a selection with raw data shows one of them.
        binaryScrollPane.setVisible(false);
        
        table = new JTable();
        table.setRowSelectionAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        tableScrollPane.setViewportView(table);
        tableScrollPane.setVisible(false);
        
        // Create menu items
        showStructItem = new javax.swing.JCheckBoxMenuItem();
        showStructItem.setText(resource.getString("showStruct")); // NOI18N
        showStructItem.setMnemonic(resource.getMnemonic("showStructMnem")); // NOI18N
        showStructItem.setAccelerator(resource.getKeyStroke("showStructAcc")); // NOI18N
        // This string must match the one tested in actionPerformed, or toggling the item changes
        // nothing.
        showStructItem.setActionCommand("showStruct");
        showStructItem.addActionListener(this);
        
        
        
        // Runs after all fields exist, so any update these setters lead to can use them.
        setViewProperties(null);
        setApplicationProperties(null);
    }
    
    /**
     * Adds the view menu items provided by this view to the given menu.
     */
    public void mergeViewMenuItems(JMenu m) {
        // Shares one item instance; adding it to another menu moves it, since a Swing component
        // has one parent.
        m.add(showStructItem);
    }
    
    /**
     * Ticks the check box from the property and redisplays the selection, then sets the title
     * property.
     */
    protected void updateViewProperties() {
        updateShowStruct();
        getViewProperties().put("title", " as Struct");
    }
    private void updateShowStruct() {
        // setSelected fires no action event, so this does not loop back into actionPerformed.
        showStructItem.setSelected(isShowStruct());
        // A null event is allowed because treeValueChanged reads the selection from the tree.
        treeValueChanged(null);
    }
    public boolean isShowStruct() {
        // An absent property means "false"; only the exact string "true" turns struct mode on.
        return getViewProperties().getProperty("showStruct", "false").equals("true");
    }
    
    public void actionPerformed(ActionEvent event) {
        String actionCommand = event.getActionCommand();
        
        // The check box has already toggled when its action fires, so isSelected gives the new
        // state to store.
        if (actionCommand.equals("showStruct")) {
            getViewProperties().put("showStruct", (showStructItem.isSelected()) ? "true" : "false");
        }
    }
    
    /**
     * Always true: the view holds its own scroll panes.
     */
    public boolean hasScrollPane() {
        return true;
    }
    
    protected JSplitPane getSplitPane() {
        return splitPane;
    }
    /**
     * Tree nodes must be DefaultMutableTreeNode, since treeValueChanged casts to that class; only
     * user objects implementing StructNode are displayed.
     */
    protected JTree getTree() {
        return tree;
    }
    
    /**
     * One DropTarget per component, each registering itself on it, so a drop anywhere in the view
     * reaches the listener; calling again replaces the earlier targets.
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
        new DropTarget(idLabelLabel, listener);
        new DropTarget(idLabel, listener);
        new DropTarget(sizeLabelLabel, listener);
        new DropTarget(sizeLabel, listener);
        new DropTarget(offsetLabelLabel, listener);
        new DropTarget(offsetLabel, listener);
        new DropTarget(descriptionLabel, listener);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Puts the tree on the left of a one-touch split pane and rightPanel on the right, with
        // headPanel at the top and a detail view in the centre; headPanel's grid holds the name on
        // row 0, the description on row 1 and three label/value pairs in columns 0 to 5 on row 2.
        java.awt.GridBagConstraints gridBagConstraints;

        setLayout(new java.awt.BorderLayout());

        splitPane = new javax.swing.JSplitPane();
        splitPane.setOneTouchExpandable(true);
        treeScrollPane = new javax.swing.JScrollPane();
        // Zero minimum sizes on both sides let the divider collapse either one.
        treeScrollPane.setMinimumSize(new java.awt.Dimension(0, 0));
        tree = new javax.swing.JTree();
        tree.setShowsRootHandles(true);
        tree.setRootVisible(false);
        // Any selection change, including clearing the selection, rebuilds the detail pane.
        tree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                treeValueChanged(evt);
            }
        });

        treeScrollPane.setViewportView(tree);

        splitPane.setLeftComponent(treeScrollPane);

        rightPanel = new javax.swing.JPanel();
        rightPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 11, 11, 11)));
        rightPanel.setMinimumSize(new java.awt.Dimension(0, 0));
        rightPanel.setLayout(new java.awt.BorderLayout());

        headPanel = new javax.swing.JPanel();
        headPanel.setLayout(new java.awt.GridBagLayout());

        nameLabel = new javax.swing.JLabel();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        headPanel.add(nameLabel, gridBagConstraints);

        idLabelLabel = new javax.swing.JLabel();
        idLabelLabel.setText("ID:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Row 2 starts 11 pixels below the description; 17-pixel left insets separate the pairs
        // and 5 pixels separate each label from its value.
        gridBagConstraints.insets = new java.awt.Insets(11, 0, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        headPanel.add(idLabelLabel, gridBagConstraints);

        idLabel = new javax.swing.JLabel();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(11, 5, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        headPanel.add(idLabel, gridBagConstraints);

        sizeLabelLabel = new javax.swing.JLabel();
        sizeLabelLabel.setText("Size:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(11, 17, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        headPanel.add(sizeLabelLabel, gridBagConstraints);

        sizeLabel = new javax.swing.JLabel();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(11, 5, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        headPanel.add(sizeLabel, gridBagConstraints);

        offsetLabelLabel = new javax.swing.JLabel();
        offsetLabelLabel.setText("Offset:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(11, 17, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        headPanel.add(offsetLabelLabel, gridBagConstraints);

        offsetLabel = new javax.swing.JLabel();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(11, 5, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        headPanel.add(offsetLabel, gridBagConstraints);

        descriptionLabel = new javax.swing.JLabel();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // weighty 1.0 hands any extra header height to the description row.
        gridBagConstraints.weighty = 1.0;
        headPanel.add(descriptionLabel, gridBagConstraints);

        rightPanel.add(headPanel, java.awt.BorderLayout.NORTH);

        tableScrollPane = new javax.swing.JScrollPane();
        // Both panes go to CENTER, and BorderLayout lays out only the last one added,
        // binaryScrollPane, so treeValueChanged removes one and re-adds the other to switch.
        rightPanel.add(tableScrollPane, java.awt.BorderLayout.CENTER);

        binaryScrollPane = new javax.swing.JScrollPane();
        rightPanel.add(binaryScrollPane, java.awt.BorderLayout.CENTER);

        splitPane.setRightComponent(rightPanel);

        add(splitPane, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents
    
    private void treeValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_treeValueChanged
        // Uses the tree's own selection, not the event, so a null event works.
        TreePath selPath = tree.getSelectionPath();
        if (selPath == null) {
            rightPanel.setVisible(false);
        } else {
            // The wait cursor covers the model switch and relayout and is reset at the end of this
            // branch.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
            Object obj = selectedNode.getUserObject();
            // A user object that is missing or not a StructNode hides the whole detail pane.
            if (obj == null || ! (obj instanceof StructNode)) {
                rightPanel.setVisible(false);
            } else {
                StructNode node = (StructNode) obj;
                rightPanel.setVisible(true);
                // A null name or description yields an empty label; otherwise HTML makes the name
                // render as a heading.
                nameLabel.setText((node.getName() == null) ? "" : "<html><h2>"+node.getName()+"</h2>");
                idLabel.setText(node.getID());
                // Plain decimal with locale grouping, e.g. 4096 shows as "4,096" in an English
                // locale.
                sizeLabel.setText(numFormat.format(node.getSize()));
                offsetLabel.setText(numFormat.format(node.getOffset()));
                descriptionLabel.setText((node.getDescription() == null) ? "" : "<html>" + node.getDescription());
                byte[] rawData = node.getRawData();
                if (rawData != null) {
                    StructTableModel model;
                    // Struct mode needs the property and a non-null model; the model is fetched
                    // only when isShowStruct() is true.
                    if (isShowStruct() && (model = node.getStructTableModel()) != null) {
                        table.setModel(model);
                        // Removing the byte view first leaves the table as the only pane laid out
                        // in CENTER.
                        rightPanel.remove(binaryScrollPane);
                        rightPanel.add(tableScrollPane, BorderLayout.CENTER);
                        tableScrollPane.setVisible(true);
                        
                    } else {
                        // A new BinaryModel is built from the node's bytes on every selection
                        // shown in byte mode.
                        BinaryModel bm = new BinaryModel(rawData);
                        binaryPanel.setModel(bm);
                        rightPanel.remove(tableScrollPane);
                        rightPanel.add(binaryScrollPane, BorderLayout.CENTER);
                        binaryScrollPane.setVisible(true);
                    }
                } else {
                    // With no raw data the header stays visible but both detail views are hidden.
                    tableScrollPane.setVisible(false);
                    binaryScrollPane.setVisible(false);
                }
            }
            // Relays out the panel after the add and remove so the swapped pane gets a size.
            rightPanel.validate();
            // Only the byte view gets an explicit repaint here; the table view depends on the
            // validate above.
            if (binaryScrollPane.isVisible()) binaryScrollPane.repaint();
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }//GEN-LAST:event_treeValueChanged
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane binaryScrollPane;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JPanel headPanel;
    private javax.swing.JLabel idLabel;
    private javax.swing.JLabel idLabelLabel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel offsetLabel;
    private javax.swing.JLabel offsetLabelLabel;
    private javax.swing.JPanel rightPanel;
    private javax.swing.JLabel sizeLabel;
    private javax.swing.JLabel sizeLabelLabel;
    private javax.swing.JSplitPane splitPane;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JTree tree;
    private javax.swing.JScrollPane treeScrollPane;
    // End of variables declaration//GEN-END:variables
    
}
