package unnamed;

/**
 * A utility class for measuring how long something takes
 */
public final class Stopwatch 
{
	private long startTime = System.currentTimeMillis();
	private String label;

	public Stopwatch(String label) {
		this.label = label;
	}
	
	/**
	 * Measure and log the time elapsed since construction
	 * 
	 * @return	time measured
	 */
	public final long elapsedMillis()
	{
		// Measured from construction, not from the last call, so repeated calls return growing
		// totals.
		long elapsed = System.currentTimeMillis() - startTime;
		RemoteLogger.instance.logTagged(label, "elapsed: " + elapsed);
		return elapsed;
	}
}
