// Stand-in for QuickTime for Java (not served by any registry): a movie file opened for reading.
package quicktime.io;

import java.io.IOException;
import java.io.RandomAccessFile;

import quicktime.QTException;

/** A movie file open for reading, which Movie.fromFile reads through getInput. */
public class OpenMovieFile {
    private RandomAccessFile input;

    private OpenMovieFile(RandomAccessFile input) {
        this.input = input;
    }

    public static OpenMovieFile asRead(QTFile file) throws QTException {
        try {
            return new OpenMovieFile(new RandomAccessFile(file, "r"));
        } catch (IOException e) {
            throw new QTIOException(e.getMessage());
        }
    }

    public RandomAccessFile getInput() {
        return input;
    }

    public void close() throws QTIOException {
        try {
            input.close();
        } catch (IOException e) {
            throw new QTIOException(e.getMessage());
        }
    }
}
