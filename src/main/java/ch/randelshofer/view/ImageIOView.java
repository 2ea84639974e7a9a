/*
 * Shows an image decoded by javax.imageio from a data handler's stream.
 */
package ch.randelshofer.view;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.imageio.ImageIO;

public class ImageIOView extends ImageView {
    
    public ImageIOView() {
        initComponents();
    }
    
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        dispose();
        if (dh != null) {
            // Get and render the image. ImageIO.read leaves the stream open.
            InputStream in = dh.getInputStream();
            try {
                // If no installed reader accepts the data, ImageIO.read returns null and the panel
                // receives that null.
                imagePanel.setImage(
                ImageIO.read(in)
                );
            } finally {
                // Closed in finally so a decoding error still releases the stream.
                in.close();
            }
        }
    }
    
    public String getViewName() {
        return "Javax Image IO View";
    }

    private void initComponents() {

    }
}
