package ch.randelshofer.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shows a tree on the left and, on the right, the component that its view factory gives for the
 * selected node. The root of the tree is hidden.
 */
public class Explorer extends JPanel implements TreeSelectionListener {
    private JTree tree;
    private JSplitPane splitPane;
    private ViewFactory viewFactory;

    public Explorer() {
        super(new BorderLayout());
        // The cast selects the TreeModel constructor; the tree stays empty until setTreeModel is
        // called.
        tree = new JTree((TreeModel) null);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JPanel());
        // The divider starts 200 pixels from the left, leaving that width for the tree.
        splitPane.setDividerLocation(200);
        add(splitPane);
        setPreferredSize(new Dimension(720, 480));
    }

    public void setViewFactory(ViewFactory factory) {
        viewFactory = factory;
    }

    public void setTreeModel(TreeModel model) {
        tree.setModel(model);
    }

    public TreeModel getTreeModel() {
        return tree.getModel();
    }

    /**
     * Shows the component for the newly selected tree node.
     */
    public void valueChanged(TreeSelectionEvent e) {
        TreePath path = tree.getSelectionPath();
        // setViewFactory must have been called before a node can be selected; otherwise this
        // throws a NullPointerException.
        Component c = (path == null) ? null : viewFactory.getComponent(this, path.getLastPathComponent());
        // An empty panel stands in when nothing is selected or the factory gives null, so the
        // previous node's view does not stay shown.
        splitPane.setRightComponent((c == null) ? new JPanel() : c);
    }
}
