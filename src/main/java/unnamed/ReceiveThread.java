package unnamed;

import fugu.control.BlueToothGameMIDlet;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Thread for receiving data from the BlueTooth server continuously.
 */
final class ReceiveThread extends Thread {

	/** BluetoothController managing the connection and data buffer. */
	final BluetoothController link;

	/**
	 * Constructs ReceiveThread and initializes receive buffer.
	 * @param link BluetoothController managing connection and buffer.
	 */
	public ReceiveThread(BluetoothController link) {
		this.link = link;
		// The buffer is created here, before the thread starts, and replaces any earlier buffer.
		link.receiveBuffer = new byte[512];
		System.out.println("client receive open");
	}

	/**
	 * Continuously receives data; on error sets the disconnect flag and closes the connection.
	 */
	public final void run() {
		try {
			while (true) {
				// Each receive overwrites the buffer from index 0. The loop ends only through an
				// IOException.
				link.getConnection().receive(link.receiveBuffer);
			}
		} catch (IOException ex) {
			System.out.println("server disconnect");
			// Flags the loss for the game canvas before the close is attempted.
			BlueToothGameMIDlet.gameCanvas.connectionLost = true;
			try {
				if (link.getConnection() == null) {
					return;
				}
				Connection connection;
				// The connection is fetched again and closed only if still present.
				if ((connection = link.getConnection()) != null) {
					connection.close();
				}
			} catch (IOException closeEx) {
				closeEx.printStackTrace();
			}

			return;
		}
	}
}
