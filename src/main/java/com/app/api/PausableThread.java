package com.app.api;

/**
 * A worker thread running one Runnable that pauses itself while it has nothing to do: the work
 * calls waitIfPaused() at the top of each pass, and resume() from another thread lets it go on.
 */
public class PausableThread {
    private final Thread thread;
    private boolean paused = false;

    public PausableThread(Runnable work) {
        thread = new Thread(work);
        thread.setDaemon(true);
    }

    public void start() {
        thread.start();
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    public synchronized void waitIfPaused() {
        while (paused) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
