package unnamed;

/**
 * Work that AdLoader.processQueue runs; it stays queued until execute returns normally.
 */
public interface QueuedTask {
    public void execute();
}
