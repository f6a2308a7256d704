package unnamed;

import javax.microedition.io.Connection;

/**
 * Stand-in for the SMS billing service's built-in connection of the "sms" scheme, which cannot be had
 * here. The game only takes it for a URL that starts with "sms", and none does.
 */
public final class XConnection implements Connection {
	public void close() {
		// holds nothing open
	}
}
