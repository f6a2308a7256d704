/*
 * Runs a Bluetooth L2CAP server on its own thread: it makes the local device discoverable, waits
 * for one client, stores the accepted connection and remote name in the shared session, and sends
 * the player name. It then receives packets into the session's buffer until the session is closed
 * or a receive fails. shutdown, called from another thread, sets the session's closed flag and
 * closes the notifier and connection to end that loop.
 */
package unnamed;

import fugu.control.BlueToothGameMIDlet;

import java.io.IOException;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public final class BluetoothServerThread extends Thread {
	public BluetoothServerThread(BluetoothSession session, BluetoothSession parent)
	{
		this.session = session;
	}

	public final void shutdown()
	{
		receiveMtu = -1;
		try
		{
		    // The flag stops the receive loop at its next check, and closing the connection below
		    // is what ends a receive that is already blocked.
		    session.closed=true;
			Connection connection;
			if((connection = serverNotifier) != null)
				connection.close();
			if(session.getConnection() != null)
			{
				connection = session.getConnection();
				if(connection != null)
					connection.close();
			}
			System.out.println("server close");
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public final void run()
	{
		Connection connection;
		try
		{
			localDevice = LocalDevice.getLocalDevice();
			localDevice.setDiscoverable(DiscoveryAgent.GIAC);
			String s = "btl2cap://localhost:" + BluetoothUuids.serviceUuid.toString() + ";TransmitMTU=672";
		    XConnection xConnection = new XConnection();
		    // The "sms" scheme uses the built-in connection instead of opening one
		    if (s.startsWith("sms")) connection = xConnection;
		    else connection = Connector.open(s);

			serverNotifier = (L2CAPConnectionNotifier)connection;
			MessageLog.messages.addElement("server is open");
			System.out.println("server is open");
			// Blocks until one client connects; only that single connection is accepted for the
			// life of this thread.
			session.setConnection(serverNotifier.acceptAndOpen());
			receiveMtu = session.getConnection().getReceiveMTU();
			RemoteDevice remotedevice = RemoteDevice.getRemoteDevice(session.getConnection());
			session.setRemoteName(remotedevice.getFriendlyName(false));
			MessageLog.messages.addElement("server receive MTU  is:" + receiveMtu);
			MessageLog.messages.addElement((new StringBuffer()).append("remote device:").append(session.getRemoteName()).append("  join in").toString());
			// Sized to the negotiated receive MTU so that one whole packet fits in the buffer.
			session.receiveBuffer=new byte[receiveMtu];
			System.out.println((new StringBuffer()).append("data[0]=").append(session.receiveBuffer[0]).toString());
			// The prefix is the decimal text of the name length plus one, so a name of "Bob" is
			// sent as "4Bob".
			String data = String.valueOf( BlueToothGameMIDlet.playerName.length()+1 )+ BlueToothGameMIDlet.playerName;
			byte[] sendData = data.getBytes();
			session.getConnection().send(sendData);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			// Marks the session closed so the receive loop below exits at once when setup fails.
			session.closed = true;
		}
		do
		{
			if(session.closed)
				break;
			try
			{
				// The packet length now overwrites the MTU value held in this field.
				receiveMtu = session.getConnection().receive(session.receiveBuffer);
				MessageLog.messages.addElement((new StringBuffer()).append("server receive data length is:").append(receiveMtu).toString());
				System.out.println((new StringBuffer()).append("server receive data length is:").append(receiveMtu).toString());
				System.out.println((new StringBuffer()).append("data is:").append(session.receiveBuffer[0]).toString());
			}
			catch(IOException ioexception)
			{
				System.out.println("server disconnect");
				// Tells the game canvas that the peer has gone before the connections are closed.
				BlueToothGameMIDlet.gameCanvas.connectionLost = true;
				try
				{
					if((connection = session.getConnection()) != null)
						connection.close();
					if((connection = serverNotifier) != null)
						connection.close();
					localDevice = null;
					break;
				}
				catch(IOException ioexception1)
				{
					ioexception1.printStackTrace();
				}
				break;
			}
		} while(true);
	}

	private BluetoothSession session;
	private int receiveMtu;
	private L2CAPConnectionNotifier serverNotifier;
	private LocalDevice localDevice;
}
