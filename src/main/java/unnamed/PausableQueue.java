package unnamed;

/**
 * 
 * A regular task queue which can be paused and resumed on demand.
 */
public final class PausableQueue extends TaskQueue {
	/**
	 * A worker that finds the queue paused waits here until setPaused(false) wakes it.
	 */
	private boolean paused = false;

	public PausableQueue(int noOfWorkers) {
		super(noOfWorkers, 1);
	}

	public final synchronized void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			notifyAll();
		}
	}

	public final Runnable dequeue() {
		if (paused) {
			try {
				synchronized (this) {
					// Checked again under the lock, so a resume just before the wait is not missed.
					if (paused) {
						wait();
					}
				}
			} catch (InterruptedException ex) {
			}
		}
		return super.dequeue();
	}

	public final void clearQueue() {
		this.removeAllElements();
	}
}
