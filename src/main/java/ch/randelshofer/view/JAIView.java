/*
 * Decodes an image with the Java Advanced Imaging codecs and shows it as an AWT image built from
 * packed RGB pixels. A static check records whether the codec classes can be loaded, and
 * setCommandContext refuses to run without them. The chosen decoder's name is kept for toString
 * and cleared by dispose.
 */
package ch.randelshofer.view;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.MemoryCacheSeekableStream;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Hashtable;

import javax.activation.DataHandler;

/**
 * An image view based on the Java Advanced Imaging API.
 *
 */
public class JAIView extends ImageView {
    private String decoderName;
    private static boolean isJAIInstalled;
    static {
        try {
            // Loading the class only tests that JAI is on the class path; any failure, including a
            // linkage error, counts as not installed.
            Class.forName("com.sun.media.jai.codec.ImageCodec");
            isJAIInstalled = true;
        } catch (Throwable t) {
            isJAIInstalled = false;
        }
    }
    
    public JAIView() {
    }
    
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        if (! isJAIInstalled) {
            throw new IOException("Advanced Imaging API is not installed");
        }
        MemoryCacheSeekableStream in = null;
        try {
            dispose();
            if (dh != null) {
                // Get and render the image
                in = new MemoryCacheSeekableStream(dh.getInputStream());
                
                String[] s = ImageCodec.getDecoderNames(in);
                if (s == null || s.length == 0) {
                    imagePanel.setMessage("Could not find decoder.");
                } else {
                    // When several decoders accept the data, the first one listed is used.
                    decoderName = s[0];
                    ImageDecoder dec = ImageCodec.createImageDecoder(decoderName, in, null);
                    RenderedImage ren = dec.decodeAsRenderedImage();
                    // Create a normal, non-tiled BufferedImage
                    Hashtable properties = new Hashtable();
                    String[] propertyNames = ren.getPropertyNames();
                    if (propertyNames != null) {
                        for (int i = 0; i < propertyNames.length; i++) {
                            properties.put(propertyNames[i], ren.getProperty(propertyNames[i]));
                        }
                    }
                    // copyData(null) gathers all tiles into one raster, and the image's properties
                    // are copied across with it.
                    BufferedImage image = new BufferedImage(ren.getColorModel(), 
                        ren.copyData(null),
                        ren.getColorModel().isAlphaPremultiplied(), 
                        properties
                    );
                    
                    // XXX - Using a MemoryImageSource loads the image faster and needs less memory. 
                    // But, the direct color model will not works for all cases!
                    int[] pixels = new int[image.getWidth()*image.getHeight()];
                    // getRGB returns default ARGB ints, and the 24-bit DirectColorModel below
                    // reads only the low 24 bits, so alpha is dropped: 0x80FF0000 shows as opaque
                    // red.
                    image.getRGB(image.getMinX(), image.getMinY(), image.getWidth(), image.getHeight(), pixels, 0, image.getWidth()); 
                    Image altImage = createImage(new MemoryImageSource(image.getWidth(), image.getHeight(), 
                        new DirectColorModel(24, 0xff0000, 0xff00, 0xff),
                        pixels, 0, image.getWidth()));
                    imagePanel.setImage(altImage);
                    MediaTracker mt = new MediaTracker(this);
                    mt.addImage(altImage, 0);
                    try {
                        // Blocks until the image has been fully produced; an interrupt just ends
                        // the wait.
                        mt.waitForID(0);
                    } catch (InterruptedException e) { }
                }
            }
        } catch (IOException e) {
            // IOExceptions pass through unchanged; any other failure, such as a runtime error in a
            // decoder, is printed and rewrapped with its message.
            throw e;
        } catch (Throwable t) {
            t.printStackTrace();
            throw new IOException(t.getMessage());
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
    
    protected String getViewName() {
        return "Java Advanced Imaging View (JAI)";
    }
    public String toString() {
        String s = super.toString();
        return s + "\n  Decoder: " + decoderName;
    }
    
    public void dispose() {
        super.dispose();
        // After dispose toString shows an empty decoder name, and it stays empty when no decoder
        // is found.
        decoderName = "";
    }
}
