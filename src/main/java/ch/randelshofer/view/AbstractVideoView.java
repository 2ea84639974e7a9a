package ch.randelshofer.view;

import ch.randelshofer.util.ResourceBundleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

/**
 * The base of the video views: shows a video component in the centre, over a background of
 * black, white or a checkerboard, and a controller component below it.
 * The video component keeps its own size when the view property "initialScaleFactor" is
 * "normal", else it fills the centre.
 * The menu items set the view properties "background" ("black", "white", "checkerboard"),
 * "playEveryFrame", "loop" and "audioEnabled" ("true"/"false"); a put of each reaches the
 * matching update method. This view adds none of them to a menu: each subclass chooses those
 * it can honour.
 */
public abstract class AbstractVideoView extends AbstractView {
    /**
     * The bundle is loaded while the view is constructed, so a missing bundle makes construction
     * fail.
     */
    private ResourceBundleUtil labels = ResourceBundleUtil.getLAFBundle("ch.randelshofer.view.AbstractVideoView");

    protected JRadioButtonMenuItem backgroundBlackItem = new JRadioButtonMenuItem();
    protected JRadioButtonMenuItem backgroundWhiteItem = new JRadioButtonMenuItem();
    protected JRadioButtonMenuItem backgroundCheckerboardItem = new JRadioButtonMenuItem();
    protected JCheckBoxMenuItem playEveryFrameItem = new JCheckBoxMenuItem();
    protected JCheckBoxMenuItem loopItem = new JCheckBoxMenuItem();
    protected JCheckBoxMenuItem audioEnabledItem = new JCheckBoxMenuItem();

    private Component videoComponent;
    private Component controllerComponent;
    private GridBagConstraints videoConstraints = new GridBagConstraints();

    /**
     * Holds the video component and paints the background around it.
     */
    private JPanel videoPanel = new JPanel(new GridBagLayout()) {
        // Repainted in full on every paint. The checkerboard is white with light grey 8-pixel
        // squares.
        protected void paintComponent(Graphics g) {
            String bg = getBackgroundName();
            g.setColor(bg.equals("white") || bg.equals("checkerboard") ? Color.white : Color.black);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (bg.equals("checkerboard")) {
                g.setColor(Color.lightGray);
                for (int y = 0; y < getHeight(); y += 8) {
                    // Odd bands start at x = 8 and even bands at 0. The step of 16 leaves a white
                    // square between grey ones, e.g. band y = 8 paints 8, 24, 40.
                    for (int x = (y / 8 % 2) * 8; x < getWidth(); x += 16) {
                        g.fillRect(x, y, 8, 8);
                    }
                }
            }
        }
    };

    /**
     * Builds the layout and the menu items. The items start as empty view properties ask; no
     * update method is called here, since the fields of a subclass are not set yet.
     */
    public AbstractVideoView() {
        setLayout(new BorderLayout());
        add(videoPanel, BorderLayout.CENTER);
        // A weight of 1 with fill BOTH stretches the video over the centre until updateScaleFactor
        // sets NONE for "normal".
        videoConstraints.weightx = videoConstraints.weighty = 1;
        videoConstraints.fill = GridBagConstraints.BOTH;

        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The cast holds because this listener is only added through initItem.
                JMenuItem item = (JMenuItem) e.getSource();
                if (item instanceof JRadioButtonMenuItem) {
                    // Radio items carry the background name as their command; check boxes carry
                    // the property name.
                    getViewProperties().put("background", e.getActionCommand());
                } else {
                    // The put reaches propertyChange, which reads the value back and sets the item
                    // to match it.
                    getViewProperties().put(e.getActionCommand(), String.valueOf(item.isSelected()));
                }
            }
        };
        // The group keeps only one background item selected.
        ButtonGroup group = new ButtonGroup();
        initItem(backgroundBlackItem, "backgroundBlack", "black", listener);
        initItem(backgroundWhiteItem, "backgroundWhite", "white", listener);
        initItem(backgroundCheckerboardItem, "backgroundCheckerboard", "checkerboard", listener);
        group.add(backgroundBlackItem);
        group.add(backgroundWhiteItem);
        group.add(backgroundCheckerboardItem);
        // These start values match the defaults that the update methods use for missing
        // properties: black, with audio enabled.
        backgroundBlackItem.setSelected(true);
        initItem(playEveryFrameItem, "playEveryFrame", "playEveryFrame", listener);
        initItem(loopItem, "loop", "loop", listener);
        initItem(audioEnabledItem, "audioEnabled", "audioEnabled", listener);
        audioEnabledItem.setSelected(true);
    }

    private void initItem(JMenuItem item, String key, String command, ActionListener listener) {
        item.setText(labels.getString(key));
        // A missing "Mnem" entry gives 0.
        item.setMnemonic(labels.getMnem(key));
        item.setActionCommand(command);
        item.addActionListener(listener);
    }

    /**
     * Returns true unless the application property "autoPlay" is set to something other than
     * "true".
     */
    public boolean isAutoPlay() {
        return getApplicationProperties().getProperty("autoPlay", "true").equals("true");
    }

    /**
     * Shows the component in the centre; null removes the current one.
     */
    public void setVideoComponent(Component c) {
        if (videoComponent != null) {
            videoPanel.remove(videoComponent);
        }
        videoComponent = c;
        if (c != null) {
            // GridBagLayout keeps its own copy of the constraints given at add, so later changes
            // to videoConstraints do not reach this component by themselves.
            videoPanel.add(c, videoConstraints);
        }
        // The layout must be redone after a component is added or removed, or the panel keeps the
        // old arrangement.
        revalidate();
        repaint();
    }

    /**
     * Shows the component below the video; null removes the current one.
     */
    public void setControllerComponent(Component c) {
        if (controllerComponent != null) {
            // Removed from this view, not from videoPanel, since the controller component sits in
            // the south of the view.
            remove(controllerComponent);
        }
        controllerComponent = c;
        if (c != null) {
            add(c, BorderLayout.SOUTH);
        }
        revalidate();
        repaint();
    }

    public abstract void startPlayer();

    public abstract void stopPlayer();

    protected void updatePlayEveryFrame() {
        playEveryFrameItem.setSelected(getViewProperties().getProperty("playEveryFrame", "false").equals("true"));
    }

    protected void updateLoop() {
        loopItem.setSelected(getViewProperties().getProperty("loop", "false").equals("true"));
    }

    protected void updateAudioEnabled() {
        audioEnabledItem.setSelected(getViewProperties().getProperty("audioEnabled", "true").equals("true"));
    }

    private String getBackgroundName() {
        return getViewProperties().getProperty("background", "black");
    }

    private void updateBackground() {
        String bg = getBackgroundName();
        (bg.equals("white") ? backgroundWhiteItem
                : bg.equals("checkerboard") ? backgroundCheckerboardItem : backgroundBlackItem).setSelected(true);
        videoPanel.repaint();
    }

    private void updateScaleFactor() {
        // With no value, or any value other than "normal", the video fills the centre.
        boolean normal = getViewProperties().getProperty("initialScaleFactor", "").equals("normal");
        videoConstraints.fill = normal ? GridBagConstraints.NONE : GridBagConstraints.BOTH;
        // The layout holds its own copy of the constraints, so it must be given the changed ones
        // again.
        if (videoComponent != null) {
            ((GridBagLayout) videoPanel.getLayout()).setConstraints(videoComponent, videoConstraints);
        }
        revalidate();
    }

    /**
     * Lays out the video for "initialScaleFactor", brings the items in line with the
     * properties, and sets the title.
     */
    protected void updateViewProperties() {
        updateScaleFactor();
        updateBackground();
        updatePlayEveryFrame();
        updateLoop();
        updateAudioEnabled();
        // The host adds this to the file name. The put also reaches propertyChange, which ignores
        // "title".
        getViewProperties().put("title", " as Video");
    }

    public void propertyChange(PropertyChangeEvent event) {
        String key = event.getPropertyName();
        // Keys not listed here, such as "title", are ignored.
        if (key.equals("initialScaleFactor")) {
            updateScaleFactor();
        } else if (key.equals("background")) {
            updateBackground();
        } else if (key.equals("playEveryFrame")) {
            updatePlayEveryFrame();
        } else if (key.equals("loop")) {
            updateLoop();
        } else if (key.equals("audioEnabled")) {
            updateAudioEnabled();
        }
    }
}
