package unnamed;

/**
 * Counting semaphore.
 */
public final class Semaphore {
    private int permits;

    public Semaphore(int permits) {
        this.permits = permits;
    }

    /**
     * Waits until a permit is free and takes it; an interrupt does not end the wait.
     */
    public final synchronized void acquire() {
        while (permits <= 0) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        permits--;
    }

    public final synchronized void release() {
        permits++;
        notify();
    }
}
