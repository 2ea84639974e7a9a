package ch.randelshofer.gui;

import javax.swing.SwingUtilities;

/**
 * Computes a value on a worker thread, then calls finished() on the event dispatch thread.
 */
public abstract class SwingWorker {

    private Object value;
    private Thread thread;

    public SwingWorker() {
        // The thread is only created here. start() runs it, and a Thread can be started only once.
        thread = new Thread(new Runnable() {
            public void run() {
                // get() reads this only after join(), which makes the worker's write visible to
                // the caller.
                value = construct();
                // Queued only after construct() has returned, so finished() may rely on value
                // being set.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        });
    }

    /**
     * Computes the value. Runs on the worker thread.
     */
    public abstract Object construct();

    /**
     * Called on the event dispatch thread after construct() has returned.
     */
    public void finished() {
    }

    /**
     * Waits for construct() to return and gives its value; null if the waiting thread is
     * interrupted.
     */
    public Object get() {
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interrupt.
            Thread.currentThread().interrupt();
            return null;
        }
        return value;
    }

    /**
     * Starts the worker thread.
     */
    public void start() {
        thread.start();
    }
}
