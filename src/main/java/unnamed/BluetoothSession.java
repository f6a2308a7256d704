package unnamed;

import javax.bluetooth.L2CAPConnection;

/**
 * Server side of the Bluetooth link, filled by the BluetoothServerThread that runs in it:
 * the joined phone's connection and name, and the buffer of the last data received.
 */
public final class BluetoothSession {

	/** Set when the game is closed. */
	public boolean closed;

	/** Buffer the server thread fills with the last data received. */
	public byte[] receiveBuffer;

	private L2CAPConnection connection;

	private String remoteName;

	public final L2CAPConnection getConnection() {
		return connection;
	}

	public final void setConnection(L2CAPConnection connection) {
		this.connection = connection;
	}

	public final String getRemoteName() {
		return remoteName;
	}

	public final void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}
}
