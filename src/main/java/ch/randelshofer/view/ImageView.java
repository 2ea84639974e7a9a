package ch.randelshofer.view;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * A view that shows an image at its own size, or a message in its place.
 */
public abstract class ImageView extends AbstractView {
    protected ImagePanel imagePanel = new ImagePanel();

    /**
     * Shows an image, or a message when there is no image. Its preferred size is the image's.
     */
    protected static class ImagePanel extends JLabel {
        private Image image;

        /**
         * Shows the image, or nothing for null. Waits until the image's size is known.
         */
        public void setImage(Image image) {
            this.image = image;
            // Clearing the text first means an image replaces a message instead of appearing next
            // to it.
            setText(null);
            // ImageIcon loads the image with a MediaTracker.
            setIcon(image == null ? null : new ImageIcon(image));
        }

        public Image getImage() {
            return image;
        }

        public void setMessage(String message) {
            // setImage clears the text, so the message must be set after it.
            setImage(null);
            setText(message);
        }
    }

    public ImageView() {
        setLayout(new BorderLayout());
        add(imagePanel, BorderLayout.CENTER);
    }

    protected abstract String getViewName();

    public void dispose() {
        // Drops the label's references to the image and its icon.
        imagePanel.setImage(null);
    }

    /**
     * Returns the name of the view and the size of its image.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(getViewName());
        Image image = imagePanel.getImage();
        if (image != null) {
            // getWidth and getHeight return -1 while the size is not yet known.
            buf.append("\n\nImage Size: " + image.getWidth(this) + " x " + image.getHeight(this) + " pixels");
        }
        return buf.toString();
    }
}
