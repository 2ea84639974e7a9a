// Stands in for the JAI codec interface of the same name (com.sun.media.jai.codec), which no
// registry serves.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * Decodes an image of a stream.
 */
public interface ImageDecoder {
    /**
     * Only this method. JAI's interface also declares page and Raster methods.
     */
    public RenderedImage decodeAsRenderedImage() throws IOException;
}
