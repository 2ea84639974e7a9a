// Stands in for the JAI codec class of the same name (com.sun.media.jai.codec), which no
// registry serves.
package com.sun.media.jai.codec;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * An input stream that holds what it read in memory, so that reset() goes back to its mark.
 */
public class MemoryCacheSeekableStream extends BufferedInputStream {
    public MemoryCacheSeekableStream(InputStream in) {
        // Goes back only to a mark, within its read limit, unlike JAI's, which keeps all it read
        // and can seek anywhere.
        super(in);
    }
}
