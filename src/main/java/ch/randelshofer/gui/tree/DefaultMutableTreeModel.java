package ch.randelshofer.gui.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree model over DefaultMutableTreeNodes. A node is a leaf when it does not allow children,
 * so an empty directory still shows as a folder.
 */
public class DefaultMutableTreeModel extends DefaultTreeModel {
    public DefaultMutableTreeModel(DefaultMutableTreeNode root) {
        // true makes the model ask getAllowsChildren() for leaf status instead of counting
        // children.
        super(root, true);
    }
}
