/*
 * Plays a movie or shows a still image through QuickTime for Java within the inherited video-view
 * layout. setCommandContext opens a QuickTime session and the movie file. init then builds the
 * controller and video canvases, applies the loop, every-frame and audio view properties, and may
 * start playback. dispose tears all of this down and closes the session, and the isQuickTimeOpen
 * flag ensures it does so only after a session was opened. toString reports the movie size, its
 * tracks and sample descriptions, and the library versions.
 */
package ch.randelshofer.view;

import ch.randelshofer.gui.SizeConstrainedPanel;
import ch.randelshofer.util.ResourceBundleUtil;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import quicktime.QTException;
import quicktime.QTNullPointerException;
import quicktime.QTSession;
import quicktime.app.view.QTComponent;
import quicktime.app.view.QTFactory;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.io.QTIOException;
import quicktime.qd.QDDimension;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.SampleDescription;

/**
 * View for QuickTime videos.
 *
 * @see     AbstractView
 * @see     AbstractVideoView
 */
public class QuickTimeVideoView extends AbstractVideoView {
    
    
    /**
     * If this variable is true, the QuickTime session has been opened and
     * the resources shall be disposed when calling dispose().
     */
    private boolean isQuickTimeOpen = false;
    
    /**
     * The video canvas. The video canvas is obtained from a movie.
     */
    private QTComponent videoCanvas;
    
    /**
     * The movie controller canvas. The movie controller canvas is in a
     * container.
     */
    private QTComponent controllerCanvas;
    
    /**
     * The open movie file.
     */
    private OpenMovieFile openMovieFile;
        
    /**
     * The movie controller.
     */
    private MovieController controller;
    
    /**
     * The movie.
     */
    private Movie movie;
    
    /**
     * Pairs the media handler subtypes read in toString with display names; subtypes not listed
     * are shown through idToString instead.
     */
    private static final HashMap mediaTypeMap = new HashMap();
    
    /**
     * This is set to true if we are viewing a still image.
     */
    private boolean isStillImage;
    
    /**
     * Converts the id of a media type into a four character string.
     */
    public static String idToString(int anID) {
        // The high byte comes first, so the characters appear in big-endian byte order, decoded
        // with the platform default charset.
        byte[] b = new byte[4];
        b[0] = (byte) (anID >>> 24);
        b[1] = (byte) (anID >>> 16);
        b[2] = (byte) (anID >>> 8);
        b[3] = (byte) (anID >>> 0);
        return new String(b);
    }
    
    static {
        HashMap m = mediaTypeMap;
        m.put(new Integer(1735291491), "Generic");
        m.put(new Integer(1718383464), "Flash");
        m.put(new Integer(1752065132), "Handle Data Handler");
        m.put(new Integer(1836019574), "Movie");
        m.put(new Integer(1297106247), "MPEG");
        m.put(new Integer(1836413801), "Music");
        m.put(new Integer(1853189228), "Null Data Handler");
        m.put(new Integer(1886679584), "Pointer");
        m.put(new Integer(1634494835), "Alias");
        m.put(new Integer(1920168547), "Resource");
        m.put(new Integer(1936684398), "Sound");
        m.put(new Integer(1936749172), "Sprite");
        m.put(new Integer(1952807028), "Text");
        m.put(new Integer(1902392164), "3D");
        m.put(new Integer(1953325924), "Time Code");
        m.put(new Integer(1953981806), "Tween");
        m.put(new Integer(1970433056), "URL");
        m.put(new Integer(1986618469), "Video");
        m.put(new Integer(2003399269), "Wired");
    }
    
    /**
     * The message bundle.
     */
    private ResourceBundleUtil labels = ResourceBundleUtil.getLAFBundle("ch.randelshofer.view.AbstractVideoView");
    
    /**
     * Adds the menu items of the view to a menu.
     */
    public void mergeViewMenuItems(JMenu m) {
        // The background submenu and the three toggle items are inherited fields, added after
        // whatever the superclass adds.
        super.mergeViewMenuItems(m);
        
        JMenu m2 = new JMenu(labels.getString("background"));
        m2.setMnemonic(labels.getMnemonic("backgroundMnem"));
        m2.add(backgroundBlackItem);
        m2.add(backgroundWhiteItem);
        m2.add(backgroundCheckerboardItem);
        m.add(m2);
        
        m.addSeparator();
        m.add(playEveryFrameItem);
        m.add(loopItem);
        m.add(audioEnabledItem);
    }
    protected void updateViewProperties() {
        // Set before super.updateViewProperties() runs, so that call already sees this value.
        getViewProperties().put("initialScaleFactor", "normal");
        super.updateViewProperties();
    }
    
    public void setCommandContext(String verb, DataHandler dh)
            throws IOException {
        // A null handler leaves the view without a movie.
        if (dh != null) {
            try {
                // Content types starting with "image" get no controller in init, only a video
                // canvas.
                isStillImage = dh.getContentType().startsWith("image");
                QTSession.open();
                // Set right after the session opens, so dispose closes the session even if opening
                // the movie below fails.
                isQuickTimeOpen = true;
                QTFile file;
                
                // Get a QTFile from the data source
                DataSource source = dh.getDataSource();
                // QTFile needs a local file. A file: URL is converted through its URI, and any
                // other protocol or data source is refused with an IOException.
                if (source instanceof URLDataSource) {
                    URL url = ((URLDataSource) source).getURL();
                    if (! url.getProtocol().equals("file")) {
                        throw new IOException("Can't create viewer from a stream");
                    }
                    file = new QTFile(new File(url.toURI()));
                } else if (source instanceof FileDataSource) {
                    file = new QTFile(((FileDataSource) source).getFile());
                } else {
                    throw new IOException("Can't create viewer from a stream");
                }
                
                // The OpenMovieFile is kept so that dispose can close it.
                movie = Movie.fromFile(openMovieFile = OpenMovieFile.asRead(file));
            } catch (QTException e) {
                e.printStackTrace();
                IOException e2 = new IOException(e.getMessage());
                // The QuickTime exception is kept as the cause, while a malformed file URL below
                // keeps only its message.
                e2.initCause(e);
                throw e2;
            } catch (URISyntaxException e) {
                throw new IOException(e.getMessage());
            }
        }
    }
    public void init() {
        // Relies on setCommandContext having set movie and isStillImage. The controller is created
        // first so the three update calls can push the view properties to it. super.init runs only
        // after the canvases exist.
        try {
            if (isStillImage) {
                controllerCanvas = null;
            } else {
                createControllerCanvas(movie);
            }
            createVideoCanvas(movie);
            updatePlayEveryFrame();
            updateLoop();
            updateAudioEnabled();
            if (isAutoPlay()) startPlayer();
            
        } catch (QTException e) {
            e.printStackTrace();
            // The host shows the failure and disposes of the view.
            throw new IllegalStateException(e.getMessage(), e);
        }
        super.init();
    }

    private void createControllerCanvas(Movie movie) throws QTException {
        // Create movie controller
        controller = new MovieController(movie, 2);
        // The controller is not attached, and its canvas goes into its own panel passed to
        // setControllerComponent.
        controller.setAttached(false);
        
        // Create controller canvas
        controllerCanvas = QTFactory.makeQTComponent(controller);
        
        // Insert controller canvas into controller container
        SizeConstrainedPanel p = new SizeConstrainedPanel();
        p.setPreferredWidth(0); // no horizontal preferred size => stretch also to the right
        p.setLayout(new BorderLayout());
        p.add(controllerCanvas.asComponent());
        setControllerComponent(p);
    }
    
    private void createVideoCanvas(Movie movie) throws QTException {
        // Check if the movie has a visible video track
        boolean hasVideoTrack = false;
        // Track indices run from 1 to getTrackCount. The scan runs from the last track down and
        // stops at the first enabled track with a nonzero width or height. A movie with no such
        // track, for example one with sound only, gets no video component.
        for (int i = movie.getTrackCount(); i > 0; --i) {
            Track track = movie.getIndTrack(i);
            if (track.getEnabled()) {
                QDDimension dim = track.getSize();
                if (dim.getWidth() != 0 || dim.getHeight() != 0) {
                    hasVideoTrack = true;
                    break;
                }
            }
        }
        
        if (hasVideoTrack) {
            // Create video canvas
            videoCanvas = QTFactory.makeQTComponent(movie);
            setVideoComponent(videoCanvas.asComponent());
            videoCanvas.asComponent().addMouseListener(
                    new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    // A double click first arrives with a count of 1, so the movie is stopped and
                    // then started again.
                    switch (evt.getClickCount()) {
                        case 1:
                            stopPlayer();
                            break;
                        case 2:
                            startPlayer();
                            break;
                    }
                }
            }
            );
        }
    }
    
    /**
     * Stops the movie, unhooks both canvases from the controller and the movie, closes the file,
     * and closes the session last. Errors from stopping and closing are ignored so the session
     * still gets closed. Once isQuickTimeOpen is false, a repeated call only removes the
     * components.
     */
    public synchronized void dispose() {
        removeAll();
        if (isQuickTimeOpen) {
            isQuickTimeOpen = false;
            controller = null;
            if (movie != null) {
                try {
                    movie.stop();
                } catch (StdQTException e) {
                }
                movie = null;
            }
            if (controllerCanvas != null) {
                try {
                    controllerCanvas.setMovieController(null);
                    controllerCanvas.setMovie(null);
                } catch (QTException e) {
                    e.printStackTrace();
                }
                controllerCanvas = null;
            }
            if (videoCanvas != null) {
                try {
                    videoCanvas.setMovieController(null);
                    videoCanvas.setMovie(null);
                } catch (QTException e) {
                    e.printStackTrace();
                }
                videoCanvas = null;
            }
            if (openMovieFile != null) {
                try {
                    openMovieFile.close();
                } catch (QTIOException e) {
                }
                openMovieFile = null;
            }
            QTSession.close();
        }
    }
    public void startPlayer() {
        if (movie != null) {
            // Starting is queued on the event thread, and a failure shows an error dialog over
            // this view.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        movie.start();
                    } catch (StdQTException ex) {
                        JOptionPane.showMessageDialog(QuickTimeVideoView.this, ex.toString(), null,
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
        }
    }
    public void stopPlayer() {
        if (movie != null) {
            try {
                // Stopping happens immediately, and errors are ignored.
                movie.stop();
            } catch (StdQTException ex) {
            }
        }
    }
    protected void updatePlayEveryFrame() {
        // Only the exact string "true" counts, and a missing property means false. The menu item
        // is updated even when there is no controller, as with still images.
        boolean b = getViewProperties().getProperty("playEveryFrame","false").equals("true");
        playEveryFrameItem.setSelected(b);
        if (controller != null) {
            try {
                controller.setPlayEveryFrame(b);
            } catch (StdQTException ex) {
                ex.printStackTrace();
            }
        }
    }
    protected void updateLoop() {
        boolean b = getViewProperties().getProperty("loop","false").equals("true");
        loopItem.setSelected(b);
        if (controller != null) {
            try {
                controller.setLooping(b);
            } catch (QTNullPointerException ex) {
                ex.printStackTrace();
            } catch (StdQTException ex) {
                ex.printStackTrace();
            }
        }
    }
    protected void updateAudioEnabled() {
        // Audio defaults to on. On restores the movie's preferred volume, and off sets the volume
        // to 0.
        boolean b = getViewProperties().getProperty("audioEnabled","true").equals("true");
        audioEnabledItem.setSelected(b);
        if (controller != null) {
            try {
                if (b) {
                    controller.setVolume(movie.getPreferredVolume());
                } else {
                    controller.setVolume(0.0f);
                }
            } catch (QTNullPointerException ex) {
                ex.printStackTrace();
            } catch (StdQTException ex) {
                ex.printStackTrace();
            }
        }
    }
    public boolean hasScrollPane() {
        return false;
    }
    

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("QuickTime for Java View (QTJ)");
        
        if (movie != null) {
            try {
                QDRect r = movie.getBounds();
                buf.append("\n\nMovie Size: ");
                buf.append(r.getWidth());
                buf.append(" x ");
                buf.append(r.getHeight());
                buf.append(" pixels");
                
                buf.append("\nNumber of tracks: ");
                buf.append(movie.getTrackCount());
                
                int n = movie.getTrackCount();
                for (int i = 0; i < n; ++i) {
                    Track track = movie.getIndTrack(i+1);
                    buf.append("\nTrack ");
                    buf.append(i+1);
                    buf.append(": ");
                    
                    Media media = track.getMedia();
                    // Subtypes missing from the map fall back to their four-character form.
                    String type = (String) mediaTypeMap.get(new Integer(media.getHandlerDescription().subType));
                    if (type == null) {
                        type = idToString(media.getHandlerDescription().subType);
                    }
                    buf.append(type);
                    
                    int m = media.getSampleDescriptionCount();
                    for (int j = 0; j < m; ++j) {
                        buf.append("\n  ");
                        SampleDescription sd = media.getSampleDescription(j+1);
                        String desc = sd.toString();
                        // Keeps the text between the first '[' and the last two characters and
                        // puts each comma-separated part on its own indented line. For example,
                        // "S[a,b]." yields "a" and "b".
                        int p = desc.indexOf('[');
                        if (p != -1) {
                            desc = desc.substring(p + 1, desc.length() - 2);
                            buf.append(desc.replaceAll(",", "\n  "));
                        } else {
                            buf.append(desc);
                        }
                    }
                }
            } catch (StdQTException e) {
                // An error ends the movie details early; the text appended so far is kept, and the
                // version lines still follow.
                e.printStackTrace();
            } catch (QTException e) {
                e.printStackTrace();
            }
        }
        
        buf.append("\n\nQuickTime Version: ");
        buf.append(QTSession.getQTMajorVersion());
        buf.append('.');
        buf.append(QTSession.getQTMinorVersion());

        buf.append("\nQuickTime for Java Version: ");
        // The Java version packs the major number in the high 16 bits and the minor number in the
        // low 16 bits.
        buf.append(QTSession.getJavaVersion() >>> 16);
        buf.append('.');
        buf.append(QTSession.getJavaVersion() & 0xffff);
        
        return buf.toString();
    }
    
    /** Initializes the layout of the view. */
    private void initComponents() {
        setLayout(new java.awt.BorderLayout());

    }
    
}
