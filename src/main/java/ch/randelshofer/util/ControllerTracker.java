package ch.randelshofer.util;

import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;

/**
 * Listens to a JMF controller so that a thread can wait until the controller reaches a state.
 * A ControllerClosedEvent, which includes ControllerErrorEvent and ResourceUnavailableEvent,
 * ends the wait as a failure.
 */
public class ControllerTracker implements ControllerListener {
    private Controller controller;
    private String message;
    private boolean failed;

    public ControllerTracker(Controller controller) {
        setController(controller);
    }

    /**
     * Listens to the given controller instead of the current one; null just stops listening.
     */
    public synchronized void setController(Controller c) {
        // Dropping the old controller keeps its late events from marking the new one as failed.
        if (controller != null) {
            controller.removeControllerListener(this);
        }
        controller = c;
        // Cleared so that a failure of the previous controller does not end waits on this one.
        failed = false;
        message = null;
        if (c != null) {
            c.addControllerListener(this);
        }
    }

    /**
     * Blocks until the controller is in the given state or beyond, and returns the state; returns
     * -1 if the controller failed or closed first, with the reason in getMessage. A controller
     * whose target state is below the state will not get there: it failed before this tracker
     * listened (a failure sets the target back), or it was never asked to.
     */
    public synchronized int waitForState(int state) {
        // Rechecked in a loop because every event wakes the waiters, not only state changes.
        while (!failed && controller.getState() < state) {
            // Without this check, a wait for a state that is never reached would block for good.
            if (controller.getTargetState() < state) {
                message = "Controller is not heading for state " + state;
                return -1;
            }
            try {
                wait();
            } catch (InterruptedException e) {
                message = e.toString();
                return -1;
            }
        }
        return failed ? -1 : state;
    }

    /**
     * Returns the reason of the failure, or null.
     */
    public String getMessage() {
        return message;
    }

    public synchronized void controllerUpdate(ControllerEvent event) {
        if (event instanceof ControllerClosedEvent) {
            failed = true;
            message = ((ControllerClosedEvent) event).getMessage();
        }
        // Wakes every waiter on any event so each rechecks the state and the failure flag.
        notifyAll();
    }
}
