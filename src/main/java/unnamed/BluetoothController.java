package unnamed;

import fugu.control.BlueToothGameMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Client side of the Bluetooth link: finds the phones about, connects to the chosen phone's game
 * and keeps the connection with its receive buffer.
 */
public final class BluetoothController implements DiscoveryListener {

	/** Buffer the receive thread fills with the last data received. */
	public byte[] receiveBuffer;

	private L2CAPConnection connection;
	private DiscoveryAgent agent;
	private Vector devices = new Vector();
	private Vector deviceNames = new Vector();
	private ServiceRecord serviceRecord;
	private boolean closed;

	/**
	 * Constructs BluetoothController and starts a device inquiry.
	 */
	public BluetoothController() {
		try {
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			agent.startInquiry(DiscoveryAgent.GIAC, this);
		} catch (BluetoothStateException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the names of the phones found.
	 * @return Array of names, or null while none is found.
	 */
	public final String[] getDeviceNames() {
		synchronized (deviceNames) {
			if (deviceNames.size() == 0) {
				return null;
			}
			String[] names = new String[deviceNames.size()];
			deviceNames.copyInto(names);
			return names;
		}
	}

	/**
	 * Searches the named phone for the game's service; a ConnectThread connects to the record found.
	 * @param name Name of a phone found.
	 */
	public final void connectTo(String name) {
		agent.cancelInquiry(this);
		try {
			agent.searchServices(null, new UUID[] { BluetoothUuids.serviceUuid }, (RemoteDevice) devices.elementAt(deviceNames.indexOf(name)), this);
		} catch (BluetoothStateException ex) {
			ex.printStackTrace();
		}
	}

	public final L2CAPConnection getConnection() {
		return connection;
	}

	/**
	 * Takes the open channel, starts receiving on it and sends this player's name record.
	 * @param channel Connection to the other phone.
	 */
	public final void setConnection(L2CAPConnection channel) {
		connection = channel;
		new ReceiveThread(this).start();
		String data = String.valueOf(BlueToothGameMIDlet.playerName.length() + 1) + BlueToothGameMIDlet.playerName;
		try {
			connection.send(data.getBytes());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Cancels the inquiry and closes the link.
	 */
	public final void close() {
		closed = true;
		agent.cancelInquiry(this);
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
		try {
			String name = device.getFriendlyName(false);
			synchronized (deviceNames) {
				devices.addElement(device);
				deviceNames.addElement(name);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void inquiryCompleted(int discType) {
		// keeps searching until a phone is found or the search is cancelled
		if (devices.size() == 0 && !closed) {
			try {
				agent.startInquiry(DiscoveryAgent.GIAC, this);
			} catch (BluetoothStateException ex) {
				ex.printStackTrace();
			}
		}
	}

	public final void servicesDiscovered(int transID, ServiceRecord[] records) {
		serviceRecord = records[0];
	}

	public final void serviceSearchCompleted(int transID, int respCode) {
		if (serviceRecord != null) {
			new ConnectThread(this, this, serviceRecord).start();
		}
	}
}
