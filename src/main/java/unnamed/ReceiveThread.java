package unnamed;

import fugu.control.BlueToothGameMIDlet;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Thread for receiving data from the BlueTooth server continuously.
 */
final class ReceiveThread extends Thread {

	/** ServerLink managing the connection and data buffer. */
	final ServerLink link;

	/**
	 * Constructs ReceiveThread and initializes receive buffer.
	 * @param link ServerLink managing connection and buffer.
	 */
	public ReceiveThread(ServerLink link) {
		this.link = link;
		link.receiveBuffer = new byte[512];
		System.out.println("client receive open");
	}

	/**
	 * Continuously receives data; on error sets the disconnect flag and closes the connection.
	 */
	public final void run() {
		try {
			while (true) {
				ServerLink.getConnection(link).receive(link.receiveBuffer);
			}
		} catch (IOException ex) {
			System.out.println("server disconnect");
			BlueToothGameMIDlet.gameCanvas.disconnected = true;
			try {
				if (ServerLink.getConnection(link) == null) {
					return;
				}
				Connection connection;
				if ((connection = ServerLink.getConnection(link)) != null) {
					connection.close();
				}
			} catch (IOException closeEx) {
				(closeEx).printStackTrace();
			}

			return;
		}
	}
}
