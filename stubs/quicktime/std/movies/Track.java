// Stand-in for QuickTime for Java (not served by any registry): a track of a movie.
package quicktime.std.movies;

import java.util.ArrayList;
import java.util.List;

import quicktime.qd.QDDimension;
import quicktime.std.movies.media.Media;

/** A track as Movie.fromFile reads it from the file. */
public class Track {
    boolean enabled;
    int width, height;
    int subType;
    List descriptions = new ArrayList();

    public boolean getEnabled() {
        return enabled;
    }

    public QDDimension getSize() {
        return new QDDimension(width, height);
    }

    public Media getMedia() {
        return new Media(subType, descriptions);
    }
}
