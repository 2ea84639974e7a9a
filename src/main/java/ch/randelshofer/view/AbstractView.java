package ch.randelshofer.view;

import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Properties;

import javax.activation.CommandObject;
import javax.activation.DataHandler;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * The base of every view: a panel that shows the data of a DataHandler.
 * A view keeps two sets of properties: its view properties, which it and the host share for
 * this view (the host reads "title" from them), and the host's application properties.
 * Each value put into the view properties reaches propertyChange, with the view properties as the
 * event's source.
 */
public class AbstractView extends JPanel implements CommandObject, PropertyChangeListener {

    /**
     * This is replaced as a whole by setViewProperties, so a reference kept from an earlier call
     * no longer sees later puts.
     */
    private Properties viewProperties = new ViewProperties();
    private Properties applicationProperties = new Properties();

    /**
     * Properties that tell the view of each value put into them.
     */
    private class ViewProperties extends Properties {
        /**
         * Every put calls propertyChange, even when the value is unchanged; oldValue is null for a
         * new key. propertyChange runs on the putting thread while this object's lock is held.
         */
        public synchronized Object put(Object key, Object value) {
            Object oldValue = super.put(key, value);
            // Keys must be strings; for any other key this cast throws ClassCastException.
            propertyChange(new PropertyChangeEvent(this, (String) key, oldValue, value));
            return oldValue;
        }
    }

    /**
     * Shows the data of the handler. This view shows nothing.
     */
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
    }

    public Properties getViewProperties() {
        return viewProperties;
    }

    /**
     * Takes a copy of the given properties, or empty ones for null, then calls
     * updateViewProperties.
     */
    public void setViewProperties(Properties p) {
        // A new object, so later puts by the view never change the caller's Properties.
        viewProperties = new ViewProperties();
        if (p != null) {
            viewProperties.putAll(p);
        }
        updateViewProperties();
    }

    public Properties getApplicationProperties() {
        return applicationProperties;
    }

    /**
     * Uses the given properties, or empty ones for null, then calls updateApplicationProperties.
     */
    public void setApplicationProperties(Properties p) {
        // Shared, not copied: ViewFrame hands the same object to every view, so a put by one view
        // is seen by all.
        applicationProperties = (p == null) ? new Properties() : p;
        updateApplicationProperties();
    }

    /**
     * Called when the view properties have been replaced.
     */
    protected void updateViewProperties() {
    }

    /**
     * Called when the application properties have been replaced.
     */
    protected void updateApplicationProperties() {
    }

    /**
     * Called for each value put into the view properties.
     */
    public void propertyChange(PropertyChangeEvent event) {
    }

    /**
     * Adds the view menu items provided by this view to the given menu. This view adds none.
     */
    public void mergeViewMenuItems(JMenu m) {
    }

    /**
     * Returns true if the view scrolls its content itself, so that the host need not wrap it in a
     * scroll pane.
     */
    public boolean hasScrollPane() {
        return false;
    }

    /**
     * Called by the host once the view has its data and its properties.
     */
    public void init() {
    }

    /**
     * Releases the resources of the view.
     */
    public void dispose() {
    }

    /**
     * Lets the listener receive what is dropped onto the view.
     */
    public void addDropTargetListener(DropTargetListener listener) {
        // A DropTarget registers itself with the view, replacing any earlier one, so only the last
        // listener gets drops.
        new DropTarget(this, listener);
    }
}
