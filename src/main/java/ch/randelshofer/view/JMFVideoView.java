/*
 * Plays a video through the Java Media Framework. setCommandContext turns the data source into a
 * URL, setURL creates a Player, blocks until it is realized and installs its visual and control
 * components, and dispose stops and closes it. init can start playback later on the event queue.
 */
package ch.randelshofer.view;

import ch.randelshofer.util.ControllerTracker;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;
import javax.media.Controller;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.swing.SwingUtilities;

/**
 * A video view based on the JavaMediaFramework.
 *
 */
public class JMFVideoView extends AbstractVideoView {
    private Player player;
    private Component playerVisualComponent; 
    
    public JMFVideoView() {
    }
    
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        dispose();
        if (dh != null) {
            try {
                DataSource source = dh.getDataSource();
                
                    if (source instanceof URLDataSource) {
                        setURL(((URLDataSource) source).getURL());
                    } else if (source instanceof FileDataSource) {
                        // The URL is the file's path after file:, so /tmp/clip.mov becomes
                        // file:/tmp/clip.mov.
                        setURL(new URL("file:" + ((FileDataSource) source).getFile()));
                    } else {
                        // Sources other than URL and file data sources are rejected, since the
                        // player is created from a URL.
                        throw new IOException("cannot retrieve URL from data source");
                    }
                                
                player.realize();
                
            } catch (NoPlayerException e) {
                throw new IOException(e.toString());
            }
        }
    }
    
    public void startPlayer() {
        if (player != null)
            player.start();
    }
    public void stopPlayer() {
        if (player != null)
            player.stop();
    }
    public void init() {
        super.init();
        
        if (isAutoPlay()) {
            // Deferred to the event queue so the player starts after init returns.
            SwingUtilities.invokeLater(
                new Runnable() { public void run() { startPlayer(); } }
            );
        }
    }
    
    public void setURL(URL url) throws IOException, NoPlayerException {
        dispose();
        setVideoComponent(null);
        setControllerComponent(null);
        
        // Create a player and realize it
        player = Manager.createPlayer(url);
        // realize returns at once; the tracker then blocks until the Realized state or a failure,
        // which it reports as -1 with a message.
        player.realize();
        
        // Wait until the player is realized
        ControllerTracker tracker = new ControllerTracker(player);
        
        if (tracker.waitForState(Controller.Realized) == -1) {
            throw new IOException(tracker.getMessage());
        }
        // Release the tracker's reference to the player
        tracker.setController(null);
        
        setVideoComponent(player.getVisualComponent());
        setControllerComponent(player.getControlPanelComponent());
        
        // Revalidates the layout so the new components are laid out and shown.
        validate();
    }
    
    public void dispose() {
        if (player != null) {
            // The player is stopped before it is closed, and the field is nulled so startPlayer
            // and stopPlayer do nothing.
            player.stop();
            player.close();
            player = null;
        }
    }
    public String toString() {
        return "Java Media Framework View (JMF)";
    }
}
