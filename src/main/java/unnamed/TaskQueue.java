package unnamed;

import java.util.Vector;

/**
 * A queue of Runnables served by its own TaskWorker threads, oldest task first.
 */
public class TaskQueue extends Vector {

    /**
     * The shared queue most background work goes to; created at start.
     */
    public static TaskQueue workerPool;

    public TaskQueue(int workers, int priority) {
        for (int i = 0; i < workers; i++) {
            new TaskWorker(this, priority);
        }
    }

    public final synchronized void enqueue(Runnable task) {
        addElement(task);
        notify();
    }

    /**
     * Waits until a task is queued, then takes the first one off the queue.
     */
    public synchronized Runnable dequeue() {
        while (isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        Runnable task = (Runnable) firstElement();
        removeElementAt(0);
        return task;
    }
}
