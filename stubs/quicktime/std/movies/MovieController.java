// Stand-in for QuickTime for Java (not served by any registry): the controller of a movie.
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.std.StdQTException;

/** Remembers its settings; it drives nothing, as nothing is played. */
public class MovieController {
    private Movie movie;
    private boolean attached, playEveryFrame, looping;
    private float volume;

    /**
     * Ignores flags, which configure QuickTime's controller.
     */
    public MovieController(Movie movie, int flags) throws QTException {
        this.movie = movie;
    }

    public void setAttached(boolean b) throws StdQTException {
        attached = b;
    }

    public void setPlayEveryFrame(boolean b) throws StdQTException {
        playEveryFrame = b;
    }

    public void setLooping(boolean b) throws StdQTException {
        looping = b;
    }

    public void setVolume(float v) throws StdQTException {
        volume = v;
    }
}
