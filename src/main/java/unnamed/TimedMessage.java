package unnamed;

/**
 * 
 * A text together with the time at which it was created.
 */
public final class TimedMessage {
	/**
	 * Milliseconds since the epoch, taken when the message is built.
	 */
	public long timestamp;
	public String text;

	public TimedMessage(String text) {
		this.timestamp = System.currentTimeMillis();
		this.text = text;
	}
}
