/*
 * Process-wide runner that starts each added task on its own new thread, with up to ten running at
 * once and the rest queued in FIFO order. A task must call remove when done so that the next
 * pending task can start.
 */
package net.daum.adam.common;

import java.util.ArrayList;

public final class TaskQueue {
    private final ArrayList running = new ArrayList();
    private final ArrayList pending = new ArrayList();
    private static TaskQueue instance;

    public static synchronized TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    private void startNext() {
        if (!pending.isEmpty()) {
            Runnable task = (Runnable) pending.get(0);
            pending.remove(0);
            running.add(task);
            // assign each task to separate thread
            (new Thread(task)).start();
        }
    }

    public final synchronized void add(Runnable task) {
        pending.add(task);
        // The limit is checked before starting, so running never grows past ten.
        if (running.size() < 10) {
            startNext();
        }
    }

    public final synchronized void remove(Runnable task) {
        running.remove(task);
        startNext();
    }

}
