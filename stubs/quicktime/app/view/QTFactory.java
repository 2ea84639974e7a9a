// Stand-in for QuickTime for Java (not served by any registry): the factory of its components.
package quicktime.app.view;

import java.awt.Dimension;

import quicktime.QTException;
import quicktime.qd.QDRect;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;

/** Makes the components: a movie's of the movie's size, a controller's a bar 16 pixels high. */
public class QTFactory {
    public static QTComponent makeQTComponent(Movie movie) throws QTException {
        QDRect r = movie.getBounds();
        return new QTComponent(movie, null, new Dimension(r.getWidth(), r.getHeight()));
    }

    public static QTComponent makeQTComponent(MovieController controller) throws QTException {
        return new QTComponent(null, controller, new Dimension(0, 16));
    }
}
