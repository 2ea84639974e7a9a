package ch.randelshofer.view;

import java.io.IOException;

import javax.activation.DataHandler;
import javax.imageio.ImageIO;

public class ImageIOView extends ImageView {
    
    public ImageIOView() {
        initComponents();
    }
    
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        dispose();
        if (dh != null) {
            // Get and render the image
            imagePanel.setImage(
            ImageIO.read(dh.getInputStream())
            );
        }
    }
    
    public String getViewName() {
        return "Javax Image IO View";
    }

    private void initComponents() {

    }
}
