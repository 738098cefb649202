/*
 * Mutable holder for one chat entry's ids, timestamp, avatar, text and username.
 */
package unnamed;

public final class ChatMessage {
	public int id;
	public int user2Id;
	public int user1Id;
	public long timestamp;
	public int avatarId;
	public String text;
	public String username;
}
