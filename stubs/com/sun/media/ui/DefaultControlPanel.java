/*
 * Stands in for the control panel of the Java Media Framework 2.1.1e, which JMF's players return
 * from getControlPanelComponent. JMF's own panel calls Component.getPeer() when it is added to a
 * window, a method that Java 9 removed, so it cannot be shown on this Java. This class takes its
 * place on the class path: a play/pause button and a position slider for the player.
 */
package com.sun.media.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Duration;
import javax.media.Player;
import javax.media.StartEvent;
import javax.media.StopEvent;
import javax.media.Time;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DefaultControlPanel extends JPanel implements ControllerListener {
    private Player player;
    private JButton playButton = new JButton("Play");
    /** The position in milliseconds. */
    private JSlider slider = new JSlider(0, 0);
    private boolean isUpdating;
    private Timer timer;

    public DefaultControlPanel(Player player) {
        super(new BorderLayout());
        this.player = player;
        add(playButton, BorderLayout.WEST);
        add(slider, BorderLayout.CENTER);
        playButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (DefaultControlPanel.this.player.getState() == Player.Started) {
                    DefaultControlPanel.this.player.stop();
                } else {
                    DefaultControlPanel.this.player.start();
                }
            }
        });
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                if (!isUpdating && slider.getValueIsAdjusting()) {
                    DefaultControlPanel.this.player.setMediaTime(new Time(slider.getValue() * 1000000L));
                }
            }
        });
        timer = new Timer(250, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updatePosition();
            }
        });
        timer.start();
        player.addControllerListener(this);
        updatePosition();
    }

    private void updatePosition() {
        long duration = player.getDuration().getNanoseconds();
        isUpdating = true;
        slider.setEnabled(duration > 0 && duration != Duration.DURATION_UNKNOWN.getNanoseconds()
                && duration != Duration.DURATION_UNBOUNDED.getNanoseconds());
        slider.setMaximum(slider.isEnabled() ? (int) (duration / 1000000L) : 0);
        if (!slider.getValueIsAdjusting()) {
            slider.setValue((int) (player.getMediaNanoseconds() / 1000000L));
        }
        isUpdating = false;
    }

    public void controllerUpdate(ControllerEvent event) {
        if (event instanceof StartEvent || event instanceof StopEvent) {
            final String label = (event instanceof StartEvent) ? "Pause" : "Play";
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    playButton.setText(label);
                }
            });
        }
    }

    /** Stops following the player. */
    public void dispose() {
        timer.stop();
        player.removeControllerListener(this);
    }
}
