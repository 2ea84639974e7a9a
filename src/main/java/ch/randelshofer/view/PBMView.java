/*
 * Decodes IFF PBM data with PBMDecoder and shows the first image it produces; toString appends the
 * screen mode and plane count when the image carries them.
 */
package ch.randelshofer.view;

import ch.randelshofer.media.pbm.PBMDecoder;

import java.awt.Image;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.Vector;

import javax.activation.DataHandler;

public class PBMView extends ImageView {
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        dispose();
        if (dh != null) {
            PBMDecoder pbm = new PBMDecoder(dh.getInputStream());
            
            Vector v = pbm.produce();
            // Only the first produced image is used; an empty result leaves the panel as dispose
            // left it.
            if (v.size() > 0) {
                imagePanel.setImage(
                    getToolkit().createImage((ImageProducer) v.elementAt(0))
                );
            }
        }
    }
    public String getViewName() {
        return "IFF PBM View";
    }
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        Image image = imagePanel.getImage();
        if (image != null) {
            buf.append("\n\nPBM:");
            Object value;
            value = image.getProperty("screenMode", this);
            // Each property is listed only when the image defines it with a non-null value.
            if (value != Image.UndefinedProperty && value != null) {
                buf.append("\n   Screen Mode: ");
                buf.append(value);
            }
            value = image.getProperty("nbPlanes", this);
            if (value != Image.UndefinedProperty && value != null) {
                buf.append("\n   Number of Planes: ");
                buf.append(value);
            }
        }
        return buf.toString();
    }
}
