package unnamed;

import fugu.control.BlueToothGameMIDlet;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Thread for establishing L2CAP connection to a server.
 */
final class ConnectThread extends Thread {

	/** Parent BluetoothController that owns this thread. */
	private BluetoothController owner;

	/** Service record containing connection information. */
	private ServiceRecord serviceRecord;

	/** L2CAP connection being established. */
	private L2CAPConnection channel;

	/**
	 * Constructs ConnectThread.
	 * @param controller Parent BluetoothController (unused).
	 * @param owner Owner BluetoothController.
	 * @param record ServiceRecord with connection URL.
	 */
	public ConnectThread(BluetoothController controller, BluetoothController owner, ServiceRecord record) {
		this.owner = owner;
		serviceRecord = record;
	}

	/**
	 * Establishes L2CAP connection using service record URL.
	 */
	public final void run() {
		try {
			// Requests a URL with security level 0 (no authentication, no encryption) and without
			// requiring the master role.
			String url = serviceRecord.getConnectionURL(0, false);
			MessageLog.messages.addElement(new StringBuffer("url=").append(url).toString());
			XConnection xConnection = new XConnection();
			Connection connection;
			// A URL starting with "sms" takes the XConnection object instead of opening through
			// Connector.
			if (url.startsWith("sms")) {
				connection = xConnection;
			} else {
				connection = Connector.open(url);
			}
			channel = (L2CAPConnection) connection;
			if (channel != null) {
				BlueToothGameMIDlet.connected = true;
			}

			// If channel is null this throws, and the catch resets connected to false.
			int receiveMTU = channel.getReceiveMTU();
			MessageLog.messages.addElement(new StringBuffer("ReceiveMTU=").append(receiveMTU).toString());
			// The owner receives the channel only after the MTU read succeeds.
			owner.setConnection(channel);
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			BlueToothGameMIDlet.connected = false;
			return;
		}
	}
}
