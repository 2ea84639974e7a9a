/*
 * Stands in for the Adobe Acrobat viewer bean (com.adobe.acrobat.Viewer), which no registry serves.
 * Only the members PDFView calls; Apache PDFBox reads and renders the document.
 */
package com.adobe.acrobat;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Shows the pages of a PDF document as images, one below the other, in its own scroll pane.
 */
public class Viewer extends JPanel {
    private PDDocument document;
    private JPanel pages;

    /**
     * This viewer offers no commands (it has no tool bar or menu), so none need to be disallowed.
     */
    public Viewer(String[] disallowedCommands) {
        super(new BorderLayout());
        pages = new JPanel();
        pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
        add(new JScrollPane(pages));
    }

    /**
     * Reads the document from the stream. Throws an IOException that tells why when the stream
     * holds no PDF.
     */
    public void setDocumentInputStream(InputStream in) throws IOException {
        document = PDDocument.load(in);
    }

    /**
     * Renders the pages and shows them.
     */
    public void activate() throws IOException {
        if (document != null && pages.getComponentCount() == 0) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                JLabel page = new JLabel(new ImageIcon(renderer.renderImage(i)));
                page.setAlignmentX(CENTER_ALIGNMENT);
                page.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
                pages.add(page);
            }
            revalidate();
        }
    }

    /**
     * Drops the rendered pages; activate renders them again.
     */
    public void deactivate() {
        pages.removeAll();
    }

    /**
     * Closes the document.
     */
    public void destroy() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            document = null;
        }
    }
}
