/*
 * Exercises AbstractVideoView through a subclass that records its update hooks. The view
 * properties and the menu items must stay in step in both directions. The layout must stretch the
 * video above the controller, except at the normal initial scale, where the video keeps its
 * preferred size and is centred.
 */
package ch.randelshofer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class AbstractVideoViewTest {

    /** Records the calls of the hooks; its field is set only after the base constructor. */
    private static class RecordingView extends AbstractVideoView {
        StringBuffer calls = new StringBuffer();

        public void startPlayer() {
        }

        public void stopPlayer() {
        }

        protected void updatePlayEveryFrame() {
            calls.append("playEveryFrame ");
            super.updatePlayEveryFrame();
        }

        protected void updateLoop() {
            calls.append("loop ");
            super.updateLoop();
        }

        protected void updateAudioEnabled() {
            calls.append("audio ");
            super.updateAudioEnabled();
        }
    }

    @Test
    public void itemsAndPropertiesReachTheHooks() {
        RecordingView v = new RecordingView();
        Properties p = new Properties();
        p.put("audioEnabled", "false");
        p.put("background", "white");
        v.setViewProperties(p);
        assertFalse(v.audioEnabledItem.isSelected());
        assertTrue(v.backgroundWhiteItem.isSelected());
        assertEquals(" as Video", v.getViewProperties().getProperty("title"));

        // Clears the calls that setViewProperties made, so that only the three clicks below are
        // counted.
        v.calls.setLength(0);
        v.loopItem.doClick();
        v.playEveryFrameItem.doClick();
        v.audioEnabledItem.doClick();
        assertEquals("loop playEveryFrame audio ", v.calls.toString());
        // Each click toggles its item and writes the new state back into the properties; audio
        // goes from the false set above to true.
        assertEquals("true", v.getViewProperties().getProperty("loop"));
        assertEquals("true", v.getViewProperties().getProperty("audioEnabled"));
        v.backgroundCheckerboardItem.doClick();
        assertEquals("checkerboard", v.getViewProperties().getProperty("background"));

        // The items also follow changes made straight to the properties object.
        v.getViewProperties().put("loop", "false");
        assertFalse(v.loopItem.isSelected());
        v.getViewProperties().put("background", "black");
        assertTrue(v.backgroundBlackItem.isSelected());
    }

    /**
     * doLayout lays out only one container, so this recurses to place the nested children as a
     * shown window would.
     */
    private static void layout(Container c) {
        c.doLayout();
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (child instanceof Container) {
                layout((Container) child);
            }
        }
    }

    @Test
    public void videoKeepsItsOwnSizeOnlyAtNormalScale() {
        RecordingView v = new RecordingView();
        JPanel video = new JPanel();
        video.setPreferredSize(new Dimension(50, 40));
        JLabel controller = new JLabel("controller");
        v.setVideoComponent(video);
        v.setControllerComponent(controller);
        // A null argument still leaves the view with a properties object, which the put calls
        // below rely on.
        v.setViewProperties(null);
        v.setSize(300, 200);
        layout(v);
        // With no initialScaleFactor the video takes the full width and all the height above the
        // controller, that is 300 x (200 minus the label's height).
        assertEquals(new Dimension(300, 200 - controller.getHeight()), video.getSize());
        assertEquals(200 - controller.getHeight(), controller.getY());

        v.getViewProperties().put("initialScaleFactor", "normal");
        layout(v);
        assertEquals(new Dimension(50, 40), video.getSize());
        // At normal scale the video keeps its preferred 50 x 40 and is centred: (300 - 50) / 2 =
        // 125.
        assertEquals(125, video.getX());

        v.setVideoComponent(null);
        v.setControllerComponent(null);
        // Setting a component to null removes the previous one from the view.
        assertEquals(null, video.getParent());
        assertEquals(null, controller.getParent());
    }
}
