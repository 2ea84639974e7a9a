// Stand-in for QuickTime for Java (not served by any registry): the component that shows a movie or a controller.
package quicktime.app.view;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

import quicktime.QTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;

/** A plain panel of the given size: nothing is drawn or played. */
public class QTComponent extends JPanel {
    private Movie movie;
    private MovieController controller;

    QTComponent(Movie movie, MovieController controller, Dimension size) {
        this.movie = movie;
        this.controller = controller;
        setPreferredSize(size);
    }

    public Component asComponent() {
        return this;
    }

    public void setMovie(Movie m) throws QTException {
        movie = m;
    }

    public void setMovieController(MovieController c) throws QTException {
        controller = c;
    }
}
