/*
 * Shows a PDF document from a DataHandler in a Viewer bean placed in the center of this
 * BorderLayout panel. setCommandContext releases any earlier viewer, builds a new one that blocks
 * the Open, OpenURL and Reload commands, and passes it the document stream. addNotify activates
 * the viewer once the panel joins a displayable hierarchy. dispose deactivates and destroys it.
 */
package ch.randelshofer.view;

import com.adobe.acrobat.Viewer;
import com.adobe.acrobat.gui.CommandRegistry;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;

/**
 * A view for PDF.
 */
public class PDFView
        extends AbstractView {
    /**
     * Viewer.
     */
    private Viewer viewer;
    private final static String[] DISALLOWED_COMMANDS =
            {
                "Open", "OpenURL", "Reload"
            };

    /** Creates new form PDFView */
    public PDFView() {
        initComponents();
    }

    public void setCommandContext(String verb, DataHandler dh)
            throws IOException {
        try {
            // The earlier viewer is released first, so a second call replaces the document rather
            // than adding a second viewer to the panel.
            dispose();
            viewer = new Viewer(DISALLOWED_COMMANDS);
            // The blocked commands are also set through a static CommandRegistry call, not only on
            // this viewer instance.
            CommandRegistry.setDisallowedCommands(DISALLOWED_COMMANDS);
            InputStream in = dh.getInputStream();
            try {
                viewer.setDocumentInputStream(in);
            } finally {
                in.close();
            }
            add(viewer, BorderLayout.CENTER);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure is printed and rethrown as an IOException that carries only its
            // text.
            e.printStackTrace();
            throw new IOException(e.toString());
        }
    }

    public void addNotify() {
        super.addNotify();
        try {
            if (viewer != null) {
                viewer.activate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasScrollPane() {
        return true;
    }

    protected void updateViewProperties() {
        getViewProperties().put("title", " as PDF");
    }

    public String toString() {
        return "Adobe Acrobat Bean View";
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        setLayout(new java.awt.BorderLayout());

    }

    public void dispose() {
        if (viewer != null) {
            // Components are removed before the viewer is destroyed, and nulling the field makes a
            // repeated call do nothing.
            removeAll();
            viewer.deactivate();
            viewer.destroy();
            viewer = null;
        }
    }

    public void addDropTargetListener(DropTargetListener listener) {
        // The listener is registered on both the panel and the viewer, because the viewer fills
        // the panel's center.
        new DropTarget(this, listener);
        new DropTarget(viewer, listener);
    }
    
}
