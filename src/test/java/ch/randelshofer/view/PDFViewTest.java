/*
 * Saves a two-page PDF with PDFBox, opens it in a PDFView, packs the view into a frame and counts
 * the rendered pages. A text file with a .pdf name must make setCommandContext throw an
 * IOException.
 */
package ch.randelshofer.view;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;

public class PDFViewTest {

    /**
     * Counts every JLabel that holds an icon anywhere in the component tree, which is how the
     * com.adobe.acrobat Viewer shows each rendered page.
     */
    private static int countPages(Component c) {
        int n = (c instanceof JLabel && ((JLabel) c).getIcon() != null) ? 1 : 0;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                n += countPages(child);
            }
        }
        return n;
    }

    @Test
    public void showsEveryPageOnceShown() throws Exception {
        File f = File.createTempFile("two", ".pdf");
        f.deleteOnExit();
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage());
        doc.addPage(new PDPage());
        doc.save(f);
        doc.close();

        PDFView view = new PDFView();
        view.setCommandContext("view", new DataHandler(new FileDataSource(f)));
        JFrame frame = new JFrame();
        frame.add(view);
        frame.pack();
        try {
            // Viewer adds its page labels only in activate, and skips that step when labels are
            // already there, so exactly two labels show that both pages were rendered once after
            // packing.
            assertEquals(2, countPages(view));
        } finally {
            view.dispose();
            frame.dispose();
        }
    }

    @Test(expected = IOException.class)
    public void nonPdfGivesIOException() throws Exception {
        File f = File.createTempFile("text", ".pdf");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write("no PDF\n".getBytes("ASCII"));
        out.close();
        new PDFView().setCommandContext("view", new DataHandler(new FileDataSource(f)));
    }
}
