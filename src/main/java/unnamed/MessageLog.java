package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Static utility class for logging messages in Bluetooth connections.
 */
public final class MessageLog {

	/** Vector storing log messages. */
	public static Vector messages = new Vector();

	/**
	 * Returns all logged messages as array.
	 * @return Array of message strings, or null when there are none.
	 */
	public static String[] getMessages() {
		// Returns null rather than an empty array when nothing is logged, so callers must check.
		if (messages.size() > 0) {
			String[] messageArray = new String[messages.size()];
			Enumeration enumeration = messages.elements();
			for (int i = 0; i < messageArray.length; i++) {
				// Each element is cast to String, so only strings may be added to messages.
				messageArray[i] = (String) enumeration.nextElement();
			}
			return messageArray;
		}
		return null;
	}
}
