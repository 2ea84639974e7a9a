package ch.randelshofer.gui;

import java.awt.Component;

/**
 * Gives the component that shows a node of an Explorer's tree.
 */
public interface ViewFactory {
    /**
     * Returns the component for the node, or null to show nothing.
     */
    public Component getComponent(Component sender, Object node);
}
